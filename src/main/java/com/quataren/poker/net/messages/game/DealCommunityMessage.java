/*
 * Sends community card values for a table as a count byte followed by one byte per card.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class DealCommunityMessage extends Message {
	private int[] cards;

	public DealCommunityMessage() { }
	
	public DealCommunityMessage(int tableId, int[] cards) {
		super(39, tableId);
		this.cards = cards;
	}

	public int[] getCards() { return this.cards; }

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		int cardCount = cards.length;
		dos.writeByte(cardCount);
		for (int i = 0; i < cards.length; i++) {
			dos.writeByte(cards[i]);
		}
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		int cardCount = dis.readByte();
		// The count is masked with 0x3f, so the array holds 0 to 63 cards, and each card byte is
		// read back signed.
		cards = new int[cardCount & 0x3f];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = dis.readByte();
		}
	}
}
