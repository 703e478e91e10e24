package app.net;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import app.transport.MessageConnection;
import app.transport.SocketConnection;

import app.wire.Message2;
import app.wire.WireException;

/**
 * One writer thread. send() only queues, and run() writes messages to the socket in the order they
 * were queued.
 */
public final class SocketSender implements Runnable {
	
	private final LinkedBlockingQueue outbox;
	private final MessageConnection connection;
	private volatile boolean stopped;
	private volatile Thread writerThread;

	
	public SocketSender(Socket aSocket) throws IOException {
		connection = new SocketConnection(aSocket);
		outbox = new LinkedBlockingQueue();
	}
	
	public void stop() {
		stopped = true;
		// take() waits for the next message: wake the thread so it sees stopped
		if (writerThread != null) {
			writerThread.interrupt();
		}
	}
	
	/**
	 * The queue is unbounded, so put() blocks only if the thread is interrupted. That case is
	 * rethrown as IOException.
	 */
	public void send(Message2 theMessage) throws IOException {
		try {
			outbox.put(theMessage);
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public void run() {
		// take() blocks until a message arrives. Write errors drop that message and the loop
		// carries on. stopped is checked once at the start and then after each attempt.
		writerThread = Thread.currentThread();
		if (stopped) return;
		do {
			try {
				Message2 theMessage = (Message2)outbox.take();
				connection.write(theMessage, true);
			}
			catch (InterruptedException ignored) { }
			catch (IOException ignored) { }
			catch (WireException ignored) { }
		} while(!stopped);
	}
}
