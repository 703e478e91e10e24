/*
 * Runs on its own thread and reads messages from the socket through a StreamMessageReader. Each
 * message goes to the service handler with what=1 and arg1 set to the session id. The first read
 * error ends the loop and is posted once, with what=0 and an Object[] holding the exception and a
 * timeout flag. stop() may be called from another thread: it sets the shared stopped flag and
 * clears the handler's queue. postResult also calls stop() when the service reports this session
 * as old.
 */
package com.quataren.poker.service;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import app.wire.Message2;
import app.wire.PartialReadException;

import reader.MessageReader;
import reader.StreamMessageReader;

/**
 * Reads messages from the socket and posts them to the service handler
 */
public final class MessageReceiver implements Runnable {
	/**
	 * Volatile because stop() runs on the service's thread while run() polls the flag on the
	 * reader thread.
	 */
	private volatile boolean stopped;
	private final PokerService service;
	private final Socket socket;
	private final int sessionId;
	private final Handler handler;
	private final int timeoutMillis;
	private final int bufferSize;

	public MessageReceiver(PokerService service, Socket socket, int sessionId, Handler handler, int timeoutMillis,
			int bufferSize) {
		this.service = service;
		this.socket = socket;
		this.sessionId = sessionId;
		this.handler = handler;
		this.timeoutMillis = timeoutMillis;
		this.bufferSize = bufferSize;
	}

	/**
	 * ServiceHandler also discards messages whose arg1 differs from the current attempt count, so
	 * stale results are filtered on both sides.
	 */
	private void postResult(int action, Object output) {
		if (service.isOldSession(sessionId)) {
			Log.d("net", "Receiver is old, not notifying pokerservice of what=" + action);
			stop();
		} else {
			Message message = new Message();
			message.what = action;
			message.arg1 = sessionId;
			message.obj = output;
			handler.sendMessage(message);
		}
	}

	private void reportError(IOException ex, boolean flag) {
		// Report only the first error
		if (stopped)
			return;
		
		stopped = true;
		postResult(0, new Object[] {ex, flag});
	}

	public void stop() {
		stopped = true;
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void run() {
		MessageReader messageReader;
		try {
			// The read timeout comes from the last constructor argument. PokerService passes
			// recvTimeout seconds times 1000, so with the default of 15 a read blocked for 15000
			// ms throws SocketTimeoutException.
			socket.setSoTimeout(bufferSize);
			messageReader = new StreamMessageReader(socket);
		} catch (IOException ex) {
			reportError(ex, false);
			return;
		} 
		
		SystemClock.elapsedRealtime();
		
		while (!stopped) {
			try {
				Message2 message = messageReader.read();
				SystemClock.elapsedRealtime();

				if (message != null) {
					postResult(1, (Object) message);
				}
				
				continue;
			} catch (PartialReadException d) {
				reportError(new IOException("Bad message format"), false);
			} catch (SocketTimeoutException e) {
				reportError(e, true);
			} catch (InterruptedIOException e) {
				reportError(e, true);
				break;
			} catch (SocketException e) {
				String msg = e.getMessage();
				// A SocketException carrying exactly this text is treated as a timeout as well, so
				// the flag is true.
				if ("The operation timed out".equals(msg)) {
					reportError(e, true);
				} else {
					reportError(e, false);
				}
			} catch (IOException e) {
				reportError(e, false);
			}
			break;
		}
	}
}
