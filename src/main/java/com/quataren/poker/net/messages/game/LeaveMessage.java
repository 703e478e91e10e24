/*
 * Announces a player leaving a game as message type 31. A client builds it from the game id alone,
 * while the server adds a seat, flags and an optional tournament result. The seat byte also
 * carries flags: its low six bits are the seat, bit 6 marks a tournament exit and bit 7 marks that
 * the leave concerns the recipient.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class LeaveMessage extends Message {

	private byte seat;
	private int finishingPosition;
	private long won;

	public LeaveMessage() {

	}

	// from client
	public LeaveMessage(int gameId) {
		this(gameId, (byte) 0, false, false, false);
	}

	public LeaveMessage(int gameId, byte seat, boolean toSpectators,
			boolean me, boolean fromServer) {
		this(gameId, seat, toSpectators, me, fromServer, -1, 0);
	}

	public LeaveMessage(int gameId, byte seat, boolean toSpectators,
			boolean me, boolean fromServer, int finishingPosition, long won) {
		super(31, gameId);

		this.seat = seat;
		this.finishingPosition = finishingPosition;
		this.won = won;

		if (fromServer)
			setServerFlag();

		if (toSpectators)
			setFlag();

		if (me)
			setForMe();

		// A finishing position of -1, the default, sets no tournament bit, so no result fields are
		// written.
		if (finishingPosition > -1)
			setTournament();
	}

	public int getSeat() {
		// Masks off both flag bits. For example, seat 5 that is both for the recipient and a
		// tournament exit is stored as 5|64|128 and still reads back as 5.
		return seat & 63;
	}

	public boolean isGoingSpectator() {
		return getFlag();
	}

	public boolean isForMe() {
		return (seat & 128) != 0;
	}

	private void setForMe() {
		seat |= 128;
	}

	private void setTournament() {
		seat |= 64;
	}

	public boolean isTournament() {
		return (seat & 64) != 0;
	}

	public int getFinishingPosition() {
		return finishingPosition;
	}

	public long getWon() {
		return won;
	}

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);

		if (getServerFlag())
			dos.writeByte(seat);

		// The tournament bit comes from the seat byte, so the reader finds these fields only after
		// reading that byte under the server flag.
		if (isTournament()) {
			dos.writeInt(finishingPosition);
			dos.writeLong(won);
		}
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);

		if (getServerFlag())
			seat = dis.readByte();

		if (isTournament()) {
			finishingPosition = dis.readInt();
			won = dis.readLong();
		}
	}
}
