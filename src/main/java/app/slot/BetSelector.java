/*
 * Steps through a fixed ladder of bet amounts and keeps the chosen index in SharedPreferences
 * under "slots_bet", so it survives restarts. The constructor loads the stored index. nextBet
 * advances the index and saves it, and currentBet pairs the index with its amount.
 */
package app.slot;

import android.content.SharedPreferences;

public final class BetSelector {

    /**
     * There are twelve amounts, so nextBet wraps from 500000 back to 1.
     */
    private static final int[] betAmounts = {1, 5, 10, 50, 100, 1000, 10000, 100000, 200000, 300000, 400000, 500000};
    private final SharedPreferences prefs;
    private int betIndex;

    public static final class BetOption {
        public final int index;
        public final int amount;

        private BetOption(int idx, int amt) {
            this.index = idx;
            this.amount = amt;
        }
    }

    public BetSelector(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
        loadBet();
    }

    private void saveBet() {
        // commit writes synchronously, so the new index is stored before nextBet returns.
        prefs.edit().putInt("slots_bet", betIndex).commit();
    }

    public BetOption currentBet() {
        return new BetOption(betIndex, betAmounts[betIndex]);
    }

    public int getAmount() {
        return currentBet().amount;
    }

    public void nextBet() {
        betIndex = (betIndex + 1) % betAmounts.length;
        saveBet();
    }

    public void loadBet() {
        // The modulo folds a stored index into range, so a stored 14 becomes 2 (amount 10). With
        // nothing stored, the index is 0 and the amount is 1.
        betIndex = prefs.getInt("slots_bet", 0) % betAmounts.length;
    }
}
