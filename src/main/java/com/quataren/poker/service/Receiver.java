/*
 * Reads messages from a socket in a loop and forwards each one, or the first I/O failure, to a
 * Handler. Each android.os.Message has what set to MESSAGE or IO_ERROR and arg1 set to the
 * receiver id. Before each send it asks PokerService whether this id is outdated; if so, it closes
 * itself instead, so a replaced receiver stops reporting. The loop ends on close or on the first
 * exception, which is reported once with a flag saying whether to reconnect.
 */
package com.quataren.poker.service;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.quataren.poker.net.Message;
import com.quataren.poker.net.MessageFormatException;
import com.quataren.poker.net.MessageReceiver;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class Receiver implements Runnable {
    public static final int IO_ERROR = 0, MESSAGE = 1;

    private static final String TAG = "net";

    private final PokerService mPokerService;
    private final Socket mSocket;
    private final int mReceiverId;
    private final Handler mHandler;
    /**
     * volatile so that close, called from another thread, is seen by the read loop.
     */
    private volatile boolean mClosed;
    private final int mReceiveInterval;
    private final int mTimeout;

    public Receiver(PokerService cs, Socket s, int id, Handler h, int receiveInterval, int timeout) {
        mPokerService = cs;
        mSocket = s;
        mReceiverId = id;
        mHandler = h;
        mReceiveInterval = receiveInterval;
        mTimeout = timeout;
    }

    public void run() {
        MessageReceiver in;
        try {
            // Each read blocks for at most mTimeout ms; expiry raises SocketTimeoutException,
            // which is reported as reconnectable.
            mSocket.setSoTimeout(mTimeout);
            in = MessageReceiver.createMessageReceiver(mSocket);
        } catch (IOException e) {
            onIOException(e, false);
            return;
        }

        SystemClock.elapsedRealtime();
        while (!mClosed) {
            try {
                Message m = in.receive();

                SystemClock.elapsedRealtime();

                // A null result is skipped and the loop reads again.
                if (m != null) {
                    notify(MESSAGE, m);
                }
            } catch (MessageFormatException e) {
                // A malformed message is reported as an I/O error that should not trigger a
                // reconnect.
                onIOException(new IOException("Bad message format"), false);
                break;
            } catch (SocketTimeoutException e) {
                onIOException(e, true);
                break;
            } catch (InterruptedIOException e) {
                // treated as a timeout
                onIOException(e, true);
                break;
            } catch (SocketException e) {
                // some implementations report a timeout as a SocketException with this message
                if ("The operation timed out".equals(e.getMessage())) {
                    onIOException(e, true);
                    break;
                }
                onIOException(e, false);
                break;
            } catch (IOException e) {
                onIOException(e, false);
                break;
            }
        }
    }

    private void onIOException(IOException e, boolean shouldReconnect) {
        // Only the first error is reported; setting mClosed here also stops the read loop.
        if (!mClosed) {
            mClosed = true;
            // The handler receives data as {exception, shouldReconnect}.
            notify(IO_ERROR, new Object[]{e, shouldReconnect});
        }
    }

    private void notify(int msg, Object data) {
        if (mPokerService.isOldReceiver(mReceiverId)) {
            Log.d(TAG, "Receiver is old, not notifying pokerservice of what=" + msg);
            close();
        } else {
            android.os.Message m = new android.os.Message();
            m.what = msg;
            m.arg1 = mReceiverId;
            m.obj = data;
            mHandler.sendMessage(m);
        }
    }

    public void close() {
        mClosed = true;
    }
}
