/*
 * Bottom-anchored, undimmed picker for a bet, raise, buy-in or rebuy amount, edited by a minus
 * button, a plus button and a 0 to 100 slider that all keep mAmount within mMinAmount and
 * mMaxAmount. Callers must call set before show, because show does nothing until an action is
 * recorded; set also chooses the button step from the minimum and the range. Button taps go
 * through changeCurrent, long presses repeat it from a Handler runnable that speeds up, and slider
 * drags map progress linearly and then round. Confirm reports which 0 to the listener, which reads
 * the value through getAmount.
 */
package com.quataren.poker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

/**
 * Dialog for selecting a bet/raise.
 * 
 */
public class AmountDialog extends Dialog implements View.OnClickListener,
		View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {

	// Action IDs
	public static final int BET = 1;
	public static final int RAISE = 2;
	public static final int BUYIN = 3;
	public static final int REBUY = 4;
	
	private long mMinAmount;
	private long mMaxAmount;
	private long mAmount;
	private int mAction;

	private Button mConfirmButton;

	private AmountButton mDecButton;
	private AmountButton mIncButton;
	private DialogInterface.OnClickListener mListener;

	private TextView mAmountView;
	private TextView mTitleView;
	
	/**
	 * Amount per slider unit, one hundredth of the range; min 20 and max 220 give 2.0.
	 */
	private double mStep;

	// Used to speed up button pressing
	private long mLongpressDelay;
	/**
	 * Set by a long press and cleared by cancelIncrement or cancelDecrement; the repeat runnable
	 * keeps stepping while one is true.
	 */
	private boolean mIncrement;
	private boolean mDecrement;
	/**
	 * Starting delay in milliseconds between repeated steps of a long press.
	 */
	public static final int LONGPRESS_DELAY = 150;
	private final Handler mHandler;
	
	// First time the dialog is shown?
	boolean firstTimeShown = true;
	
	// Rounding settings
	private int mPressChangeInc;
	private int mPressChangeDec;
	private boolean mRoundFive;

	public AmountDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context, R.style.AmountDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_amount);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		lp.gravity = Gravity.BOTTOM;
		lp.width = LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);

		mTitleView = (TextView) findViewById(R.id.title);

		mAmountView = (TextView) findViewById(R.id.amount);
		// mMinAmount is still 0 here, so this shows 0 until set replaces it.
		mAmountView.setText(mMinAmount + "");

		mConfirmButton = (Button) findViewById(R.id.button_confirm);
		mConfirmButton.setOnClickListener(this);

		mListener = listener;

		mDecButton = (AmountButton) findViewById(R.id.button_decrement);
		mDecButton.setOnClickListener(this);
		mDecButton.setOnLongClickListener(this);
		mDecButton.setAmountDialog(this);

		mIncButton = (AmountButton) findViewById(R.id.button_increment);
		mIncButton.setOnClickListener(this);
		mIncButton.setOnLongClickListener(this);
		mIncButton.setAmountDialog(this);
		
		mSlider = (SeekBar) findViewById(R.id.amount_slider);
		mSlider.setOnSeekBarChangeListener(this);

		// Bound to the constructing thread's looper, so the repeat runnable runs on that thread.
		mHandler = new Handler();
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	public void set(int action, long minAmount, long maxAmount) {
		mAction = action;
		// Any action other than BET or RAISE is titled buy-in on the first call to set and rebuy
		// afterwards, whatever the action value.
		if(action == BET)
			mTitleView.setText("Bet:");
		else if(action == RAISE)
			mTitleView.setText("Raise to:");
		else if(firstTimeShown) 
			mTitleView.setText("Buy-in:");
		else
			mTitleView.setText("Rebuy:");
		
		mMinAmount = minAmount;
		mMaxAmount = maxAmount;
		mAmount = mMinAmount;
		
		long diff = maxAmount-minAmount;
		// When max equals min the step is 0; changeCurrent then divides 0 by 0.0, giving NaN,
		// which casts to progress 0.
		mStep = diff/100.0;
		
		// Step of the +/- buttons grows with the minimum amount and the range

		if(minAmount < 10L || diff < 15L) {
			mPressChangeInc = 1;
		}
		else if(minAmount < 40L || diff < 75L) {
			mPressChangeInc = 5;
		}
		else if(minAmount < 200L || diff < 150L) {
			mPressChangeInc = 10;
		}
		else if(minAmount < 400L) {
			mPressChangeInc = 25;
		}
		else if(minAmount < 1000L) {
			mPressChangeInc = 50;
		}
		else if(minAmount < 10000L) {
			mPressChangeInc = 100;
		}
		else {
			mPressChangeInc = 1000;
		}
		mPressChangeDec = -1*mPressChangeInc;
		
		// A step of 1 moves exactly; larger steps also snap the result to fives.
		mRoundFive = mPressChangeInc > 1;
		
		// Progress 0 matches mAmount being reset to the minimum.
		mSlider.setProgress(0);
		updateView();
		
		firstTimeShown = false;
	}

	private void updateView() {
		// Each button is disabled once the amount sits at its bound.
		mIncButton.setEnabled(mAmount != mMaxAmount);
		mDecButton.setEnabled(mAmount != mMinAmount);
		mAmountView.setText(QuatarenPoker.NR_FORMAT.format(mAmount));
	}

	protected void changeCurrent(int amount) {
		// With step 5 from 23, roundFive(28) gives 25, not 28.
		if(mRoundFive)
			mAmount = roundFive(mAmount+amount);
		else
			mAmount += amount;
		
		// Clamping after rounding keeps the amount inside the range even when rounding overshoots.
		if (mAmount > mMaxAmount) {
			mAmount = mMaxAmount;
		} else if (mAmount < mMinAmount) {
			mAmount = mMinAmount;
		}
		
		// Keeps the slider in step with the buttons; min 20, step 2.0 and amount 60 give progress
		// 20. This programmatic change arrives with fromUser false, so it does not feed back.
		mSlider.setProgress((int) ((mAmount-mMinAmount)/mStep));
		updateView();
	}

	protected void cancelIncrement() {
		mIncrement = false;
	}

	protected void cancelDecrement() {
		mDecrement = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_decrement:
			changeCurrent(mPressChangeDec);
			break;
		case R.id.button_increment:
			changeCurrent(mPressChangeInc);
			break;
		case R.id.button_confirm:
			// Confirm always reports which 0 before dismissing.
			mListener.onClick(this, 0);
			dismiss();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Each long press restarts the repeat loop at the full starting delay.
		mLongpressDelay = LONGPRESS_DELAY;
		if (R.id.button_decrement == v.getId()) {
			mDecrement = true;
			mHandler.post(mRunnable);
		} else {
			mIncrement = true;
			mHandler.post(mRunnable);
		}
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	private final Runnable mRunnable = new Runnable() {
		public void run() {
			// The delay shrinks by 5% each tick until it is 40 or below, for example 150, 142,
			// 134.
			if (mLongpressDelay > 40) {
				mLongpressDelay = (int) ((double) mLongpressDelay * 0.95);
			}
			if (mIncrement) {
				changeCurrent(mPressChangeInc);
				mHandler.postDelayed(this, mLongpressDelay);
			} else if (mDecrement) {
				changeCurrent(mPressChangeDec);
				mHandler.postDelayed(this, mLongpressDelay);
			} else {
				// With neither flag set the runnable does not repost, ending the loop and
				// releasing both buttons' pressed state.
				mIncButton.setPressed(false);
				mDecButton.setPressed(false);
			}
		}
	};

	/**
	 * Assigned in the constructor and moved by set and changeCurrent.
	 */
	private SeekBar mSlider;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are handled; progress set from code is ignored.
		if(fromUser) {
			switch(progress) {
			case 0:
				mAmount = mMinAmount;
				break;
			// Progress 99 also snaps to the maximum, so the top end is reachable despite rounding
			// down.
			case 99:
			case 100:
				mAmount = mMaxAmount;
				break;
			default:
				// Min 20, max 220, step 2.0 and progress 38 give 96, which round turns into 95.
				// The int casts truncate amounts beyond the int range.
				mAmount = (int)(mMinAmount + progress*mStep);
				mAmount = round((int)mAmount);
				if(mAmount > mMaxAmount)
					mAmount = mMaxAmount;
				else if(mAmount < mMinAmount)
					mAmount = mMinAmount;
			}
			updateView();
		}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * Override of keydown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a buy-in or rebuy dialog is reported to the listener
		if(keyCode == KeyEvent.KEYCODE_BACK && 
				(mAction == BUYIN || mAction == REBUY))
			mListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		// Back on a buy-in or rebuy first reports BUTTON_POSITIVE to the listener; the default
		// back handling then closes the dialog.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void show() {
		// Only show once an action has been set
		if(mAction > 0)
			super.show();
	}
	
	/**
	 * Rounds an amount up or down to a step that depends on its size.
	 */
	private static int round(int i) {
		// Below 100 this snaps down to a multiple of 5 (47 gives 45, 43 gives 40). Higher bands
		// round half up to 10, 100, 1000 or 10000, so 345 gives 350 and 4449 gives 4400.
		if(i<100) {
			// Round up or down with 5
			return i/10*10 + (i%10>=5 ? 5 : 0);
		}
		else if(i<1000) {
			// Round up or down with 10
			return i/10*10 + (i%10>=5 ? 10 : 0);
		}
		else if(i<10000) {
			// Round up or down with 100
			return i/100*100 + (i%100>=50 ? 100 : 0);
		}
		else if(i<1000000) {
			// Round up or down with 1000
			return i/1000*1000 + (i%1000>=500 ? 1000 : 0);
		}
		else {
			// Round up or down with 10000
			return i/10000*10000 + (i%10000>=5000 ? 10000 : 0);
		}
	}
	
	/**
	 * Rounds an amount down to a multiple of 5. Amounts below 15 are
	 * returned unchanged.
	 */
	private static long roundFive(long i) {
		// At 15 and above this snaps down to a multiple of 5: 28 gives 25 and 34 gives 30.
		return i<15 ? i : ((int)i)/10*10 + (i%10>=5 ? 5 : 0);
	}
	
	/**
	 * Returns the current amount set.
	 */
	public long getAmount() {
		// Still holds the last value after the dialog is dismissed.
		return mAmount;
	}
	
}
