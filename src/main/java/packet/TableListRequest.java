package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Type 8, asks for a profile (reply 7): the user id follows when flag six is set, otherwise the
 * player's own profile is meant; flag seven asks for the e-mail too.
 */
public final class TableListRequest extends Message2 {
	private int userId;
	
	public TableListRequest() {
		this(0);
	}
	
	public TableListRequest(int userId) {
		super(8);
		
		this.userId = userId;
		
		if(userId != 0)
			setFlagSix();
	}
	
	public TableListRequest(boolean includeEmail) {
		this(0);
		
		if(includeEmail)
			setFlagSeven();
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		if(hasFlagSix())
			userId = input.readInt();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		if(hasFlagSix())
			output.writeInt(userId);
	}
}
