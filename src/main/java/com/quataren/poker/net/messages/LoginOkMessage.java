/*
 * Confirms a login with the user id and an extra bonus amount, passing 13 to the Message
 * constructor. Whether a bonus was granted travels in the base flag, not in this payload.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class LoginOkMessage extends Message {
	private int userId;
    private int extraBonus;
	
	public LoginOkMessage() {}
	
	public LoginOkMessage(int userId, boolean gotBonus) {
        // Delegates with an extra bonus of 0, so gotBonus can be true while getExtraBonus reports
        // no extra chips.
        this(userId, gotBonus, 0);
	}

    public LoginOkMessage(int userId, boolean gotBonus, int extraBonus) {
		super(13);
		this.userId = userId;
        this.extraBonus = extraBonus;
        if (gotBonus)
            setFlag();
	}
	
	public int getUserId() {
		return userId;
	}
	
	public boolean gotBonus() {
        return getFlag();
    }

    /**
     * @return The extra bonus chips of the user. 0 means no bonus.
     */
    public int getExtraBonus() {
        return extraBonus;
    }

	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeInt(userId);
        dos.writeInt(extraBonus);
	}

	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		userId = dis.readInt();
        extraBonus = dis.readInt();
	}
}
