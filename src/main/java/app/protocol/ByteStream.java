package app.protocol;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Slot event 1, a spin result: the row count, the cells (symbol indices, column by column) with a
 * byte count, then the winning lines, each as line id, symbol count, offset and payout.
 */
public final class ByteStream extends GameEvent {
	private byte rows;
	private byte[] cells;
	private ArrayList lines = new ArrayList();
	
	public ByteStream() {
		super(1);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		rows = input.readByte();
		cells = new byte[input.readUnsignedByte()];
		input.readFully(cells);
		
		int size = input.readUnsignedByte();
		
		lines = new ArrayList(size);
		
		// Arguments are evaluated left to right, so the read order is the constructor's.
		for(int i = 0; i < size; i++)
			lines.add(new ResultEntry(input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte(), input.readVarLong()));
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeByte(rows);
		output.writeByte(cells.length);
		output.write(cells);
		output.writeByte(lines.size());
		
		for(Iterator i = lines.iterator(); i.hasNext();) {
			ResultEntry line = (ResultEntry)i.next();
			
			output.writeByte(line.lineId);
			output.writeByte(line.count);
			output.writeByte(line.offset);
			output.writeVarLong(line.payout);
		}
	}
	
	public void setCells(byte[] cells, byte rows) {
		this.cells = cells;
		this.rows = rows;
	}
	
	public byte[] getCells() {
		return cells;
	}
	
	public int getRowCount() {
		return rows;
	}
	
	public int getColumnCount() {
		return cells.length / rows;
	}
	
	public ArrayList getLines() {
		return lines;
	}
	
	public static final class ResultEntry {
		public final int lineId;
		public final int count;
		public final int offset;
		public final long payout;
		
		ResultEntry(int lineId, int count, int offset, long payout) {
			this.lineId = lineId;
			this.count = count;
			this.offset = offset;
			this.payout = payout;
		}
	}
}
