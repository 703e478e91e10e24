/*
 * Carries a single seat number for a game as message type 48, written as one signed byte after the
 * header.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class RejoinOtherMessage extends Message {

	private int seat;

	public RejoinOtherMessage() {

	}

	public RejoinOtherMessage(int gameId, int seat) {
		super(48, gameId);
		this.seat = seat;
	}

	public int getSeat() {
		return seat;
	}

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeByte(seat);
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		// Read as a signed byte, so seats 0 to 127 round-trip unchanged.
		seat = dis.readByte();
	}
}
