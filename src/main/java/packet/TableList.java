package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Type 2, the table list: a short count, then per table the fields in the order of the Table
 * constructor.
 */
public final class TableList extends Message2 {
	private Table[] tables;
	
	public TableList() {}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		tables = new Table[input.readShort()];
		
		// Arguments are evaluated left to right, so the read order is the constructor's.
		for(int i = 0; i < tables.length; i++)
			tables[i] = new Table(input.readInt(), input.readShort(), input.readByte(), input.readByte(), input.readInt(),
					input.readByte(), input.readInt(), input.readInt(), input.readBoolean(), input.readBoolean(),
					input.readInt(), input.readBoolean(), input.readByte());
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeShort(tables.length);
		
		for(int i = 0; i < tables.length; i++) {
			Table table = tables[i];
			
			output.writeInt(table.id);
			output.writeShort(table.name);
			output.writeByte(table.seats);
			output.writeByte(table.players);
			output.writeInt(table.smallBlind);
			output.writeByte(table.kind);
			output.writeInt(table.buyIn);
			output.writeInt(table.maxBuyIn);
			output.writeBoolean(table.started);
			output.writeBoolean(table.turbo);
			output.writeInt(table.fee);
			output.writeBoolean(table.vip);
			output.writeByte(table.variant);
		}
	}
	
	public Table[] getTables() {
		return tables;
	}
	
	/**
	 * The screens read the same values under different names, so each name below is kept: seats
	 * is also maxPlayers and numSeats; players is also seated and position; the format is kind,
	 * group, getFormat, getKind, getType and getSmallBlind; the minimum buy-in is buyin and buyIn;
	 * started is isStarted, isFull and isJoinable; turbo is isTurbo, getStakes and getBigBlind;
	 * vip is isVip and getGameSpeed; the variant (0 SNG, 1 bingo, 2 double-up, 3 other) is
	 * getVariant, getState and getTournamentType.
	 */
	public static final class Table {
		public final int id;
		public final short name;
		public final byte seats;
		public final byte maxPlayers;
		public final byte numSeats;
		public final byte players;
		public final byte seated;
		public final byte position;
		public final byte kind;
		public final int group;
		public final long buyin;
		public final int buyIn;
		public final int fee;
		/**
		 * A tournament entry shown in the list in place of a table, set by the lobby.
		 */
		public Object record;
		private final int smallBlind;
		private final int maxBuyIn;
		private final boolean started;
		private final boolean turbo;
		private final boolean vip;
		private final byte variant;
		
		public Table(int id, short name, byte seats, byte players, int smallBlind, byte format, int minBuyIn, int maxBuyIn,
				boolean started, boolean turbo, int fee, boolean vip, byte variant) {
			this.id = id;
			this.name = name;
			this.seats = this.maxPlayers = this.numSeats = seats;
			this.players = this.seated = this.position = players;
			this.smallBlind = smallBlind;
			this.kind = format;
			this.group = format;
			this.buyIn = minBuyIn;
			this.buyin = minBuyIn;
			this.maxBuyIn = maxBuyIn;
			this.started = started;
			this.turbo = turbo;
			this.fee = fee;
			this.vip = vip;
			this.variant = variant;
		}
		
		public byte getFormat() {
			return kind;
		}
		
		public byte getKind() {
			return kind;
		}
		
		public byte getType() {
			return kind;
		}
		
		public byte getSmallBlind() {
			return kind;
		}
		
		/**
		 * Orders tables of one group by stakes.
		 */
		public int getRank() {
			return smallBlind;
		}
		
		public boolean isStarted() {
			return started;
		}
		
		public boolean isFull() {
			return started;
		}
		
		public boolean isJoinable() {
			return started;
		}
		
		public boolean isTurbo() {
			return turbo;
		}
		
		public boolean getStakes() {
			return turbo;
		}
		
		public boolean getBigBlind() {
			return turbo;
		}
		
		public boolean isVip() {
			return vip;
		}
		
		public boolean getGameSpeed() {
			return vip;
		}
		
		public byte getVariant() {
			return variant;
		}
		
		public byte getState() {
			return variant;
		}
		
		public byte getTournamentType() {
			return variant;
		}
	}
}
