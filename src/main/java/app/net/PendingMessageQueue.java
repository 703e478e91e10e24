package app.net;

import java.util.ArrayList;

import app.wire.Message2;

/**
 * Holds messages received while a new Activity is being started, so they can be handed over to it.
 */
public abstract class PendingMessageQueue {

	/**
	 * Null means not buffering. An empty list means buffering with nothing received yet.
	 */
	private static ArrayList queue = null;

	/** Discard the queue. */
	public static void discardAll() {
		queue = null;
	}

	/** Start buffering with a new queue that holds the message that started it. */
	public static void startBuffering(Message2 msg) {
		queue = new ArrayList();
		queue.add(msg);
	}

	/** Append a freshly-received message to the buffer. */
	public static void enqueue(Message2 msg) {
		queue.add(msg);
	}

	/** Pull out the buffered messages and turn bufferring back off. */
	public static ArrayList drainAll() {
		// Returns null if buffering was never started.
		final ArrayList pending = queue;
		discardAll();
		return pending;
	}

	/**
	 * False both when not buffering and when buffering with nothing queued.
	 */
	public static boolean hasPending() {
		return queue != null && !queue.isEmpty();
	}
}
