/*
 * Carries a username and password, passing 3 to the Message constructor, and reports that no login
 * is required. Both strings follow the base part as writeUTF values, username first, and
 * deserialize reads them in that order.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class LoginMessage extends Message {
	private String username;
	private String password;
	
	public LoginMessage() {}
	
	public LoginMessage(String username, String password) {
		super(3);
		this.username = username;
		this.password = password;
	}
	
	public boolean isLoginRequired() {
		return false;
	}
	
	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeUTF(username);
		dos.writeUTF(password);
	}

	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		username = dis.readUTF();
		password = dis.readUTF();
	}
}
