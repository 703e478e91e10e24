package app.protocol;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Blackjack event 8, a page: the page number, then in the server's reply the page text and
 * whether the round state must be asked for again.
 */
public final class PageRequest extends GameEvent {
	private int page;
	private String message;
	private boolean refreshNeeded;
	
	public PageRequest() {
		super(8);
	}
	
	public PageRequest(int page) {
		this();
		
		this.page = page;
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		page = input.readUnsignedByte();
		
		if(input.hasAvailable()) {
			message = input.readUTF();
			refreshNeeded = input.readBoolean();
		}
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeByte(page);
		
		if(message != null) {
			output.writeUTF(message);
			output.writeBoolean(refreshNeeded);
		}
	}
	
	public int getPage() {
		return page;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isRefreshNeeded() {
		return refreshNeeded;
	}
}
