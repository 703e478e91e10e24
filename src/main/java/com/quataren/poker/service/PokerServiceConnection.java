/*
 * Starts PokerService, binds to it, and once binding delivers the binder, fetches the service and
 * calls connectAndLogin with the stored listener. The constructor does both the start and the
 * bind, and throws if binding fails. disconnectFromService unbinds and drops the context, listener
 * and service references. stopService stops the service and then does the same. mIsBound guards
 * both methods, so repeat calls do nothing.
 */
package com.quataren.poker.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quataren.poker.QuatarenPoker;

/**
 * Handles the connection process for a service. Callbacks are delivered
 * to the given PokerServiceListener.
 */
public final class PokerServiceConnection {
    PokerService mPokerService;
    PokerServiceListener mListener;
    private boolean mIsBound;
    private Context mContext;
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mPokerService = ((PokerService.PokerBinder) service).getService();
            mPokerService.connectAndLogin(mListener);
        }

        public void onServiceDisconnected(ComponentName className) {
            mPokerService = null;
        }
    };

    static final String TAG = "PokerServiceConnection";

    public PokerServiceConnection(Context context, PokerServiceListener listener) {
        if (listener == null) {
            // A null listener is only reported, not rejected; construction continues and it is
            // passed on to connectAndLogin.
            QuatarenPoker.sendReport("pokerserviceconnection_listener_null");
        }
        mContext = context;
        mListener = listener;

        // The service is started as well as bound, so under Android rules it keeps running after
        // unbind until stopService is called.
        context.startService(new Intent(context, PokerService.class));
        if (!mContext.bindService(new Intent(mContext, PokerService.class),
                mConnection, Context.BIND_AUTO_CREATE)) {
            throw new RuntimeException();
        }
        mIsBound = true;
    }

    public void disconnectFromService() {
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mContext = null;
            mListener = null;
            mPokerService = null;
            mIsBound = false;
        }
    }

    public void stopService() {
        if (mIsBound) {
            // Stop must run first, because disconnectFromService sets mContext to null.
            mContext.stopService(new Intent(mContext, PokerService.class));
            disconnectFromService();
        }
    }
}
