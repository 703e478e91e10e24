package app.support;

import java.util.HashSet;

/**
 * The achievements a player has, from the bits of the statistics reply (29/5): bit n (byte n / 8,
 * lowest bit first) set means unlocked id n, which is achievement n + 1.
 */
public class AchievementTracker {
	private final HashSet<Integer> unlockedIds = new HashSet<Integer>();

	public AchievementTracker(byte[] achievementData) {
		if (achievementData == null) {
			return;
		}
		for (int i = 0; i < achievementData.length * 8; i++) {
			if ((achievementData[i >> 3] & (1 << (i & 7))) != 0) {
				unlockedIds.add(i);
			}
		}
	}

	public HashSet<Integer> getUnlockedIds() {
		return unlockedIds;
	}
}
