/*
 * Lets a returning player or spectator resume a game as message type 45. It wraps a JoinOkMessage
 * snapshot and adds the recipient's seat and hole cards. The snapshot is written with attach and
 * read back with detach into a fresh JoinOkMessage, followed by the two cards and then the seat.
 * All table getters delegate to the wrapped snapshot.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class RejoinOkMessage extends Message {

	/**
	 * Null until a constructor or deserialize sets it, and every delegating getter needs it.
	 */
	private JoinOkMessage jm;
	private byte mySeat;
	private int card1;
	private int card2;

	public RejoinOkMessage() {

	}

	public RejoinOkMessage(int gameId, JoinOkMessage joinMessage) {
		this(gameId, joinMessage, (byte) -1);
		// Spectators get seat -1 and no cards; isSpectator reports this flag, not the seat value.
		setFlag(); // spectator
	}

	public RejoinOkMessage(int gameId, JoinOkMessage joinMessage, byte mySeat) {
		// Without cards, both are -1, so hasCards is false.
		this(gameId, joinMessage, mySeat, -1, -1);
	}

	public RejoinOkMessage(int gameId, JoinOkMessage joinMessage, byte mySeat,
			int card1, int card2) {
		super(45, gameId);

		this.jm = joinMessage;
		this.mySeat = mySeat;
		this.card1 = card1;
		this.card2 = card2;
	}

	public int getName() {
		return jm.getName();
	}

	public int getSmallBlind() {
		return jm.getSmallBlind();
	}

	public JoinOkMessage.Player[] getPlayers() {
		return jm.getPlayers();
	}

	public long[] getPots() {
		return jm.getPots();
	}

	public byte[] getTableCards() {
		return jm.getTableCards();
	}

	public byte getState() {
		return jm.getState();
	}

	public byte getDealerPosition() {
		return jm.getDealerPosition();
	}

	public byte getCurrentPosition() {
		return jm.getCurrentPosition();
	}

	public int getActionTimeElapsed() {
		return jm.getActionTimeElapsed();
	}

	public byte getFormat() {
		return jm.getFormat();
	}

	public int getCard1() {
		return card1;
	}

	public int getCard2() {
		return card2;
	}

	public boolean hasCards() {
		// -1 in either slot means no hole cards.
		return !(card1 == -1 || card2 == -1);
	}

	public byte getMySeat() {
		return mySeat;
	}

	public boolean isSpectator() {
		return getFlag();
	}

    public long getMinBuyIn() {
        return jm.getMinBuyIn();
    }

    public long getMaxBuyIn() {
        return jm.getMaxBuyIn();
    }

    public boolean getTournamentStarted() {
        return jm.getTournamentStarted();
    }

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);

		attach(jm, dos);
		dos.writeByte(card1);
		dos.writeByte(card2);
		dos.writeByte(mySeat);
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);

		jm = new JoinOkMessage();
		// The snapshot must be read before the cards and seat, matching the write order.
		detach(jm, dis);
		card1 = dis.readByte();
		card2 = dis.readByte();
		mySeat = dis.readByte();
	}
}
