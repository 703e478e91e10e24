/*
 * Carries an id, a name and an optional subtitle. When flag six is set it also carries three
 * var-long offsets and a mode byte. readFrom stops before each optional part once bytes run out.
 * writeTo writes the subtitle only if it is non-null, and the tail only under the flag.
 */
package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public final class StatsMessage extends Message2 {
	private int id;
	private String name;
	private String subtitle;
	private int offsetX;
	private int offsetY;
	private int mode;
	private int offsetZ;
	
	public boolean hasExtra2() {
		return hasFlagSix();
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		id = input.readInt();
		// A second int follows the id on the wire; it is read and dropped here, and writeTo always
		// sends 0 in its place.
		input.readInt();
		name = input.readUTF();
		
		if(input.hasAvailable())
			subtitle = input.readUTF();
		
		if(!hasExtra2() || !input.hasAvailable()) return;
		// Each var-long is narrowed to int, so a value outside the int range keeps only its low 32
		// bits.
		offsetX = (int)input.readVarLong();
		offsetY = (int)input.readVarLong();
		mode = input.readUnsignedByte();
		offsetZ = (int)input.readVarLong();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeInt(id);
		output.writeInt(0);
		output.writeUTF(name);
		if(subtitle != null)
			output.writeUTF(subtitle);
		
		if(!hasExtra2()) return;
		output.writeVarLong(offsetX);
		output.writeVarLong(offsetY);
		output.writeByte(mode);
		output.writeVarLong(offsetZ);
	}
	
	public int getOffsetX() {
		return offsetX;
	}
	
	public int getMode() {
		return mode;
	}
	
	public int getOffsetY() {
		return offsetY;
	}
	
	public int getOffsetZ() {
		return offsetZ;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
}
