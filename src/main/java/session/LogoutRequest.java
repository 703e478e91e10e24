package session;

import app.wire.WireInputStream;
import app.wire.WireOutputStream;
import java.io.IOException;
import packet.SubtypeMessage;

/**
 * Subtype 5, the player's statistics. The request has no body. The reply carries the achievement
 * bits (a var-long length, then the bytes), total and level XP, the latest hand as a string of
 * two-character cards, and the rounds played and won.
 */
public final class LogoutRequest extends SubtypeMessage {
	private byte[] achievementData;
	private int totalXp;
	private int levelXp;
	private String latestCards;
	private int roundsPlayed;
	private int roundsWon;
	
	public LogoutRequest() {
		super(5);
	}
	
	@Override
	protected void readFrom(WireInputStream input) throws IOException {
		super.readFrom(input);
		
		if(!input.hasAvailable()) return;
		achievementData = new byte[(int)input.readVarLong()];
		input.readFully(achievementData);
		totalXp = (int)input.readVarLong();
		levelXp = (int)input.readVarLong();
		latestCards = input.readUTF();
		roundsPlayed = (int)input.readVarLong();
		roundsWon = (int)input.readVarLong();
	}

	@Override
	protected void writeTo(WireOutputStream output) throws IOException {
		super.writeTo(output);
		
		if(achievementData == null) return;
		output.writeVarLong(achievementData.length);
		output.write(achievementData);
		output.writeVarLong(totalXp);
		output.writeVarLong(levelXp);
		output.writeUTF(latestCards);
		output.writeVarLong(roundsPlayed);
		output.writeVarLong(roundsWon);
	}
	
	public byte[] getAchievementData() {
		return achievementData;
	}
	
	public int getTotalXp() {
		return totalXp;
	}
	
	public int getLevelXp() {
		return levelXp;
	}
	
	public String getLatestCards() {
		return latestCards;
	}
	
	public int getRoundsPlayed() {
		return roundsPlayed;
	}
	
	public int getRoundsWon() {
		return roundsWon;
	}
}
