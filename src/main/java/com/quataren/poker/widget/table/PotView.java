/*
 * Shows the pot amount and a pot image chosen by the pot's size relative to the big blind, and can
 * animate the pot toward a seat slot, after which it hides itself. Slot geometry lives in static
 * fields computed on demand from the display size, with the longer side treated as width. These
 * fields are shared by every instance and by PotViewHelper. The child views and the hide listener
 * are created on the first setPot call rather than at inflation, so setPot has to run before
 * animateToSlot.
 */
package com.quataren.poker.widget.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

import app.support.DeviceUtils;

import animation.MoveAnimation;

public class PotView extends LinearLayout {

	private ImageView potImage;
	private TextView  potText;

	private int bigBlind;

	/**
	 * Horizontal slot offsets measured from the screen centre; centerX == 0 marks the layout as
	 * not yet computed.
	 */
	protected static int seat0X;
	protected static int seat1X;
	protected static int seat2X;
	protected static int seat3X;
	protected static int seat4X;
	protected static int centerX;
	protected static int centerY;
	protected static int potTop;
	protected static int playerHeight;
	private boolean placedAbove;
	private boolean initialized;
	private Animation.AnimationListener hideListener;

	public PotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static void computeLayout(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int            w       = metrics.widthPixels;
		int            h       = metrics.heightPixels;
		// Swaps the sides so w is the longer one, e.g. a 1080x1920 display gives w 1920, h 1080,
		// centerX 960 and centerY 540.
		if (h > w) {
			int t = w;
			w = h;
			h = t;
		}

		Resources resources = context.getResources();
		boolean   tablet    = DeviceUtils.isTablet(resources.getDisplayMetrics());

		centerX = w / 2;
		centerY = h / 2;
		potTop = resources.getDimensionPixelOffset(R.dimen.pot_123_top);
		int playerW = resources.getDimensionPixelOffset(tablet ? R.dimen.player_widthNotLong : R.dimen.player_width);
		playerHeight = resources.getDimensionPixelOffset(R.dimen.player_height);

		// With playerW 160 on that display, seat0X = -960 + (160 - 10) = -810 and seat4X = 960 -
		// (160 - 80) = 880.
		seat0X = -centerX + (playerW - playerW / 16);
		seat1X = -w / 4;
		seat2X = playerW / 4;
		seat3X = w / 4 + playerW / 3;
		seat4X = centerX - (playerW - playerW / 2);
	}

	private void initViews() {
		potImage = (ImageView) findViewById(R.id.img_pot);
		potText  = (TextView)  findViewById(R.id.txt_pot);

		hideListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				PotView.this.clearAnimation();
				hide();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		initialized = true;
	}

	/**
	 * Returns an absolute point whose x is centerX minus the slot offset, e.g. seat0X -810 gives x
	 * 1770. Slots 0 and 4 leave y at 0, which the check below turns into centerY, and any slot
	 * other than 0 to 6 takes the default branch.
	 */
	protected static Point getSlotPoint(Context context, int slot) {
		if (centerX == 0 && context != null) {
			computeLayout(context);
		}
		int x;
		int y = 0;
		switch (slot) {
			case 0:
				x = seat0X;
				break;
			case 1:
				x = seat1X;
				y = potTop + playerHeight;
				break;
			case 2:
				x = seat2X;
				y = potTop + playerHeight - (int) (playerHeight * 0.1f);
				break;
			case 3:
				x = seat3X;
				y = potTop + playerHeight;
				break;
			case 4:
				x = seat4X;
				break;
			case 5:
				x = seat3X;
				y = centerY + playerHeight;
				break;
			case 6:
				x = seat2X - 20;
				y = centerY + playerHeight + (int) (playerHeight * 0.1f);
				break;
			default:
				x = seat1X + 20;
				y = centerY + playerHeight;
				break;
		}
		if (y == 0) {
			y = centerY;
		}
		return new Point(centerX - x, y);
	}

	public void animateToSlot(int slot) {
		if (centerX == 0) {
			computeLayout(getContext());
		}

		// The value held in top is the view's horizontal centre; cursorDiff shifts each slot
		// offset so it is measured from where the view sits rather than from the screen centre.
		int top        = getLeft() + getWidth() / 2;
		int cursorDiff = centerX - top;

		// Slots 1 to 3 move up to a y based on potTop, slots 5 to 7 move down by 1.1 player
		// heights, and slots 0 and 4 keep y 0, meaning no vertical movement.
		int x;
		int y = 0;
		switch (slot) {
			case 0:
				x = seat0X + cursorDiff;
				break;
			case 1:
				x = seat1X + cursorDiff;
				y = -centerY + potTop + playerHeight;
				break;
			case 2:
				x = seat2X + cursorDiff;
				y = -centerY + potTop + playerHeight - (int) (playerHeight * 0.12f);
				break;
			case 3:
				x = seat3X + cursorDiff;
				y = -centerY + potTop + playerHeight;
				break;
			case 4:
				x = seat4X + cursorDiff;
				break;
			case 5:
				x = seat3X + cursorDiff;
				y = (int) (playerHeight * 1.1f);
				break;
			case 6:
				x = seat2X + cursorDiff - 20;
				y = (int) (playerHeight * 1.1f);
				break;
			default:
				x = seat1X + cursorDiff + 20;
				y = (int) (playerHeight * 1.1f);
				break;
		}

		// When the pot sits above its anchor, the target is raised by the view's own height.
		if (placedAbove) {
			y -= getHeight();
		}

		// When the move ends, hideListener clears the animation and hides the view.
		startAnimation(new MoveAnimation(x, y, hideListener));
	}

	public void initPot(int bigBlind, boolean placedAbove) {
		this.bigBlind    = bigBlind;
		this.placedAbove = placedAbove;
		// The pot stays hidden until the next setPot.
		setVisibility(INVISIBLE);
	}

	public void hide() {
		setVisibility(INVISIBLE);
	}

	public void setBigBlind(int bigBlind) {
		this.bigBlind = bigBlind;
	}

	public void setPot(long pot) {
		if (!initialized) {
			initViews();
		}

		// Below 10000 the amount uses NR_FORMAT. From 10000 to 999999 the last three digits are
		// cut, e.g. 45678 shows 45k. Above that one decimal digit is kept, e.g. 1234567 shows
		// 1.2M. Digits are cut, not rounded.
		String potText = "" + pot;

		if (pot < 10000) {
			this.potText.setText(QuatarenPoker.NR_FORMAT.format(pot));
		} else if (pot > 999999) {
			this.potText.setText(potText.substring(0, potText.length() - 6)
					+ "." + potText.substring(potText.length() - 6, potText.length() - 5) + "M");
		} else {
			this.potText.setText(potText.substring(0, potText.length() - 3) + "k");
		}

		// Image thresholds scale with the big blind: with bigBlind 100, pots under 500 use pot0,
		// under 1000 pot1, under 2000 pot2 and all others pot3.
		int r = R.drawable.pot3;
		if (pot < bigBlind * 5) {
			r = R.drawable.pot0;
		} else if (pot < bigBlind * 10) {
			r = R.drawable.pot1;
		} else if (pot < bigBlind * 20) {
			r = R.drawable.pot2;
		}
		potImage.setImageResource(r);

		setVisibility(VISIBLE);
	}
}
