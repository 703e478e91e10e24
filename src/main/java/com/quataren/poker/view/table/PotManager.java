package com.quataren.poker.view.table;

import android.view.View;

/**
 * Coordinates the table's pot views. The first entry is the main pot that shows running totals. At
 * payout, each pot view is loaded with one amount and animated towards its winner's seat.
 */
public class PotManager {
	
	private PotView[] mPotViews;
	private PotView mMainPot;

	public void init(PotView[] potViews, int width, int height, float density,
			int blindLevel) {
		mPotViews = potViews;

		// The pot layout's half-width is 67 dp, and the views get the screen centre offset by it
		// on each side. blindLevel * 2 is passed on as the big blind.
		int halfPotLayoutWidth = (int) (density * 67);
		int baseMoveRight = width / 2 + halfPotLayoutWidth;
		int baseMoveLeft = width / 2 - halfPotLayoutWidth;
		int baseMoveUp = height / 2;

		for (PotView potView : potViews) {
			potView.init(baseMoveRight, baseMoveLeft, baseMoveUp, density,
					blindLevel * 2);
		}
		
		mMainPot = mPotViews[0];
	}

	public void setPot(long potSize) {
		mMainPot.setPot(potSize);
	}

	public void reset() {
		mMainPot.setVisibility(View.INVISIBLE);
	}

	public void giveTo(int playerIndex) {
		mMainPot.giveTo(playerIndex);
	}

	public void giveTo(byte[] indices, long[] potPayout) {
		// Stops at the first zero payout, so later entries are never animated. indices and
		// potPayout are read in parallel.
		for (int i = 0; i < indices.length && potPayout[i] != 0; i++) {
			PotView potView = mPotViews[i];
			potView.setPot(potPayout[i]);
			potView.giveTo(indices[i]);
		}
	}
	
	public boolean hasPot() {
		return mMainPot.getVisibility() == View.VISIBLE;
	}
}
