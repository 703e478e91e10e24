/*
 * Reports a game error as one code from the constants below, sent as a single byte after the base
 * part of the message.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class GameErrorMessage extends Message {
	/**
	 * Codes run from 0 to 12, all within one signed byte, so they read back unchanged; any new
	 * code must stay at 127 or below to keep that.
	 */
	public static final int SEAT_TAKEN           = 0;
	public static final int ILLEGAL_PLAYER_ACTION= 1;
	public static final int NOT_AT_TABLE         = 2;
	public static final int NOT_ENOUGH_CHIPS     = 3;
	public static final int BUY_IN_TOO_LOW       = 4;
	public static final int BUY_IN_TOO_HIGH      = 5;
	public static final int RAISE_TOO_LOW        = 6;
	public static final int ALREADY_AT_TABLE     = 7;
	public static final int TABLE_FULL           = 8;
	public static final int BUY_IN_DURING_HAND   = 9;
	public static final int NO_SUCH_TABLE        = 10;
	public static final int TABLE_CLOSING        = 11;
	public static final int TOURNAMENT_STARTED   = 12;
	private int errorType; // See constants above

	public GameErrorMessage() { }
	
	public GameErrorMessage(int gameId, int errorType) {
		super(46, gameId);
		this.errorType = errorType;
	}

	/**
	 * Returns the code exactly as received; callers compare it against the constants above.
	 */
	public int getErrorType() { return errorType; }

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeByte(errorType);
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		errorType = dis.readByte();
	}
}
