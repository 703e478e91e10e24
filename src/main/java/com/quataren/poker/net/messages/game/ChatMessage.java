/*
 * Carries a chat line for a table with the sender's name, a spectator mark, an optional mute time
 * and a list of character ranges to mask. The spectator mark uses the base flag. A nonzero mute
 * time sets the server flag, which also decides whether the mute time is on the wire. Censored
 * ranges are collected with addCensoredRange and sent as a count followed by start/length pairs.
 * They are applied only when getCensoredMessage builds the masked text, so msg itself is never
 * changed.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;
import java.util.ArrayList;

public final class ChatMessage extends Message {
	private String fromUsername;
	private String msg;
	private long muteTime;
	private ArrayList<CensoredRange> censoredRanges;

	public ChatMessage() { }

	public ChatMessage(int tableId, String msg) {
		// Passes an empty sender name, which isFromServer treats as a server message, and a mute
		// time of 0, so no mute.
		this(tableId, msg, "", false, 0);
	}

	public ChatMessage(int tableId, String msg, String fromUsername, boolean spectator, int muteTime) {
		super(32, tableId);
		this.fromUsername = fromUsername;
		this.msg = msg;
		if (spectator)
			setFlag();
		if (muteTime != 0)
			setServerFlag();
		this.muteTime = muteTime;
	}

	public void addCensoredRange(int start, int length) {
		if (this.censoredRanges == null)
			this.censoredRanges = new ArrayList<CensoredRange>();
		this.censoredRanges.add(new CensoredRange(start, length));
	}

	public String getMessage() { return this.msg; }
	public String getFromUsername() { return this.fromUsername; }
	public boolean isSpectator() { return getFlag(); }
	public boolean isFromServer() { return fromUsername != null && fromUsername.length() == 0; }
	public boolean isMute() { return getServerFlag(); }
	public long getMuteTime() { return muteTime; }

	public String getCensoredMessage() { return getCensoredMessage('*'); }

	/**
	 * Returns msg itself when there are no ranges, including after deserialize of a count of zero.
	 */
	public String getCensoredMessage(char censorChar) {
		if (censoredRanges == null || censoredRanges.isEmpty())
			return msg;

		char[] chars = msg.toCharArray();

		for (CensoredRange range : censoredRanges) {
			int start = Math.max(0, range.start);
			// Clamps each range to the text, adding in long so a huge length cannot overflow int;
			// for "hello" with start 3 and length 10, end is min(5, 13) = 5 and the result is
			// "hel**".
			int end = (int)Math.min((long)chars.length, (long)range.start + range.length);
			for (int i = start; i < end; i++)
				chars[i] = censorChar;
		}

		return new String(chars);
	}

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeUTF(this.msg);
		dos.writeUTF(this.fromUsername);
		if (isMute())
			dos.writeVariableInt(this.muteTime);
		int numRanges;
		if (this.censoredRanges == null)
			numRanges = 0;
		else
			numRanges = this.censoredRanges.size();
		dos.writeVariableInt(numRanges);
		if (this.censoredRanges != null) {
			for (CensoredRange range : this.censoredRanges) {
				dos.writeVariableInt(range.start);
				dos.writeVariableInt(range.length);
			}
		}
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		this.msg = dis.readUTF();
		this.fromUsername = dis.readUTF();
		// muteTime is present only when the server flag came through set; otherwise it keeps 0.
		if (isMute())
			this.muteTime = dis.readVariableInt();
		int numRanges = (int)dis.readVariableInt();
		// A fresh list replaces any earlier ranges even when the count is zero.
		this.censoredRanges = new ArrayList<CensoredRange>();
		while (numRanges-- > 0) {
			this.censoredRanges.add(new CensoredRange(
				(int)dis.readVariableInt(),
				(int)dis.readVariableInt()));
		}
	}

	private static final class CensoredRange {
		public final int start;
		public final int length;

		public CensoredRange(int s, int l) {
			this.start = s;
			this.length = l;
		}
	}
}
