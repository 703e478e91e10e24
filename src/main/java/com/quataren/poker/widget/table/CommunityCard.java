/*
 * Community card view that starts invisible and reveals its card either after a staggered delay
 * with a feedback cue or at once. A null card hides the view.
 */
package com.quataren.poker.widget.table;

import android.content.Context;
import android.util.AttributeSet;

import com.quataren.poker.server.game.card.Card;

import app.support.FeedbackManager;

public class CommunityCard extends CardView {
    private static FeedbackManager soundHelper;

    private Card card;

    public CommunityCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        if (soundHelper == null) {
            soundHelper = FeedbackManager.getInstance(context);
        }

        setVisibility(INVISIBLE);
    }

    private void showCard() {
        if (card == null) {
            setVisibility(INVISIBLE);
        } else {
            setImageBitmap(cardBitmaps[card.getSuit()][card.getRank()]);
            setVisibility(VISIBLE);
            invalidate();
        }
    }

    private final Runnable   revealRunnable   = new Runnable() {
        @Override
        public void run() {
            showCard();
            soundHelper.playFeedback(7);
        }
    };

    public void dealCard(Card card, int position) {
        this.card = card;
        // Cancelling any pending reveal first means only the latest card is shown. The delay grows
        // by 500 ms per position, so position 0 appears at 500 ms and position 4 at 2500 ms.
        removeCallbacks(revealRunnable);
        postDelayed(revealRunnable, 500 + position * 500);
    }

    public void setCard(Card card) {
        this.card = card;
        // Cancelling here stops an earlier dealCard from later replaying the feedback cue.
        removeCallbacks(revealRunnable);
        showCard();
    }
}
