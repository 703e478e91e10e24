/*
 * Carries a rebuy limit for a game as message type 43, written as one variable-length integer
 * after the header; an instance made with the no-argument constructor has max 0 until deserialize
 * reads it.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class RebuyMessage extends Message {

	private long max;

	public RebuyMessage() {

	}

	public RebuyMessage(int gameId, long max) {
		super(43, gameId);
		this.max = max;
	}

	public long getMax() {
		return max;
	}

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeVariableInt(max);
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		max = dis.readVariableInt();
	}
}
