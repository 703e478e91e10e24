/*
 * Requests user info either for a given user id or, with the id left at 0, with an optional
 * include-e-mail server flag. A nonzero id sets the base flag, and only then is the id written and
 * read as an int.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class UserInfoRequestMessage extends Message {
	private int userId;
	
	public UserInfoRequestMessage() { this(0); }
	public UserInfoRequestMessage(int userId) {
		super(8);
		this.userId = userId;
		if (userId != 0)
			setFlag();
	}
	
	public UserInfoRequestMessage(boolean includeEmail) {
		this(0);
		if (includeEmail)
			setServerFlag();
	}
	
	public int getUserId() { return this.userId; } 
	
	public boolean getIncludeEmail() { return getServerFlag(); }
	
	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		if (getFlag())
			dos.writeInt(userId);
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		// With the flag clear, userId is not read and keeps 0, which matches what the sender had.
		if (getFlag())
			userId = dis.readInt();
	}

}
