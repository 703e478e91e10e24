/*
 * Carries account details for either a new registration or an update, chosen by the base flag that
 * the constructor sets from isRegistration. The body is a fixed sequence of three UTF strings,
 * four bytes and one more UTF string, read back in the same order. isLoginRequired is derived from
 * that flag, so registrations are marked as not needing a login.
 */
package com.quataren.poker.net.messages;

import com.quataren.poker.net.ADataInputStream;
import com.quataren.poker.net.ADataOutputStream;
import com.quataren.poker.net.Message;

import java.io.IOException;

public final class UserUpdateMessage extends Message {
	private String username;
	private String password;
	private String email;
	private int gender;
	private int age;
	private int country;
	private int avatar;
	private String deviceEmail;
	
	public UserUpdateMessage() {
		// The no-argument form marks the message as a registration; deserialize then overwrites
		// all eight fields from the wire.
		this(true, null, null, null, 0, 0, 0, 0, null);
	}
	
	public UserUpdateMessage(
		boolean isRegistration,
		String username,
		String password,
		String email,
		int gender,
		int age,
		int country,
		int avatar,
		String deviceEmail)
	{
		super(4);
		if (isRegistration)
			setFlag();
		this.username = username;
		this.password = password;
		this.email = email;
		this.gender = gender;
		this.age = age;
		this.country = country;
		this.avatar = avatar;
		this.deviceEmail = deviceEmail;
	}

	@Override
	public boolean isLoginRequired() { return !isRegistration(); }
	public boolean isRegistration() { return getFlag(); }
	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public String getEmail() { return email; }
	public int getGender() { return gender; }
	public int getAge() { return age; }
	public int getCountry() { return country; }
	public int getAvatar() { return avatar; }
	public String getDeviceEmail() { return deviceEmail; }
	
	@Override
	public void serialize(ADataOutputStream dos) throws IOException {
		super.serialize(dos);
		dos.writeUTF(username);
		dos.writeUTF(password);
		dos.writeUTF(email);
		// Each profile int is narrowed to one byte, so only values that fit in a byte survive the
		// round trip.
		dos.writeByte(gender);
		dos.writeByte(age);
		dos.writeByte(country);
		dos.writeByte(avatar);
		dos.writeUTF(deviceEmail);
	}
	
	@Override
	protected void deserialize(ADataInputStream dis) throws IOException {
		super.deserialize(dis);
		this.username = dis.readUTF();
		this.password = dis.readUTF();
		this.email = dis.readUTF();
		this.gender = dis.readByte();
		this.age = dis.readByte();
		// Only country is masked to 0..255, so a sent 200 reads back as 200; gender, age and
		// avatar are read as signed bytes, where 200 would become -56.
		this.country = dis.readByte() & 0xFF;
		this.avatar = dis.readByte();
		this.deviceEmail = dis.readUTF();
	}
	
}
