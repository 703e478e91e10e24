package app.support;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

/** The achievement bits of the statistics reply: bit n of the bytes, lowest first, is id n. */
public class AchievementTrackerTest {
	@Test
	public void eachSetBitIsAnUnlockedId() {
		assertEquals(Set.of(0, 2, 15), new AchievementTracker(new byte[] {0b101, (byte) 0x80}).getUnlockedIds());
		assertEquals(Set.of(), new AchievementTracker(new byte[] {0, 0}).getUnlockedIds());
		assertEquals(Set.of(), new AchievementTracker(null).getUnlockedIds());
	}
}
