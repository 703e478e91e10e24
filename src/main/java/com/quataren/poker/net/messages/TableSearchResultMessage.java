/*
 * Holds table summaries for a search reply. A sender sizes the array in the constructor and fills
 * it with addTable. serialize then writes a short count followed by one fixed-layout record per
 * filled table. deserialize reads that count and rebuilds the array with exactly that many
 * TableInfo entries. The field order in the write loop and the argument order in the read loop
 * must stay identical, or every field after the first mismatch is misread.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class TableSearchResultMessage extends Message {
	private TableInfo[] tables;
	/**
	 * Number of entries filled so far by addTable; only these first entries are written, so a
	 * partly filled array sends just the used slots.
	 */
	private int tableIndex;

	public TableSearchResultMessage() { }
	
	public TableSearchResultMessage(int tablesToReturn) {
		super(2);
		this.tables = new TableInfo[tablesToReturn];
	}

	public void addTable(
		int id,
		short name,
		byte seats,
		byte players,
		int smallBlind,
		byte format,
		int minBuyIn,
		int maxBuyIn,
		boolean tournamentStarted)
	{
		TableInfo ti = new TableInfo(
			id,
			name,
			seats,
			players,
			smallBlind,
			format,
			minBuyIn,
			maxBuyIn,
			tournamentStarted
		);
		// Post-increments the fill index, so calling this more than tablesToReturn times throws
		// ArrayIndexOutOfBoundsException.
		this.tables[this.tableIndex++] = ti;
	}

	/**
	 * On a sender the array can end in null slots past tableIndex; after deserialize its length is
	 * exactly the received count.
	 */
	public TableInfo[] getTables() { return this.tables; }

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeShort(this.tableIndex);
		for (int i = 0; i < this.tableIndex; i++) {
			TableInfo ti = this.tables[i];
			dos.writeInt(ti.id);
			dos.writeShort(ti.name);
			dos.writeByte(ti.seats);
			dos.writeByte(ti.players);
			dos.writeInt(ti.smallBlind);
			dos.writeByte(ti.format);
			dos.writeInt(ti.minBuyIn);
			dos.writeInt(ti.maxBuyIn);
			dos.writeBoolean(ti.tournamentStarted);
		}
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		this.tables = new TableInfo[dis.readShort()];
		for (int i = 0; i < this.tables.length; i++) {
			this.tables[i] = new TableInfo(
				dis.readInt(),
				dis.readShort(),
				dis.readByte(),
				dis.readByte(),
				dis.readInt(),
				dis.readByte(),
				dis.readInt(),
				dis.readInt(),
				dis.readBoolean()
			);
		}
	}

	/**
	 * One table's summary as final fields, whose types match the widths written in serialize, so
	 * no narrowing happens on either side.
	 */
	public static final class TableInfo {
		public final int     id;
		public final short   name;
		public final byte    seats;
		public final byte    players;
		public final int     smallBlind;
		public final byte    format;
		public final int     minBuyIn;
		public final int     maxBuyIn;
		public final boolean tournamentStarted;
		
		public TableInfo(
			int id,
			short name,
			byte seats,
			byte players,
			int smallBlind,
			byte format,
			int minBuyIn,
			int maxBuyIn,
			boolean tournamentStarted)
		{
			super();
			this.id = id;
			this.name = name;
			this.seats = seats;
			this.players = players;
			this.smallBlind = smallBlind;
			this.format = format;
			this.minBuyIn = minBuyIn;
			this.maxBuyIn = maxBuyIn;
			this.tournamentStarted = tournamentStarted;
		}
	}
}
