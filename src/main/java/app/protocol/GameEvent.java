package app.protocol;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import packet.SubtypeMessage;
import requests.ShopRequest;
import requests.TableSeatRequest;

/**
 * Subtype 9, a mini-game event: an event type byte after the subtype header, then the event's
 * body. Slot: 1 spin result, 2 error, 3 pay table, 4 low chips, 9 spin. Blackjack: 5 round state,
 * 6 request, 7 error, 8 page.
 */
public class GameEvent extends SubtypeMessage {
	private int eventType;
	
	protected GameEvent(int eventType) {
		super(9);
		
		this.eventType = eventType;
	}
	
	/**
	 * Reads the event type byte and returns the event with its body still unread, for
	 * Message2.read to read. An unknown type gives a plain GameEvent that keeps the number.
	 */
	public static GameEvent read(WireInputStream input) throws IOException {
		int type = input.readUnsignedByte();
		
		switch(type) {
			case 1:
				return new ByteStream();
				
			case 2:
				return new SlotEvent();
				
			case 3:
				return new PayTable();
				
			case 4:
				return new LowChipsEvent();
				
			case 5:
				return new BlackjackResult();
				
			case 6:
				return new ShopRequest();
				
			case 7:
				return new ErrorMessage();
				
			case 8:
				return new PageRequest();
				
			case 9:
				return new TableSeatRequest();
		}
		
		return new GameEvent(type);
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeByte(eventType);
	}
	
	/**
	 * The event's own type; getType() gives 29 for every event.
	 */
	public final int getEventType() {
		return eventType;
	}
}
