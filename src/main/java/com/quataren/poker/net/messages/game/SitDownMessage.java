/*
 * Carries a sit-down request or announcement for one table seat, written and read through the
 * Message base class. A client instance carries only the seat. A server instance also carries
 * userId, username, avatar and country. serialize writes those four fields only when username is
 * non-null, and deserialize reads them only when the server flag is set. The constructor sets that
 * flag from the same username check, so both sides agree on the layout.
 */
package com.quataren.poker.net.messages.game;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

/**
 * Contains user info (name, profile picture...) if from server, contains
 * only seat if from client.
 */
public final class SitDownMessage extends Message {
	private byte seat;
	private int userId;
	private String username;
	private byte avatar;
	private byte country;
	
	public SitDownMessage() {
	}
	
	public SitDownMessage(int tableId, byte seat) {
		// Client form: userId 0, no username, and -1 for avatar and country, so the server flag
		// stays unset and only the seat byte follows the header.
		this(tableId, seat, 0, null, (byte) -1, (byte) -1);
	}
	
	public SitDownMessage(int tableId, byte seat, int userId, String username, byte avatar, byte country) {
		super(35, tableId);
		this.seat = seat;
		this.userId = userId;
		this.username = username;
		this.avatar = avatar;
		this.country = country;
		if (username != null) {
			setServerFlag();
		}
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public byte getSeat() {
		return seat;
	}

	public byte getAvatar() {
		return avatar;
	}

	public byte getCountry() {
		return country;
	}

	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeByte(seat);
		// The order here must match deserialize exactly: int, UTF string, then two bytes.
		if (username != null) {
			dos.writeInt(userId);
			dos.writeUTF(username);
			dos.writeByte(avatar);
			dos.writeByte(country);
		}
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		seat = dis.readByte();
		if (getServerFlag()) {
			userId = dis.readInt();
			username = dis.readUTF();
			avatar = dis.readByte();
			country = dis.readByte();
		}
	}
}
