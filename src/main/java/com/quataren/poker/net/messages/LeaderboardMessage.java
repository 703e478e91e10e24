/*
 * Carries a leaderboard of player names, chip counts and country ids, passing 16 to the Message
 * constructor. The sender sizes a fixed array, addPlayer fills it in order, and only the filled
 * slots are written.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class LeaderboardMessage extends Message {
	private PlayerInfo[] players;
	private int playerIndex;
	
	public LeaderboardMessage() {}
	
	public LeaderboardMessage(int playersToReturn) {
		super(16);
		players = new PlayerInfo[playersToReturn];
	}
	
	/**
	 * Adds a new player at the next free position.
	 */
	public void addPlayer(String name, long chips, int countryId) {
		PlayerInfo pi = new PlayerInfo(name, chips, countryId);
		// Adding more than playersToReturn players throws ArrayIndexOutOfBoundsException; unfilled
		// slots stay null in getPlayers.
		players[playerIndex++] = pi;
	}
	
	public PlayerInfo[] getPlayers() {
		return players;
	}

	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeShort(playerIndex);
		for (int i = 0; i < playerIndex; i++) {
			PlayerInfo pi = players[i];
			dos.writeUTF(pi.name);
			dos.writeLong(pi.chips);
			dos.writeByte(pi.countryId);
		}
	}

	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		short count = dis.readShort();
		if (count < 0)
			throw new IOException("Illegal player count: " + count);
		players = new PlayerInfo[count];
		for (int i = 0; i < players.length; i++)
			players[i] = new PlayerInfo(dis.readUTF(), dis.readLong(), dis.readByte() & 0xFF);
	}
	
	public final static class PlayerInfo {
		public final String name;
		public final long chips;
		public final int countryId;

		public PlayerInfo(String name, long chips, int countryId) {
			this.name = name;
			this.chips = chips;
			this.countryId = countryId;
		}
	}
}
