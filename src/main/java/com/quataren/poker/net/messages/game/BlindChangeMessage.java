/*
 * Sends a new small blind for a table as a variable-length int after the base part of the message.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class BlindChangeMessage extends Message {
	private int sb;
	
	public BlindChangeMessage() { }
	
	public BlindChangeMessage(int tableId, int smallBlind) {
		super(50, tableId);
		this.sb = smallBlind;
	}
	
	public int getSmallBlind() { return sb; }
	
	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeVariableInt(sb);
	}
	
	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		// readVariableInt yields a long that is cast back to int, which matches the int the
		// constructor accepted.
		sb = (int)dis.readVariableInt();
	}
}
