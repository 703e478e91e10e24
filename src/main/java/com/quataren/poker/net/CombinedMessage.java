/*
 * Collects serialized messages to be handled as one batch and keeps a running total of their byte
 * sizes.
 */
package com.quataren.poker.net;

import java.util.ArrayList;

public final class CombinedMessage {

	private final ArrayList<SerializedMessage> msgs;
	private int size;

	public CombinedMessage(int messagesToCombine) {
		msgs=new ArrayList<SerializedMessage>(messagesToCombine);
	}

	public void add(Message m) throws MessageSerializationException {
		add(Message.serializeMessage(m));
	}

	public void add(SerializedMessage m) {
		msgs.add(m);
		// size is the sum of the sizes of all messages added since the last clear.
		size += m.size;
	}

	/**
	 * Messages combined. REUSE/MODIFY AT YOUR OWN RISK
	 */
	public ArrayList<SerializedMessage> getMessages() {
		return msgs;
	}

	public int count() {
		return msgs.size();
	}

	public int size() {
		return size;
	}

	/**
	 * Resets the list and the size together, so count and size stay consistent.
	 */
	public void clear() {
		msgs.clear();
		size=0;
	}

}
