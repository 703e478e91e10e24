/*
 * Carries a buy-in amount for a table and, optionally, a seat. A seat of -1 means none. Only a
 * real seat sets the server flag and adds a seat byte after the amount, and deserialize uses that
 * flag to decide whether to read it.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class BuyInMessage extends Message {
	private long amount;
	private byte seat;

	public BuyInMessage() { }
	
	public BuyInMessage(int tableId, long amount) {
		this(tableId, amount, (byte)-1);
	}

	public BuyInMessage(int tableId, long amount, byte seat) {
		super(33, tableId);
		this.amount = amount;
		this.seat = seat;
		if (seat != (byte)-1) {
			setServerFlag();
		}
	}
	
	public long getAmount() { return this.amount; }
	public byte getSeat() { return this.seat; }
	
	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeVariableInt(amount);
		if (seat != (byte)-1) {
			dos.writeByte(seat);
		}
	}
	
	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		amount = dis.readVariableInt();
		if (getServerFlag()) {
			seat = dis.readByte();
		} else {
			// Restores the -1 sentinel so getSeat returns the same value on both ends when no seat
			// was sent.
			seat = (byte)-1;
		}
	}
}
