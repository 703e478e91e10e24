/*
 * Reports a betting action in a game as message type 37. A client sends an action with an optional
 * amount, and the server adds the acting seat. The server flag signals that a seat follows and the
 * general flag that an amount follows, so each is sent only when present.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class PlayerActionMessage extends Message {

	private int action;
	private long amount;
	private int seat;

	public PlayerActionMessage() {

	}

	public PlayerActionMessage(int gameId, int action) {
		this(gameId, action, 0, -1);
	}

	public PlayerActionMessage(int gameId, int action, long amount) {
		this(gameId, action, amount, -1);
	}

	public PlayerActionMessage(int gameId, int action, long amount, int seat) {
		super(37, gameId);

		this.action = action;
		this.amount = amount;
		this.seat = seat;

		// A seat of -1 is the client case, so no seat byte is written.
		if (seat != -1)
			setServerFlag();

		if (amount != 0)
			setFlag();
	}

	public int getAction() {
		return action;
	}

	public int getSeat() {
		return seat;
	}

	public long getAmount() {
		return amount;
	}

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);

		int actionAndFlags = action;
		dos.writeByte(actionAndFlags);

		if (getServerFlag())
			dos.writeByte(seat);

		if (getFlag())
			dos.writeVariableInt(amount);
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);

		int actionWithFlags = dis.readByte();
		// Only the low six bits are kept, so actions 0 to 63 round-trip. Without the server flag
		// the seat keeps its default of 0, not -1.
		action = actionWithFlags & 0x3F;

		if (getServerFlag())
			seat = dis.readByte();

		if (getFlag())
			amount = dis.readVariableInt();
	}
}
