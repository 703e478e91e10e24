package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Subtype 11, a shop purchase: product id, chip and gold prices and the product's update time,
 * then seat and buy-in when flag six is set. The server echoes it once the purchase is done.
 */
public final class HeartbeatMessage extends SubtypeMessage {
	private int productId;
	private int chips;
	private int gold;
	private long updated;
	private int seat;
	private int buyin;
	
	public HeartbeatMessage() {
		super(11);
	}
	
	public HeartbeatMessage(int productId, int chips, int gold, long updated) {
		this();
		
		this.productId = productId;
		this.chips = chips;
		this.gold = gold;
		this.updated = updated;
	}
	
	public HeartbeatMessage(int productId, int chips, int gold, long updated, int seat, int buyin) {
		this(productId, chips, gold, updated);
		
		this.seat = seat;
		this.buyin = buyin;
		
		setFlagSix();
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		productId = input.readInt();
		chips = input.readInt();
		gold = input.readInt();
		updated = input.readLong();
		
		if(hasFlagSix()) {
			seat = input.readInt();
			buyin = input.readInt();
		}
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeInt(productId);
		output.writeInt(chips);
		output.writeInt(gold);
		output.writeLong(updated);
		
		if(hasFlagSix()) {
			output.writeInt(seat);
			output.writeInt(buyin);
		}
	}
	
	public int getProductId() {
		return productId;
	}
}
