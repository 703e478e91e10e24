/*
 * Sends the current pot amounts for a game as message type 49, optionally with a list of chips
 * handed back. Each returned-chips entry names either a seat, or a seat of -1 followed by a
 * username. Adding the first entry sets the message flag, and the reader uses that flag to decide
 * whether a list follows the pots.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PotMessage extends Message {

	private long[] pots;
	private List<ChipsReturned> chipsReturned;

	public PotMessage() {

	}

	public PotMessage(int gameId, long[] pots) {
		super(49, gameId);

		if (pots == null)
			throw new NullPointerException();

		this.pots = pots;
	}

	public void addChipsReturned(int seat, long amount) {
		// -1 is reserved as the marker for a username entry, so it cannot name a seat.
		if (seat == -1)
			throw new IllegalArgumentException();
		addChipsReturned(seat, null, amount);
	}

	public void addChipsReturned(String username, long amount) {
		if (username == null)
			throw new NullPointerException();
		addChipsReturned(-1, username, amount);
	}

	private void addChipsReturned(int seat, String username, long amount) {
		// The list stays null until the first entry, so getChipsReturned returns null when none
		// were added.
		if (chipsReturned == null)
			chipsReturned = new ArrayList<ChipsReturned>();

		chipsReturned.add(new ChipsReturned(seat, username, amount));
		setFlag();
	}

	public boolean hasChipsReturned() {
		return getFlag();
	}

	public long[] getPots() {
		return pots;
	}

	public List<ChipsReturned> getChipsReturned() {
		return chipsReturned;
	}

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);

		dos.writeByte(pots.length);
		for (long pot : pots) {
			dos.writeVariableInt(pot);
		}

		if (hasChipsReturned()) {
			// The entry count takes one byte. A username is written only for seat -1, so a seat
			// entry has two fields and a name entry three.
			dos.writeByte(chipsReturned.size());
			for (ChipsReturned cr : chipsReturned) {
				dos.writeByte(cr.seat);
				if (cr.seat == -1)
					dos.writeUTF(cr.username);
				dos.writeVariableInt(cr.amount);
			}
		}
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);

		pots = new long[dis.readByte()];
		for (int i = 0; i < pots.length; i++) {
			pots[i] = dis.readVariableInt();
		}

		if (hasChipsReturned()) {
			chipsReturned = new ArrayList<ChipsReturned>();
			// The same -1 test as the writer decides whether a name is read.
			for (int i = 0, l = dis.readByte(); i < l; i++) {
				int seat = dis.readByte();
				String username = null;
				if (seat == -1)
					username = dis.readUTF();
				long amount = dis.readVariableInt();
				ChipsReturned cr = new ChipsReturned(seat, username, amount);
				chipsReturned.add(cr);
			}
		}
	}

	public final static class ChipsReturned {
		public int seat;
		public String username;
		public long amount;

		public ChipsReturned(int seat, String username, long amount) {
			this.seat = seat;
			this.username = username;
			this.amount = amount;
		}
	}
}
