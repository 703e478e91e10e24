/*
 * Base for messages sent as Message2 type 29, with a one-byte subtype after the parent part.
 * decode reads that byte and returns a new instance of the matching class, or a plain
 * SubtypeMessage for unlisted values. Except for case 9, the returned objects are empty and their
 * body has to be read separately. Flag six is exposed to subclasses through hasValue and
 * markValue.
 */
package packet;

import app.protocol.GameEvent;
import app.records.IntListRecord;
import app.records.TableRecord;
import app.records.ValueRecord;
import session.LogoutRequest;
import app.session.SubtypeSixMessage;
import app.session.SubtypeThreeMessage;
import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

public class SubtypeMessage extends Message2 {
	private int type;
	
	protected SubtypeMessage(int type) {
		super(29);
		
		this.type = type;
	}
	
	/**
	 * Builds a message that consists of only the subtype byte, with no body.
	 */
	public static SubtypeMessage create(int type) {
		return new SubtypeMessage(type);
	}
	
	public static SubtypeMessage decode(WireInputStream input) throws IOException {
		int type = input.readUnsignedByte();
		
		switch(type) {
			case 1:
				return new LoginMessage();
				
			case 2:
				return new PingMessage();
				
			case 3:
				return new SubtypeThreeMessage();
				
			case 5:
				return new LogoutRequest();
				
			case 6:
				return new SubtypeSixMessage();
				
			case 9:
				// Unlike the other cases, this one hands the stream on, so GameEvent.read can
				// consume input beyond the subtype byte.
				return GameEvent.read(input);
				
			case 10:
				return new MarkerMessage();
				
			case 11:
				return new HeartbeatMessage();
				
			case 12:
				return new ConfirmMessage();
				
			case 14:
				return new DuelState();
				
			case 16:
				return new TimestampedMessage();
				
			case 17:
				return new ListMessage();
				
			case 18:
				return new ValueRecord();
				
			case 19:
				return new TableRecord();
				
			case 21:
				return new IntListRecord();
				
			case 22:
				return new NameMessage();
				
			case 23:
				return new NoticeMessage();
				
			case 25:
				return new ArrayMessage();
				
			case 26:
				return new AckMessage();
				
			case 29:
				return new SnapshotMessage();
		}
		
		// Unknown subtypes are kept rather than rejected; for example, 4 yields a SubtypeMessage
		// whose getSubtype returns 4.
		return new SubtypeMessage(type);
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		// On input, decode reads this byte itself, and this class does not override readFrom.
		output.writeByte(type);
	}
	
	public final int getSubtype() {
		return type;
	}
	
	/**
	 * Flag six marks a value in the body of the records that may carry one.
	 */
	protected final boolean hasValue() {
		return hasFlagSix();
	}
	
	protected final void markValue() {
		setFlagSix();
	}
}
