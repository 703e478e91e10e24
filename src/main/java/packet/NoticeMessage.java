package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Subtype 23, the daily bonus: chips and gold as var-longs, a mode byte and a var-long extra, the
 * same layout as the tail of StatsMessage.
 */
public final class NoticeMessage extends SubtypeMessage {
	private int chips;
	private int gold;
	private int mode;
	private int extra;
	
	public NoticeMessage() {
		super(23);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		chips = (int)input.readVarLong();
		gold = (int)input.readVarLong();
		mode = input.readUnsignedByte();
		extra = (int)input.readVarLong();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeVarLong(chips);
		output.writeVarLong(gold);
		output.writeByte(mode);
		output.writeVarLong(extra);
	}
	
	public int getChips() {
		return chips;
	}
	
	public int getGold() {
		return gold;
	}
	
	public int getMode() {
		return mode;
	}
	
	public int getExtra() {
		return extra;
	}
}
