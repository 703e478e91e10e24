/*
 * Describes a user's chips and profile bytes, plus either an e-mail address or a friendship state.
 * All public constructors go through the private one, which sets the base flag exactly when an
 * e-mail is given. That flag then picks the last field on the wire: serialize writes the e-mail as
 * UTF when set and the friend-status byte otherwise, and deserialize makes the same choice. A
 * message therefore never carries both, and the field not sent keeps its default on the receiver.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class UserInfoMessage extends Message {
	/**
	 * Friend-status codes, sent in the final byte only when no e-mail is included.
	 */
	public static final byte FRIEND_NO = 0;
	public static final byte FRIEND_ACCEPTED = 1;
	public static final byte FRIEND_REQUEST_FROM_ME = 2;
	public static final byte FRIEND_REQUEST_FROM_OTHER = 3;
	private long chips;
	private byte gender;
	private byte age;
	private byte country;
	private byte avatar;
	private byte friendStatus;
	private String email;

	public UserInfoMessage() {}

	public UserInfoMessage(long chips, byte gender, byte age, byte country, byte avatar) {
		this(chips, gender, age, country, avatar, null, FRIEND_NO);
	}
	
	public UserInfoMessage(long chips, byte gender, byte age, byte country, byte avatar, byte friendStatus) {
		this(chips, gender, age, country, avatar, null, friendStatus);
	}
	
	public UserInfoMessage(long chips, byte gender, byte age, byte country, byte avatar, String email) {
		this(chips, gender, age, country, avatar, email, FRIEND_NO);
	}
	
	private UserInfoMessage(long chips, byte gender, byte age, byte country, byte avatar, String email, byte friendStatus) {
		super(7);
		this.chips = chips;
		this.gender = gender;
		this.age = age;
		this.country = country;
		this.avatar = avatar;
		this.friendStatus = friendStatus;
		// A null email leaves the flag clear, so serialize sends friendStatus instead of calling
		// writeUTF on null.
		if (email != null) {
			setFlag();
			this.email = email;
		}
	}

	public byte getGender() { return this.gender; }
	public byte getCountry() { return this.country; }
	public byte getAvatar() { return this.avatar; }
	public byte getAge() { return age; }
	public long getChips() { return chips; }
	/**
	 * Masks the signed byte to 0..255, so a stored -56 returns 200, while getCountry returns the
	 * raw -56.
	 */
	public int getCountryId() { return country & 0xFF; }
	public String getEmail() { return email; }
	public byte getFriendStatus() { return friendStatus; }
	
	@Override
	protected void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeLong(chips);
		dos.writeByte(gender);
		dos.writeByte(age);
		dos.writeByte(country);
		dos.writeByte(avatar);
		if (getFlag())
			dos.writeUTF(email);
		else
			dos.writeByte(friendStatus);
	}

	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		chips = dis.readLong();
		gender = dis.readByte();
		age = dis.readByte();
		country = dis.readByte();
		avatar = dis.readByte();
		// The flag is checked only after super.deserialize, and it decides whether a UTF string or
		// a single byte follows the four profile bytes.
		if (getFlag())
			email = dis.readUTF();
		else
			friendStatus = dis.readByte();
	}
}
