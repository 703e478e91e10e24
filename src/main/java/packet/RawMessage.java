/*
 * Holds two counts that readFrom takes from the stream as shorts after the base header. writeTo
 * puts them back in the same order, players before tables.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Type 22, the server statistics: players online and tables open, two shorts.
 */
public final class RawMessage extends Message2 {
	private int players;
	private int tables;
	
	public RawMessage() {}

	public int getPlayers() {
		return players;
	}

	public int getTables() {
		return tables;
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		players = input.readShort();
		tables = input.readShort();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		// writeShort keeps only the low 16 bits of each int.
		output.writeShort(players);
		output.writeShort(tables);
	}
}
