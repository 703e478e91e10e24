package com.quataren.poker.view.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import animation.MoveAnimation;

/**
 * Chip stack and amount label for one pot, which animates towards a seat and then hides. init must
 * run before setPot or giveTo; it stores the offsets PotManager computed and the big blind used to
 * pick the chip image.
 */
public class PotView extends LinearLayout {
	
	private ImageView mChips;
	private TextView mPotSize;
	private int mBaseMoveRight;
	private int mBaseMoveLeft;
	private int mBaseMoveUp;
	private int mHalfPotLayoutWidth;
	private float mDensity;
	private Animation.AnimationListener mAnimListener;
	private int mBigBlind;

	public PotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(int baseMoveRight, int baseMoveLeft, int baseMoveUp, float density, int bigBlind) {
		mChips = (ImageView) findViewById(R.id.chips);
		mPotSize = (TextView) findViewById(R.id.pot_size);
		
		setVisibility(View.INVISIBLE);
		
		mHalfPotLayoutWidth = (int) (density * 67);
		mBaseMoveRight = baseMoveRight;
		mBaseMoveLeft = baseMoveLeft;
		mBaseMoveUp = baseMoveUp;
		mDensity = density;
		mBigBlind = bigBlind;
		
		// When the move ends, the view drops its animation and hides, ready for the next pot.
		mAnimListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				reset();
			}
		};
	}
	
	/**
	 * Below 10000 the shared number format is used. Above 999999 it shows millions with one
	 * truncated decimal, so 1234567 becomes 1.2M. Otherwise the thousands are truncated, so 45678
	 * becomes 45K.
	 */
	public void setPot(long potSize) {
		final String potStr = potSize + "";
		
		if (potSize < 10000) {
			mPotSize.setText(QuatarenPoker.NR_FORMAT.format(potSize));
		} else if (potSize > 999999) {
			mPotSize.setText(potStr.substring(0, potStr.length() - 6) + "."
					+ potStr.substring(potStr.length() - 6, potStr.length() - 5)
					+ "M");
		} else {
			mPotSize.setText(potStr.substring(0, potStr.length() - 3) + "K");
		}

		// The chip image grows with the pot measured in big blinds: under 5, under 10, under 20,
		// then the largest. With a big blind of 100, a 750 pot uses pot1.
		if (potSize < mBigBlind * 5) {
			mChips.setImageResource(R.drawable.pot0);
		} else if (potSize < mBigBlind * 10) {
			mChips.setImageResource(R.drawable.pot1);
		} else if (potSize < mBigBlind * 20) {
			mChips.setImageResource(R.drawable.pot2);
		} else {
			mChips.setImageResource(R.drawable.pot3);
		}

		setVisibility(View.VISIBLE);
	}

	public void reset() {
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Each seat gets its own offset, in pixels from the view's left edge, made from the stored
	 * screen offsets and dp margins scaled by density. Seat 0 and any index above 3 get no
	 * vertical offset.
	 */
	public void giveTo(int index) {
		int moveRight = 0;
		int moveUp = 0;
		
		switch (index) {
		case 0:
			moveRight = mBaseMoveLeft + getLeft() - (int) (mDensity * 65);
			moveRight *= -1;
			break;
		case 1:
			moveRight = mBaseMoveLeft + getLeft() - (int) (mDensity * 110);
			moveRight *= -1;
			moveUp = mBaseMoveUp - (int) (mDensity * 65);
			moveUp *= -1;
			break;
		case 2:
			moveRight = mHalfPotLayoutWidth - getLeft();
			moveUp = mBaseMoveUp - (int) (mDensity * 60);
			moveUp *= -1;
			break;
		case 3:
			moveRight = mBaseMoveRight - getLeft() - (int) (mDensity * 135);
			moveUp = mBaseMoveUp - (int) (mDensity * 65);
			moveUp *= -1;
			break;
		default:
			moveRight = mBaseMoveRight - getLeft() - (int) (mDensity * 80);
			break;
		}

		startAnimation(new MoveAnimation(moveRight, moveUp, mAnimListener));
	}
}
