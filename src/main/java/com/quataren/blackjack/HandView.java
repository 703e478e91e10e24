/*
 * A horizontally scrolling row of card views for one blackjack hand, with a running total label.
 * The content view's last child is not a card, so cards are inserted before it and every card
 * count subtracts one. addCard reuses views that clearHand put in recycledCards, updates the hard
 * and soft totals kept in ValueTotal and scrolls to the newest card. Dimming is applied as a
 * zero-length alpha animation held after it ends.
 */
package com.quataren.blackjack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.widget.table.HoleCard;

import java.util.LinkedList;
import java.util.List;

import com.quataren.poker.server.game.card.Card;

class HandView extends HorizontalScrollView {
	
	private ViewGroup contentView;
	
	private TextView countView;
	
	private LayoutInflater inflater;
	
	/**
	 * Views removed by clearHand wait here and are taken first by addCard, so they need not be
	 * inflated again.
	 */
	private final List<HoleCard> recycledCards = new LinkedList<HoleCard>();
	
	private ValueTotal total = new ValueTotal();
	
	private boolean dimmed;
	
	private boolean finished;
	
	private boolean hideWhenEmpty;
	
	public HandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initInflater();
	}
	
	private void initInflater() {
		inflater = LayoutInflater.from(getContext());
	}
	
	/**
	 * Picks the total to show. Example: Ace + 6 gives hard 7 and soft 17, displayed "7/17". Soft
	 * counts only the first ace as 11, so two aces give "2/12".
	 */
	private void updateCountText(Card addedCard) {
		int count;
		
		total.add(addedCard);
		
		// A hard 21 wins, then a soft 21; a soft total over 21 falls back to hard, and otherwise
		// soft is shown. Example: Ace, 6, 10 gives hard 17 and soft 27, so 17 is shown alone.
		if (total.hard == 21) {
			count = total.hard;
			
		} else if (total.soft == 21) {
			count = total.soft;
			
		} else if (total.soft > 21) {
			count = total.hard;
			
		} else {
			count = total.soft;
		}
		
		// a total of 21 is always shown on its own
		if (total.hard == count || count == 21) {
			countView.setText(String.valueOf(count));
			
		} else {
			countView.setText(String.format("%d/%d", total.hard, count));
		}
		
		countView.setVisibility(View.VISIBLE);
	}
	
	public void addCard(Card card) {
		final HoleCard cardView;
		
		if (!recycledCards.isEmpty()) {
			cardView = recycledCards.remove(0);
		} else {
			cardView = (HoleCard) inflater.inflate(R.layout.blackjack_card, this, false);
		}
		
		// Inserting at childCount - 1 keeps the non-card last child at the end.
		contentView.addView(cardView, contentView.getChildCount() - 1);
		cardView.setCardImmediate(card);
		
		updateCountText(card);
		
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		
		// Posted so the scroll runs after the new card is laid out, keeping the newest card in
		// view.
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}
	
	public void clearHand() {
		countView.setVisibility(View.INVISIBLE);
		total.clear();
		
		final int cardCount = contentView.getChildCount() - 1;
		for (int i = 0; i < cardCount; i++) {
			// Always takes child 0, since each removal shifts the rest down; the loop runs
			// cardCount times, so the last child stays.
			final HoleCard cardView = (HoleCard) contentView.getChildAt(0);
			cardView.removeCardImmediate();
			recycledCards.add(cardView);
			contentView.removeView(cardView);
		}
		clearAnimation();
		
		// A hand set to hide when empty goes GONE here and is made visible again by the next
		// addCard.
		if (hideWhenEmpty) {
			setVisibility(View.GONE);
		}
	}
	
	@Override
	public void clearAnimation() {
		super.clearAnimation();
		// Records dimmed as true whenever the animation is cleared, including from clearHand, so a
		// later refreshDimmed keeps the hand at full opacity.
		dimmed = true;
	}
	
	public int getCardCount() {
		return contentView.getChildCount() - 1;
	}
	
	// true restores full opacity, false fades the hand out
	public void setDimmed(boolean dimmed) {
		this.dimmed = dimmed;
		
		if (dimmed) {
			clearAnimation();
			
		} else {
			// Zero duration with fillAfter holds the view at 35% opacity until the animation is
			// cleared.
			final Animation anim = new AlphaAnimation(1, 0.35f);
			anim.setDuration(0);
			anim.setFillAfter(true);
			startAnimation(anim);
		}
	}
	
	public void enableHideWhenEmpty() {
		hideWhenEmpty = true;
	}
	
	public void markFinished() {
		finished = true;
	}
	
	/**
	 * Reapplies the stored flag, which redoes the fade when the flag is false.
	 */
	public void refreshDimmed() {
		setDimmed(dimmed);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		contentView = (ViewGroup) findViewById(R.id.content_view);
		countView = (TextView) findViewById(R.id.txt_count);
	}
	
	private static class ValueTotal {
		public int hard, soft;
		
		public void add(Card card) {
			// A null card leaves both totals unchanged.
			if (card == null) return;
			
			// Soft equals hard until an ace has been counted as 11.
			soft += cardValue(card, soft == hard);
			hard += cardValue(card, false);
		}
		
		public void clear() {
			hard = 0;
			soft = 0;
		}
		
		private static int cardValue(Card card, boolean soft) {
			// Rank plus two gives the pip value: 14 is the ace, and 11 to 13 count as 10.
			final int value = card.getRank() + 2;
			if (value == 14) {
				if (soft) {
					return 11;
				} else {
					return 1;
				}
				
			} else if (value > 10) {
				return 10;
			} else {
				return value;
			}
		}
	}
	
}
