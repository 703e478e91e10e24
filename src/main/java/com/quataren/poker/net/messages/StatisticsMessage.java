/*
 * Carries two counts, players and tables, as a fixed body of two shorts: serialize writes players
 * then tables, and deserialize reads them back in that same order.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class StatisticsMessage extends Message {
	private int players;
	private int tables;

	public StatisticsMessage() { }
	
	public StatisticsMessage(int players, int tables) {
		super(22);
		this.players = players;
		this.tables = tables;
	}

	public int getPlayers() { return players; }
	public int getTables() { return tables; }

	@Override
	public void serialize(ADataOutputStream dos) throws IOException {
		dos.writeShort(players);
		dos.writeShort(tables);
	}

	@Override
	public void deserialize(ADataInputStream dis) throws IOException {
		// readShort returns a signed value, so only counts from 0 to 32767 come back unchanged; a
		// count of 40000 would read back negative.
		players = dis.readShort();
		tables  = dis.readShort();
	}
}
