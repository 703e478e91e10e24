/*
 * Carries a free-form error text, passing 20 to the Message constructor, with the base flag
 * marking it fatal. The text is written with writeUTF after the base part and read back in the
 * same order.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class CustomErrorMessage extends Message {
	private String text;
	
	public CustomErrorMessage() {}

	public CustomErrorMessage(String text, boolean fatal) {
		super(20);
		this.text = text;
		if (fatal)
			setFlag();
	}
	
	public boolean isLoginRequired() {
		return false;
	}
	
	public String getText() {
		return text;
	}

    public boolean isFatal() {
        return getFlag();
    }

	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeUTF(text);
	}

	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		text = dis.readUTF();
	}
}
