/*
 * Carries one friend event (login, join, request, accept, remove or decline) about a user, passing
 * 17 to the Message constructor. The constructor sets the base flag exactly when a table name is
 * given. Both serialize and deserialize handle the base part first and then use getFlag to decide
 * whether a table name is on the wire.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class FriendEventMessage extends Message {
	/**
	 * The leading zeros make these octal literals, but 01 to 06 equal 1 to 6.
	 */
	public static final byte LOGIN = 01;
	public static final byte JOIN = 02;
	public static final byte REQUEST = 03;
	public static final byte ACCEPT = 04;
	public static final byte REMOVE = 05;
    public static final byte DECLINE = 06;

	private byte eventType;
	private int userId;
	private String username;
	private String tableName;

	
	public FriendEventMessage() {}
	
	public FriendEventMessage(byte eventType, int userId, String username) {
		// Without a table name the flag stays clear and no table name is written.
		this(eventType, userId, username, null);
	}
	
	public FriendEventMessage(byte eventType, int userId, String username, String tableName) {
		super(17);
		this.eventType = eventType;
		this.userId = userId;
		this.username = username;
		this.tableName = tableName;
		if (tableName != null)
			setFlag();
	}

	public byte getEventType() {
		return eventType;
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getTableName() {
		return tableName;
	}

	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeByte(eventType);
		dos.writeInt(userId);
		dos.writeUTF(username);
		if (getFlag())
			dos.writeUTF(tableName);
	}

	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		eventType = dis.readByte();
		userId = dis.readInt();
		username = dis.readUTF();
		if (getFlag())
			tableName = dis.readUTF();
	}
}
