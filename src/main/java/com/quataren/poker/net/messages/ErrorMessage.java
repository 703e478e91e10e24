/*
 * Carries one numeric error code chosen from the constants below, passing 1 to the Message
 * constructor, and reports that no login is required. The code follows the base part as a single
 * byte.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class ErrorMessage extends Message {
	public static final int USERNAME_EXISTS = 0;
	public static final int LOGIN_FAILED = 1;
	public static final int BAD_PASSWORD = 2;
	public static final int BAD_USERNAME = 3;
	public static final int LOGIN_REQUIRED = 4;
	public static final int OLD_VERSION_NEW = 5;
	public static final int BETA_CLOSED = 6;
	public static final int OTHER_LOGGED_IN = 7;
	public static final int SERVER_FULL = 8;
	public static final int LOGIN_FAILED_ALREADY_LOGGED_IN = 9;
	public static final int UPDATE_FAILED = 10;
	public static final int OLD_VERSION_OLD = 11;
	public static final int REGISTRATION_THROTTLE = 12;
	public static final int REGISTRATION_BAN = 13;
	public static final int TOO_MANY_FRIENDS_ME = 15;
	public static final int TOO_MANY_FRIENDS_OTHER = 16;
    public static final int FRIEND_REQUEST_FAILED = 17;
    public static final int FRIEND_ACCEPT_FAILED = 18;

	private int errorType;
	
	public ErrorMessage() {}
	
	public ErrorMessage(int errorType) {
		super(1);
		this.errorType = errorType;
	}
	
	public boolean isLoginRequired() {
		return false;
	}
	
	public int getErrorType() {
		return errorType;
	}

	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		// Only one byte goes on the wire, so codes must stay within byte range; the listed codes 0
		// to 18 all do.
		dos.writeByte(errorType);
	}

	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		// readByte gives a signed value, so a code written above 127 would come back negative.
		errorType = dis.readByte();
	}
}
