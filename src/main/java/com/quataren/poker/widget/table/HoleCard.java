/*
 * Hole card view that changes its image through animations: a two-half flip that swaps the face at
 * the midpoint, a slide-out followed by a delayed slide-in for replacing, and a slide-out that
 * clears the image for removal. The static animationsEnabled switch turns every path into an
 * instant image change. All five public card setters store the card before updating the image,
 * because showCard reads the field when the swap happens. Only flipToCard sets busy, and it
 * ignores calls while busy is set; the other four setters clear it.
 */
package com.quataren.poker.widget.table;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.quataren.poker.R;

import com.quataren.poker.server.game.card.Card;

import anim.AnimationEndListener;
import anim.FlipAnimation;

public class HoleCard extends CardView {
    /**
     * Shared by all hole cards. When false, flips, slides and hides change the image without
     * animation.
     */
    public static boolean animationsEnabled        = true;

    private FlipAnimation         firstHalfFlip;
    private FlipAnimation         secondHalfFlip;

    private boolean               busy;

    private static final LightingColorFilter dimFilter;

    static {
        // Multiplies each color channel by 0xbb/0xff and adds nothing, so a white channel of 255
        // becomes 187.
        dimFilter = new LightingColorFilter(0xffbbbbbb, 0);
    }

    public HoleCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        clearImage();

        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        // The 350 ms offset leaves a gap between the slide-out ending and the new card sliding in.
        slideInAnimation.setStartOffset(350);

        slideOutEndListener = new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation(slideInAnimation);
            }
        };

        slideInStartListener = new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showCard();
            }
        };

        slideOutHideListener = new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clearImage();
            }
        };

        slideInAnimation.setAnimationListener(slideInStartListener);
    }

    private void startFlip() {
        if (animationsEnabled) {
            // Built on the first flip rather than in the constructor because the pivot needs the
            // laid-out size. The center taken at that moment is reused on later flips.
            if (firstHalfFlip == null) {
                final float centerX = getWidth()  / 2.0f;
                final float centerY = getHeight() / 2.0f;

                // The face turns edge-on at -90 degrees, then the second half runs from 90 back to
                // 0, so the image swap in the listener happens while the card is edge-on.
                firstHalfFlip  = new FlipAnimation(0, -90, centerX, centerY);
                secondHalfFlip = new FlipAnimation(90, 0, centerX, centerY);

                firstHalfFlip.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showCard();
                        startAnimation(secondHalfFlip);
                    }
                });
            }

            startAnimation(firstHalfFlip);
        } else {
            showCard();
        }
    }

    private     Card card;
    private final Animation   slideOutAnimation;
    private final Animation   slideInAnimation;

    private final AnimationListener slideOutEndListener;
    private final AnimationListener slideInStartListener;
    private final AnimationListener slideOutHideListener;

    private void clearImage() {
        setImageResource(R.drawable.solid_transparent);
    }

    private void hideCard() {
        if (animationsEnabled) {
            // One slide-out animation is shared by hide and replace, so its duration and listener
            // are set on each use: 300 ms and clear for hiding, 500 ms and slide-in for replacing.
            slideOutAnimation.setDuration(300);
            slideOutAnimation.setAnimationListener(slideOutHideListener);
            startAnimation(slideOutAnimation);
        } else {
            clearImage();
        }
    }

    private void animateOutAndIn() {
        if (animationsEnabled) {
            slideOutAnimation.setDuration(500);
            slideOutAnimation.setAnimationListener(slideOutEndListener);

            startAnimation(slideOutAnimation);
        } else {
            showCard();
        }
    }

    private void showCard() {
        if (card == null || isInEditMode()) {
            setImageResource(R.drawable.card_back);
        } else {
            setImageBitmap(cardBitmaps[card.getSuit()][card.getRank()]);
        }

        setDimmed(false);
    }


    public void replaceCard(Card card) {
        this.card = card;
        animateOutAndIn();
        busy = false;
    }

    public void setCardImmediate(Card card) {
        this.card = card;
        showCard();
        busy = false;
    }

    public void removeCardAnimated() {
        this.card = null;
        hideCard();
        busy = false;
    }

    public void removeCardImmediate() {
        this.card = null;
        clearImage();
        busy = false;
    }

    public boolean isBusy() {
        return busy;
    }

    public void flipToCard(Card card) {
        if (!busy) {
            this.card = card;
            startFlip();
            busy = true;
        }
    }

    public void setDimmed(boolean dimmed) {
        setColorFilter(dimmed ? dimFilter : null);
    }
}
