/*
 * Carries a ping counter for a game, written as a full four-byte int after the base part and read
 * back from the same place, so any int value survives the round trip.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class ActionTimeoutPingMessage extends Message {
	private int pingNumber;
	
	public ActionTimeoutPingMessage() { }
	
	public ActionTimeoutPingMessage(int gameId, int pingNumber) {
		super(47, gameId);
		this.pingNumber = pingNumber;
	}
	
	public int getPingNumber() { return this.pingNumber; }
	
	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeInt(pingNumber);
	}
	
	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		pingNumber = dis.readInt();
	}
}
