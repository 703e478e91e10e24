package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Subtype 10, the duel queue: an action byte. Action 1 also carries two ints and a flag: the
 * buy-in range when the client asks for a duel, the table id, 0 and auto-seat when the server has
 * found one. The server sends 2 when the player was removed from the queue and 3 for an offer;
 * the client sends 2 to leave the queue and 3 to accept.
 */
public final class MarkerMessage extends SubtypeMessage {
	private int action;
	private int value;
	private int limit;
	private boolean autoSeat;
	
	public MarkerMessage() {
		super(10);
	}
	
	public MarkerMessage(int action) {
		this();
		
		this.action = action;
	}
	
	public static MarkerMessage range(int min, int max) {
		MarkerMessage message = new MarkerMessage(1);
		
		message.value = min;
		message.limit = max;
		
		return message;
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		action = input.readByte();
		
		if(action == 1) {
			value = input.readInt();
			limit = input.readInt();
			autoSeat = input.readBoolean();
		}
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeByte(action);
		
		if(action == 1) {
			output.writeInt(value);
			output.writeInt(limit);
			output.writeBoolean(autoSeat);
		}
	}
	
	public int getAction() {
		return action;
	}
	
	public int getTableId() {
		return value;
	}
	
	public boolean isAutoSeat() {
		return autoSeat;
	}
}
