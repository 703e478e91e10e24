/*
 * Carries the referral figures as one subtype message. readFrom fills the fields from the stream
 * after the subtype header, and writeTo emits them in the same order, so a written message reads
 * back field for field. The getters only expose what was read.
 */
package packet;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;

/**
 * Subtype 26, the referral data: invite code and link, then the friend's reward, the player's
 * reward, the number of players referred and the amount earned, all var-longs.
 */
public final class AckMessage extends SubtypeMessage {
	private String inviteCode;
	private String referralLink;
	private int friendReward;
	private int rewardAmount;
	private int referredCount;
	private long earned;
	
	public AckMessage() {
		super(26);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		// The subtype header is read first, so the body starts right after it.
		super.readFrom(input);
		
		inviteCode = input.readUTF();
		referralLink = input.readUTF();
		// The three counts are narrowed from var-longs to int, while earned stays a long.
		friendReward = (int)input.readVarLong();
		rewardAmount = (int)input.readVarLong();
		referredCount = (int)input.readVarLong();
		earned = input.readVarLong();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		// Must follow the read order exactly. Swapping two var-longs would not fail, but the
		// values would arrive swapped on the other side.
		output.writeUTF(inviteCode);
		output.writeUTF(referralLink);
		output.writeVarLong(friendReward);
		output.writeVarLong(rewardAmount);
		output.writeVarLong(referredCount);
		output.writeVarLong(earned);
	}
	
	public String getInviteCode() {
		return inviteCode;
	}
	
	public String getReferralLink() {
		return referralLink;
	}
	
	public int getFriendReward() {
		return friendReward;
	}
	
	public int getRewardAmount() {
		return rewardAmount;
	}
	
	public int getReferredCount() {
		return referredCount;
	}
	
	public long getEarned() {
		return earned;
	}
}
