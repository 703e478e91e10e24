/*
 * Holds the level and achievement tables decoded from JSON, which arrive through the JsonSetter
 * methods, and looks entries up by id or by index. Lookups return null or zero instead of throwing
 * when a table is missing or an index is out of range.
 */
package com.quataren.poker.model.rpc.xp;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSetter;

public class Xp implements Serializable {

	private static final long serialVersionUID = 2920924573264520943L;
	private static final String TAG = "Xp";

	@JsonProperty("version_id")
	public int versionId;
	
	private Achievement[] achievements;
	
	private Level[] levels;

	public Achievement getAchievement(int achievementId) {
		// Any exception, such as a NullPointerException when achievements is null, falls through
		// to the null return.
		try {
			for (Achievement a : achievements) {
				if (a.id == achievementId) {
					return a;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public Achievement[] getAchievements() {
		return achievements;
	}

	/**
	 * 
	 * @param levelId
	 *            0 based
	 */
	public Level getLevel(int levelId) {
		try {
			return levels[levelId];
		} catch (Exception e) {
		}
		return null;
	}

	public Level[] getLevels() {
		return levels;
	}

	public Level getNextLevelWithNewRank(Level currentLevel) {
		if (currentLevel == null || currentLevel.rankName == null || levels == null) {
			return null;
		}

		// Treats currentLevel.id as an index into levels and walks forward. With ranks A, A, B and
		// current id 0, it skips index 1 and returns index 2. It returns null on reaching the end
		// or a level with no rank name.
		int levelId = currentLevel.id;
		do {
			levelId += 1;
			if (levelId >= levels.length) {
				return null;
			}
			
			Level level = getLevel(levelId);
			if (level == null) {
				return null;
			}
			
			if (level.rankName == null) {
				return null;
			}
			
			if (!level.rankName.equals(currentLevel.rankName)) {
				return level;
			}
				
		} while (true);
	}
	
	/**
	 * 
	 * @param levelId 0 based
	 */
	public int getXp(int levelId) {
		Level level = getLevel(levelId);
		if (level != null) {
			return level.xp;
		}
		return 0;
	}

	public boolean isValid(int versionId) {
		return versionId == this.versionId;
	}

	@JsonSetter("achievements")
	public void setAchievements(Achievement[] value) {
		this.achievements = value;
	}
	
	@JsonSetter("levels")
	public void setLevels(Level[] value) {
		this.levels = value;
	}
}
