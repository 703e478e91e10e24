/*
 * Reports the winners of a hand at a table, each as a pot index, an amount and a seat. A sender
 * builds it with the tableId constructor and addWinner, which fill a linked list. serialize writes
 * that list as a count byte and one record per winner. deserialize fills the separate winners
 * array instead. So getWinners returns null on a sender-built message, and addWinner needs the
 * list that only the tableId constructor creates.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;
import java.util.LinkedList;

public final class HandDoneMessage extends Message {
	private Winner[] winners;

	public HandDoneMessage() { }
	public HandDoneMessage(int tableId) {
		super(40, tableId);
		list = new LinkedList<Winner>();
	}
	
	public void addWinner(int potIdx, long amount, byte seat) {
		list.add(new Winner(potIdx, amount, seat));
	}
	public Winner[] getWinners() { return this.winners; }
	
	private LinkedList<Winner> list;
	
	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeByte(list.size());
		for (Winner win : list) {
			dos.writeByte(win.potIdx);
			dos.writeVariableInt(win.amount);
			dos.writeByte(win.seat);
		}
	}
	
	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		this.winners = new Winner[dis.readByte()];
		for (int i = 0; i < this.winners.length; i++) {
			winners[i] = new Winner(dis.readByte(), dis.readVariableInt(), dis.readByte());
		}
	}

	public static final class Winner {
		public final int potIdx;
		public final long amount;
		public final byte seat;
		
		public Winner(int potIdx, long amount, byte seat) {
			this.potIdx = potIdx;
			this.amount = amount;
			this.seat = seat;
		}
	}
}
