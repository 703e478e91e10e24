package com.quataren.poker.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.net.ConnectionListener;

/**
 * ServiceConnector serves as a class to handle connections
 * 
 */
public final class ServiceConnector {
	PokerService service;
	private boolean bound;
	
	/**
	 * Binds to the service and will receive events on the
	 * ConnectionListener
	 * @param context Context that should be used to bind to the service
	 * @param listener
	 */
	public ServiceConnector(Context context, ConnectionListener listener) {
		this.context = context;
		this.listener = listener;
		
		// Start service, if not already running
		this.context.startService(new Intent(this.context, PokerService.class));

		// Bind the listener to the service
		if (!this.context.bindService(new Intent(this.context, PokerService.class),
				this.connection, Context.BIND_AUTO_CREATE)) {
			throw new RuntimeException();
		}
		bound = true;
	}
	
	/**
	 * Unbinds from the service, disregarding service lifetime
	 */
	public void unbind() {
		if (bound) {
			context.unbindService(connection);
			context = null;
			listener = null;
			service = null;
			bound = false;
		}
	}
	
	/**
	 * Stops the service and unbinds
	 */
	public void stopAndUnbind() {
		if (bound) {
			context.stopService(new Intent(context, PokerService.class));
			unbind();
		}
	}
	
	private Context context;
	
	ConnectionListener listener;
	
	private ConnectionServiceConnection connection = new ConnectionServiceConnection();
	
	final class ConnectionServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			ServiceConnector.this.service = ((PokerService.LocalBinder) binder).getService();
			ServiceConnector.this.service.addListener(ServiceConnector.this.listener);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}
	}
}
