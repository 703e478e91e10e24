package packet;

import app.wire.Message2;
import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Type 7, a user's profile. The older body comes first: chips, gender, age, country and avatar,
 * then the e-mail when flag six is set or else the friend state (0 none, 1 accepted, 2 asked by me,
 * 3 asked by the other). The newer fields follow, read only if bytes remain.
 */
public final class ChatMessage2 extends Message2 {
	private long chips;
	private byte gender;
	private byte age;
	private byte country;
	private byte avatar;
	private String email;
	private byte friendState;
	private long gold;
	private int stars;
	private int xp;
	private int vipDays;
	private long facebookId;
	private boolean fbAvatar;
	
	public ChatMessage2() {}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		chips = input.readLong();
		gender = input.readByte();
		age = input.readByte();
		country = input.readByte();
		avatar = input.readByte();
		
		if(hasFlagSix())
			email = input.readUTF();
		else
			friendState = input.readByte();
		
		if(!input.hasAvailable()) return;
		gold = input.readVarLong();
		stars = (int)input.readVarLong();
		xp = (int)input.readVarLong();
		vipDays = (int)input.readVarLong();
		facebookId = input.readLong();
		fbAvatar = input.readBoolean();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		output.writeLong(chips);
		output.writeByte(gender);
		output.writeByte(age);
		output.writeByte(country);
		output.writeByte(avatar);
		
		if(hasFlagSix())
			output.writeUTF(email);
		else
			output.writeByte(friendState);
		
		output.writeVarLong(gold);
		output.writeVarLong(stars);
		output.writeVarLong(xp);
		output.writeVarLong(vipDays);
		output.writeLong(facebookId);
		output.writeBoolean(fbAvatar);
	}
	
	public long getChips() {
		return chips;
	}
	
	/**
	 * The lobby compares buy-ins with the chips the player holds.
	 */
	public long getChipThreshold() {
		return chips;
	}
	
	public long getGold() {
		return gold;
	}
	
	public byte getGender() {
		return gender;
	}
	
	public byte getAge() {
		return age;
	}
	
	public int getCountry() {
		return country & 0xFF;
	}
	
	public int getCountryId() {
		return country & 0xFF;
	}
	
	public int getAvatarId() {
		return avatar;
	}
	
	public String getEmail() {
		return email;
	}
	
	public int getFriendState() {
		return friendState;
	}
	
	public int getStars() {
		return stars;
	}
	
	public int getRating() {
		return stars;
	}
	
	public int getXp() {
		return xp;
	}
	
	public int getVipDays() {
		return vipDays;
	}
	
	public boolean isVip() {
		return vipDays > 0;
	}
	
	/**
	 * getUserId, getFacebookId and getFbId all give the Facebook id; 0 when none is linked.
	 */
	public long getUserId() {
		return facebookId;
	}
	
	public long getFacebookId() {
		return facebookId;
	}
	
	public long getFbId() {
		return facebookId;
	}
	
	/**
	 * True when the Facebook picture is the avatar.
	 */
	public boolean hasFbAvatar() {
		return fbAvatar;
	}
	
	public boolean isFacebookLinked() {
		return fbAvatar;
	}
}
