/*
 * Carries a full table snapshot for a table id as message type 34: blinds, state, positions, pots,
 * board cards, elapsed action time, format, buy-in range and every seated player. The sender
 * builds it with a constructor, calls addCard once per dealt board card and calls addPlayer once
 * for each of the playerCount seats. serialize then writes the fixed header fields, the pot list,
 * the board cards ended by a -1 marker, and one record per player. deserialize reads the same
 * fields in the same order into an instance made with the no-argument constructor. RejoinOkMessage
 * embeds it through attach and detach.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class JoinOkMessage extends Message {

	/**
	 * Held as an int but written and read as a 16-bit short.
	 */
	private int name;
	private int smallBlind;
	private byte state;
	private byte currentPosition;
	private byte playerCount;
	private byte playerIdx;
	/**
	 * On the sending side this is a five-slot array filled from the front by addCard; after
	 * deserialize it is trimmed to the number of cards actually received.
	 */
	private byte[] tableCards;
	/**
	 * Count of board cards added so far, which is also the next free slot in tableCards; only
	 * addCard advances it.
	 */
	private byte cardIdx;
	/**
	 * Kept in units of ten so it fits a short on the wire.
	 */
	private short actionTimeElapsed;
	private Player[] players;
	private byte dealerPosition;
	private long[] pots;
	private byte format;
	private long minBuyIn;
	private long maxBuyIn;
	private boolean tournamentStarted;

	public JoinOkMessage() {

	}

	/**
	 * Builds a snapshot with no action in progress: state and current position 0, an empty pot
	 * list and zero elapsed time.
	 */
	public JoinOkMessage(int tableId, int name, int smallBlind,
						 byte playerCount, byte dealerPosition, byte format,
						 long minBuyIn, long maxBuyIn, boolean tournamentStarted) {
		this(tableId, name, smallBlind, playerCount, dealerPosition, (byte) 0, (byte) 0, new long[0], 0, format,
				minBuyIn, maxBuyIn, tournamentStarted);
	}

	public JoinOkMessage(int tableId, int name, int smallBlind,
			byte playerCount, byte dealerPosition, byte state, byte currentPosition, long[] pots, int actionTimeElapsed,
            byte format, long minBuyIn, long maxBuyIn, boolean tournamentStarted) {
		super(34, tableId);
		this.name = name;
		this.smallBlind = smallBlind;
		this.state = state;
		this.currentPosition = currentPosition;
		this.playerCount = playerCount;
		this.dealerPosition = dealerPosition;
		this.pots = pots;
		// Dividing by 10 drops the last digit: 1234 is stored as 123 and getActionTimeElapsed
		// returns 1230.
		this.actionTimeElapsed = (short) (actionTimeElapsed / 10);
		this.format = format;
        this.minBuyIn = minBuyIn;
        this.maxBuyIn = maxBuyIn;
        this.tournamentStarted = tournamentStarted;
		tableCards = new byte[5];
		// One slot per player, which addPlayer fills in order.
		players = new Player[playerCount];
	}

	public int getName() {
		return name;
	}

	public int getSmallBlind() {
		return smallBlind;
	}

	public byte getState() {
		return state;
	}

	public byte getCurrentPosition() {
		return currentPosition;
	}

	public byte getPlayerCount() {
		return playerCount;
	}

	public long[] getPots() {
		return pots;
	}

	public void addPlayer(int id, String name, long stack, byte seat,
			boolean active, boolean inHand, long stakeInDeal, byte avatar, byte country, byte action) {
		Player p = new Player(id, name, stack, seat, active, inHand, stakeInDeal, avatar, country, action);
		// Successive calls fill slots 0, 1, 2 and so on, and the array holds exactly playerCount
		// entries.
		players[playerIdx++] = p;
	}

	public Player[] getPlayers() {
		return players;
	}

	public byte getDealerPosition() {
		return dealerPosition;
	}

	public byte[] getTableCards() {
		return tableCards;
	}

	public void addCard(int cardCode) {
		tableCards[cardIdx++] = (byte) cardCode;
	}

	public int getActionTimeElapsed() {
		return actionTimeElapsed * 10;
	}

	@Override
	protected boolean isAttachable() {
		return true;
	}

	public byte getFormat() {
		return format;
	}

    public long getMinBuyIn() {
        return minBuyIn;
    }

    public long getMaxBuyIn() {
        return maxBuyIn;
    }

    public boolean getTournamentStarted() {
        return tournamentStarted;
    }

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);

		dos.writeShort(name);
		dos.writeInt(smallBlind);
		dos.writeByte(state);
		dos.writeByte(currentPosition);
		dos.writeByte(playerCount);
		dos.writeByte(dealerPosition);
		dos.writeShort(actionTimeElapsed);
		dos.writeByte(format);
        dos.writeVariableInt(minBuyIn);
        dos.writeVariableInt(maxBuyIn);
        dos.writeBoolean(tournamentStarted);

		// Pot count takes a single byte, followed by each pot as a variable-length integer.
		dos.writeByte(pots.length);
		for (long pot : pots) {
			dos.writeVariableInt(pot);
		}

		int i;

		// Only added cards are written. With fewer than five, a -1 byte follows them, so three
		// cards take four bytes; a full board of five has no marker.
		for (i = 0; i < cardIdx; i++) {
			dos.writeByte(tableCards[i]);
		}

		if (cardIdx < tableCards.length)
			dos.writeByte(-1);

		// Every slot up to playerCount must hold a player at this point, because each player's
		// fields are read here.
		for (i = 0; i < playerCount; i++) {
			Player p = players[i];

			dos.writeInt(p.id);
			dos.writeUTF(p.name);
			dos.writeVariableInt(p.stack);
			dos.writeByte(p.seat);
			dos.writeBoolean(p.active);
			dos.writeBoolean(p.inHand);
			dos.writeVariableInt(p.stakeInDeal);
			dos.writeByte(p.avatar);
			dos.writeByte(p.country);
			dos.writeByte(p.action);
		}
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);

		name = dis.readShort();
		smallBlind = dis.readInt();
		state = dis.readByte();
		currentPosition = dis.readByte();
		playerCount = dis.readByte();
		// The player array is sized as soon as the count is known.
		players = new Player[playerCount];
		dealerPosition = dis.readByte();
		actionTimeElapsed = dis.readShort();
		format = dis.readByte();
        minBuyIn = dis.readVariableInt();
        maxBuyIn = dis.readVariableInt();
        tournamentStarted = dis.readBoolean();

		pots = new long[dis.readByte()];
		int i;
		for (i = 0; i < pots.length; i++) {
			pots[i] = dis.readVariableInt();
		}

		// Reads at most five card bytes and stops at the -1 marker, so i ends as the number of
		// real cards: 3 when the fourth byte is -1, and 5 when no marker is met.
		byte[] cards = new byte[5];
		for (i = 0; i < 5; i++) {
			cards[i] = dis.readByte();

			if (cards[i] == -1)
				break;
		}

		int length = i;

		// A shorter board is copied to an array of exact length, so getTableCards never exposes
		// the marker; a full board keeps the read buffer.
		if (length != 5) {
			tableCards = new byte[length];
			for (i = 0; i < length; i++) {
				tableCards[i] = cards[i];
			}
		} else {
			tableCards = cards;
		}

		for (i = 0; i < playerCount; i++) {
			// Java evaluates arguments left to right, which keeps these reads in the same order as
			// the per-player fields in serialize.
			players[i] = new Player(dis.readInt(), dis.readUTF(),
					dis.readVariableInt(), dis.readByte(), dis.readBoolean(),
					dis.readBoolean(), dis.readVariableInt(), dis.readByte(),
					dis.readByte(), dis.readByte());
		}
	}

	/**
	 * Immutable per-player record whose field order mirrors the wire order.
	 */
	public static class Player {
		public final int id;
		public final String name;
		public final long stack;
		public final byte seat;
		public final boolean active;
		public final boolean inHand;
		public final long stakeInDeal;
		public final byte avatar;
		public final byte country;
		public final byte action;

		public Player(int id, String name, long stack, byte seat,
				boolean active, boolean inHand, long stakeInDeal, byte avatar, byte country, byte action) {
			this.id = id;
			this.name = name;
			this.stack = stack;
			this.seat = seat;
			this.active = active;
			this.inHand = inHand;
			this.stakeInDeal = stakeInDeal;
			this.avatar = avatar;
			this.country = country;
			this.action = action;
		}
	}
}
