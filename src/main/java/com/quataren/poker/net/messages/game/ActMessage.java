/*
 * Tells a player which actions are open at a table and the amounts involved. The constructor folds
 * four booleans into the availableActions bit mask, and the is...Available methods test the same
 * bits. The reset-timer choice rides on the base flag. The body is the mask byte, then the call
 * amount and the bet-or-raise amount as variable-length ints.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class ActMessage extends Message {
	private long callAmount;
	private long betOrRaiseAmount;
	// Bit mask: 1 = check, 2 = call, 4 = bet, 8 = raise
	private byte availableActions;
	
	public ActMessage() { }
	
	public ActMessage(
		int tableId,
		long callAmount,
		long betOrRaiseAmount,
		boolean check,
		boolean call,
		boolean bet,
		boolean raise,
		boolean resetTimer)
	{
		super(38, tableId);
		this.callAmount = callAmount;
		this.betOrRaiseAmount = betOrRaiseAmount;
		// Starts from zero so only the passed booleans turn bits on; for example check and call
		// alone give 0x01 | 0x02 = 0x03.
		this.availableActions = 0x00;
		if (check)
			availableActions |= 0x01;
		if (call)
			availableActions |= 0x02;
		if (bet)
			availableActions |= 0x04;
		if (raise)
			availableActions |= 0x08;
		if (resetTimer)
			setFlag();
	}
	
	public boolean isCheckAvailable() {
		return (availableActions & 0x01) != 0;
	}
	
	public boolean isCallAvailable() {
		return (availableActions & 0x02) != 0;
	}
	
	public boolean isBetAvailable() {
		return (availableActions & 0x04) != 0;
	}
	
	public boolean isRaiseAvailable() {
		return (availableActions & 0x08) != 0;
	}
	
	public long getCallAmount() { return this.callAmount; }
	public long getBetOrRaiseAmount() { return this.betOrRaiseAmount; }
	public boolean getResetTimer() { return getFlag(); }
	
	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeByte(this.availableActions);
		// Both amounts use variable-length encoding and must be read back in this order, call
		// amount first.
		dos.writeVariableInt(this.callAmount);
		dos.writeVariableInt(this.betOrRaiseAmount);
	}
	
	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		this.availableActions = dis.readByte();
		this.callAmount = dis.readVariableInt();
		this.betOrRaiseAmount = dis.readVariableInt();
	}
}
