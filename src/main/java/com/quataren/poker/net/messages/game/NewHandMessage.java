/*
 * Starts a new hand in a game as message type 36, giving the dealer and blind positions and the
 * recipient's two hole cards. The payload after the header is a fixed five bytes.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class NewHandMessage extends Message {

	private byte dealerPosition;
	private byte sbPos;
	private byte bbPos;
	private int card1;
	private int card2;

	public NewHandMessage() {

	}

	public NewHandMessage(int gameId, byte dealerPosition, byte sbPos, byte bbPos) {
		super(36, gameId);

		this.dealerPosition = dealerPosition;
		this.sbPos = sbPos;
		this.bbPos = bbPos;
		// -1 means no cards for the recipient until setCards replaces them.
		card1 = -1;
		card2 = -1;
	}

	public void setCards(int card1, int card2) {
		this.card1 = card1;
		this.card2 = card2;
	}

	public byte getDealerPosition() {
		return dealerPosition;
	}

	public int getCard1() {
		return card1;
	}

	public int getCard2() {
		return card2;
	}

	public boolean isInHand() {
		// True only when both cards are set; a -1 in either slot means the recipient holds no
		// hand.
		return !(card1 == -1 || card2 == -1);
	}

	public int getSmallBlindPosition() {
		return sbPos;
	}

	public int getBigBlindPosition() {
		return bbPos;
	}

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);

		dos.writeByte(dealerPosition);
		dos.writeByte(sbPos);
		dos.writeByte(bbPos);
		dos.writeByte(card1);
		dos.writeByte(card2);
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);

		dealerPosition = dis.readByte();
		sbPos = dis.readByte();
		bbPos = dis.readByte();
		// Cards travel as signed single bytes, so -1 survives the round trip.
		card1 = dis.readByte();
		card2 = dis.readByte();
	}
}
