/*
 * Lists shown or mucked hands for a game as message type 42. The sender sizes it by seat count,
 * appends entries with addShow or addMuck, and serialize writes only the entries added. Each entry
 * is a seat byte followed either by -1 for a muck, or by two hole cards, a hand rank and, when the
 * rank is not -1, five hand cards.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class ShowHandMessage extends Message {

	private Hand[] hands;
	/**
	 * Number of entries added, which is also the count written, so unused trailing slots are never
	 * sent.
	 */
	private int idx;

	public ShowHandMessage() {

	}

	public ShowHandMessage(int gameId, int seats) {
		super(42, gameId);
		hands = new Hand[seats];
	}

	public void addShow(int card1, int card2, int seat) {
		hands[idx++] = new Hand(card1, card2, seat);
	}

	public void addShow(int card1, int card2, int seat, int handRank, int[] hand) {
		hands[idx++] = new Hand(card1, card2, seat, handRank, hand);
	}

	public void addMuck(byte seat) {
		hands[idx++] = new Hand(seat);
	}

	public Hand[] getShows() {
		return hands;
	}

	@Override
	protected boolean isAttachable() {
		return true;
	}

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);

		dos.writeByte(idx);
		for (int i = 0; i < idx; i++) {
			Hand show = hands[i];
			dos.writeByte(show.seat);

			if (show.mucked) {
				dos.writeByte(-1);
			} else {
				dos.writeByte(show.card1);
				dos.writeByte(show.card2);
				dos.writeByte(show.handRank);

				int[] hand = show.hand;
				// When the rank is not -1 the reader takes exactly five cards, so a ranked hand
				// must hold five.
				if (hand != null) {
					for (int card : hand) {
						dos.writeByte(card);
					}
				}
			}
		}
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);

		hands = new Hand[dis.readByte()];
		for (int i = 0; i < hands.length; i++) {
			int seat = dis.readByte();
			int card1 = dis.readByte();

			// A first card of -1 is the muck marker, so a shown card must never be -1.
			if (card1 == -1) {
				hands[i] = new Hand(seat);
			} else {
				int card2 = dis.readByte();
				int handRank = dis.readByte();

				int[] hand = null;
				if (handRank != -1) {
					hand = new int[5];
					for (int j = 0; j < 5; j++) {
						hand[j] = dis.readByte();
					}
				}

				hands[i] = new Hand(card1, card2, seat, handRank, hand);
			}
		}
	}

	public final static class Hand {
		public final int card1;
		public final int card2;
		public final int seat;
		public final boolean mucked;
		public final int handRank;
		public final int[] hand;

		public Hand(int seat) {
			mucked = true;
			this.seat = seat;

			card1 = 0;
			card2 = 0;
			handRank = 0;
			hand = null;
		}

		public Hand(int card1, int card2, int seat) {
			this(card1, card2, seat, -1, null);
		}

		public Hand(int card1, int card2, int seat, int handRank, int[] hand) {
			mucked = false;

			this.card1 = card1;
			this.card2 = card2;
			this.seat = seat;
			this.handRank = handRank;
			this.hand = hand;

			// Rejects a rank without cards, because the reader would then expect five card bytes
			// that are never written.
			if (hand == null && handRank != -1)
				throw new IllegalStateException();
		}

		public boolean containsRank() {
			return handRank != -1;
		}
	}
}
