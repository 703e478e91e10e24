/*
 * Sends one seat number for a table as a single byte after the base part of the message.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class ActOtherMessage extends Message {
	private int seat;
	
	public ActOtherMessage() { }
	
	public ActOtherMessage(int tableId, int seat) {
		super(44, tableId);
		this.seat = seat;
	}
	
	public int getSeat() { return this.seat; }
	
	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeByte(seat);
	}
	
	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		// readByte is signed, so only seats from 0 to 127 come back unchanged; a seat of 200 would
		// read as -56.
		seat = dis.readByte();
	}
}
