package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Type 4, the profile update or registration (flag six). The body is user, password and e-mail,
 * gender, age, country and avatar bytes, the device e-mail, the Facebook token when flag seven is
 * set, then an int, the Facebook-avatar flag and a note. The server answers with type 12 or 1.
 */
public final class PlayerStatusRequest extends Message2 {
	private String username;
	private String password;
	private String email;
	private int gender;
	private int age;
	private int country;
	private int avatar;
	private String deviceEmail;
	private TextBlock token;
	private int extra;
	private boolean fbAvatar;
	private String note;
	
	public PlayerStatusRequest() {}
	
	/**
	 * The short form fills only gender, avatar and the device e-mail; the strings go empty.
	 */
	public PlayerStatusRequest(boolean registration, int gender, int avatar, String deviceEmail) {
		this(registration, "", "", "", gender, 0, 0, avatar, deviceEmail, null, 0, false, "");
	}
	
	public PlayerStatusRequest(boolean registration, String username, String password, String email, int gender, int age,
			int country, int avatar, String deviceEmail, TextBlock token, int extra, boolean fbAvatar, String note) {
		super(4);
		
		this.username = username;
		this.password = password;
		this.email = email;
		this.gender = gender;
		this.age = age;
		this.country = country;
		this.avatar = avatar;
		this.deviceEmail = deviceEmail;
		this.token = token;
		this.extra = extra;
		this.fbAvatar = fbAvatar;
		this.note = note;
		
		if(registration)
			setFlagSix();
		
		if(token != null)
			setFlagSeven();
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		username = input.readUTF();
		password = input.readUTF();
		email = input.readUTF();
		gender = input.readByte();
		age = input.readByte();
		country = input.readUnsignedByte();
		avatar = input.readByte();
		deviceEmail = input.readUTF();
		
		if(hasFlagSeven())
			token = new TextBlock(input);
		
		extra = input.readInt();
		fbAvatar = input.readBoolean();
		note = input.readUTF();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeUTF(username);
		output.writeUTF(password);
		output.writeUTF(email);
		output.writeByte(gender);
		output.writeByte(age);
		output.writeByte(country);
		output.writeByte(avatar);
		output.writeUTF(deviceEmail);
		
		if(hasFlagSeven())
			token.write(output);
		
		output.writeInt(extra);
		output.writeBoolean(fbAvatar);
		output.writeUTF(note);
	}
}
