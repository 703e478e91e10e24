package com.quataren.poker.view.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quataren.poker.server.game.card.Card;
import com.quataren.poker.util.AudioPlayer;

/**
 * Board card view that starts hidden and shows the shared bitmap for its Card, either at once or
 * after a delay with a sound.
 */
public class CommunityCard extends CardView {

	private Card mCard;
	private static AudioPlayer sAudioPlayer;

	public CommunityCard(Context context, AttributeSet attrs) {
		super (context, attrs);
		
		if (sAudioPlayer == null) {
			sAudioPlayer = AudioPlayer.getInstance(context);
		}
	 
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Run by the delayed setCard; it draws the card and then calls play(7).
	 */
	private Runnable mUpdateCardTask = new Runnable() {
		@Override
		public void run() {
			updateCardImage();
			sAudioPlayer.play(7);
		}
	};

	public void setCard(Card card) {
		mCard = card;
		// Cancelling the pending task keeps an earlier delayed call from overwriting this card.
		removeCallbacks(mUpdateCardTask);
		updateCardImage();
	}
	
	public void setCard(Card card, int delay) {
		mCard = card;
		
		removeCallbacks(mUpdateCardTask);
		// The delay is 500 ms per step plus 500 ms, so a delay of 2 shows the card after 1500 ms.
		postDelayed(mUpdateCardTask, delay*500 + 500);
	}
	
	private void updateCardImage() {
		if (mCard == null) {
			setVisibility(View.INVISIBLE);
		} else {
			setImageBitmap(sCardBitmaps[mCard.getSuit()][mCard.getValue()]);
			setVisibility(View.VISIBLE);
			invalidate();
		}
	}
	
}
