package requests;

import app.protocol.GameEvent;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Blackjack event 6, the player's requests: an action byte, the round and an amount, as var-longs.
 * Actions: 0 send the round state again, 1 deal (the round is the time of the request, the amount
 * the stake), 2 acknowledge a state, 4 hit, 5 stand, 6 double, 7 split.
 */
public final class ShopRequest extends GameEvent {
	private int action;
	private long round;
	private long amount;
	
	public ShopRequest() {
		super(6);
	}
	
	private ShopRequest(int action, long round, long amount) {
		this();
		
		this.action = action;
		this.round = round;
		this.amount = amount;
	}
	
	public static ShopRequest refresh() {
		return new ShopRequest(0, 0, 0);
	}
	
	public static ShopRequest forRange(long time, long bet) {
		return new ShopRequest(1, time, bet);
	}
	
	public static ShopRequest forId(long round) {
		return new ShopRequest(2, round, 0);
	}
	
	public static ShopRequest forIdWithFlag(long round, byte action) {
		return new ShopRequest(action, round, 0);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		action = input.readByte();
		round = input.readVarLong();
		amount = input.readVarLong();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeByte(action);
		output.writeVarLong(round);
		output.writeVarLong(amount);
	}
}
