package com.quataren.poker.view.table;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.quataren.poker.R;
import com.quataren.poker.server.game.card.Card;
import com.quataren.poker.view.anim.FlipAnimation;

/**
 * Hole card view that moves between transparent, face-down and face-up, through slide and flip
 * animations or instantly when sAnimate is false. appear slides any old image out and the new one
 * in, and the image is drawn when the slide-in starts. disappear slides out and then goes
 * transparent. show flips the card, swaps the image between the two halves of the flip and flips
 * back. mShown stops show from flipping the same card twice until appear or disappear resets it.
 */
public class HoleCard extends CardView {
	
	protected static boolean sAnimate = true;
	/**
	 * Scales the red, green and blue channels by 0xbb out of 0xff, about 73 percent, and adds
	 * nothing.
	 */
	private static final LightingColorFilter DIM_FILTER = new LightingColorFilter(0xffbbbbbb, 0);
	
	private boolean mShown;
	private FlipAnimation mRotation1;
	private FlipAnimation mRotation2;
	private Card mCard;
	
	private final Animation mSlideInAnim;
	private final Animation mSlideOutAnim;
	
	private final Animation.AnimationListener mSlideOutInListener;
	private final Animation.AnimationListener mSlideInListener;
	private final Animation.AnimationListener mSlideOutListener;

	public HoleCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setTransparent();

		mSlideOutAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_out_down);
		mSlideInAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_in_up);
		mSlideInAnim.setStartOffset(350);
		
		mSlideOutInListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				startAnimation(mSlideInAnim);
			}
		};
		
		// The image is swapped only as the slide-in begins, so the slide-out still shows the
		// previous card.
		mSlideInListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				updateCardImage();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		};
		
		mSlideOutListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setTransparent();	
			}
		};
		
		mSlideInAnim.setAnimationListener(mSlideInListener);
	}

	/**
	 * Ignored while already shown, so repeated showdown updates don't replay the flip.
	 */
	public void show(Card card) {
		if (!mShown) {
			mCard = card;
			rotate();
			mShown = true;
		}
	}

	/**
	 * A freshly dealt card counts as not shown, so a later show will flip it.
	 */
	public void appear(Card card) {
		mCard = card;
		slideOutIn();
		mShown = false;
	}

	public void appearNoAnim(Card card) {
		mCard = card;
		updateCardImage();
		mShown = false;
	}

	public void disappear() {
		mCard = null;
		slideOut();
		mShown = false;
	}

	public void disappearNoAnim() {
		mCard = null;
		setTransparent();
		mShown = false;
	}

	/**
	 * A null card means face down, and drawing any image also clears dimming.
	 */
	private void updateCardImage() {
		if (mCard == null) {
			setImageResource(R.drawable.card_back);
		} else {
			setImageBitmap(sCardBitmaps[mCard.getSuit()][mCard.getValue()]);
		}
		
		setDimmed(false);
	}

	public void setDimmed(final boolean dim) {
		setColorFilter(dim ? DIM_FILTER : null);
	}

	private void setTransparent() {
		setImageResource(R.drawable.trans);
	}

	private void rotate() {
		if (sAnimate) {
			if (mRotation1 == null) {
				// The pivot is taken from the view size at the first flip and is reused by both
				// cached animations.
				final float centerX = getWidth() / 2.0f;
				final float centerY = getHeight() / 2.0f;
				
				// The first animation is built with angles 0 to -90 and the second with 90 to 0;
				// the image is swapped between them.
				mRotation1 = new FlipAnimation(0, -90, centerX, centerY);
				mRotation2 = new FlipAnimation(90, 0, centerX, centerY);
				
				mRotation1.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						updateCardImage();
						startAnimation(mRotation2);	
					}
				});
			}
			
			startAnimation(mRotation1);
		} else {
			updateCardImage();
		}
	}

	/**
	 * slideOut and slideOutIn share mSlideOutAnim, so each sets its own duration and listener
	 * before starting: 300 ms ending transparent, or 500 ms chaining into the slide-in.
	 */
	private void slideOut() {
		if (sAnimate) {
			mSlideOutAnim.setDuration(300);
			mSlideOutAnim.setAnimationListener(mSlideOutListener);
			startAnimation(mSlideOutAnim);
		} else {
			setTransparent();
		}
	}

	private void slideOutIn() {
		if (sAnimate) {
			mSlideOutAnim.setDuration(500);
			mSlideOutAnim.setAnimationListener(mSlideOutInListener);
			startAnimation(mSlideOutAnim);
		} else {
			// Without animation, the new image is drawn at once.
			updateCardImage();
		}
	}
	
}
