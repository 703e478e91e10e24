/*
 * Checks the total label a blackjack hand view shows, inflating the dialog layout under
 * Robolectric and reusing its first hand for every case. The helper total clears the hand, adds
 * cards of the given ranks and reads the count label back, so each assertion starts from an empty
 * hand.
 */
package com.quataren.blackjack;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.server.game.card.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandViewTest {

    /**
     * All cards are spades, so only the ranks matter; clearing first keeps one case's cards out of
     * the next.
     */
    private String total(HandView hand, int... values) {
        hand.clearHand();
        for (int value : values) {
            hand.addCard(new Card(Card.SPADES, value));
        }
        return ((TextView) hand.findViewById(R.id.txt_count)).getText().toString();
    }

    @Test
    public void totalCountsOneAceAsElevenAtMost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View table = LayoutInflater.from(activity).inflate(R.layout.dialog_blackjack, null);
        HandView hand = (HandView) table.findViewById(R.id.hand_first);

        // A soft hand shows both counts: ace plus six reads 7 or 17, and two aces read 2/12
        // because only one ace may count eleven.
        assertEquals("7/17", total(hand, Card.ACE, Card.SIX));
        assertEquals("2/12", total(hand, Card.ACE, Card.ACE));
        // Once a total reaches 21 only it is shown: ace, ace, nine is 1 + 11 + 9.
        assertEquals("21", total(hand, Card.ACE, Card.ACE, Card.NINE));
        assertEquals("21", total(hand, Card.ACE, Card.KING));
        // Ace, king, two would be 23 with the ace as eleven, so only 1 + 10 + 2 = 13 remains.
        assertEquals("13", total(hand, Card.ACE, Card.KING, Card.TWO));
        assertEquals("20", total(hand, Card.QUEEN, Card.JACK));
    }
}
