/*
 * Steps a BetSelector on the default preferences through its fixed amounts, then checks that it
 * wraps to the start and that the reached step survives into a new selector.
 */
package app.slot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BetSelectorTest {

    @Test
    public void stepsThroughTheAmountsWrapsAndKeepsTheStep() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        BetSelector bet = new BetSelector(prefs);
        int[] seen = new int[13];
        for (int i = 0; i < seen.length; i++) {
            seen[i] = bet.getAmount();
            bet.nextBet();
        }
        // Thirteen reads cover twelve amounts, so the last read has wrapped back to 1.
        assertArrayEquals(new int[] {1, 5, 10, 50, 100, 1000, 10000, 100000, 200000, 300000, 400000, 500000, 1}, seen);
        // Thirteen nextBet calls leave the step on the second amount, 5, which a new selector
        // reads back from the preferences.
        assertEquals(5, new BetSelector(prefs).getAmount());
    }
}
