/*
 * Lets the user pick a bet, raise or buy-in amount between a minimum and a maximum, using a 0–100
 * slider, step buttons and press-and-hold auto-repeat, then reports the choice through
 * AmountListener. The view must be inflated before configure or adjustAmount runs, because
 * onFinishInflate looks up the child views they use. configure sets the range, the step size and
 * the starting amount. Slider moves, taps and repeater ticks all write the one shared amount field
 * and refresh the display, and AmountButton ends a hold by clearing the repeat flags.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

public class AmountChooser extends FrameLayout implements View.OnClickListener,
		View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {
	private TextView titleView;
	private TextView amountView;
	private SeekBar slider;
	private AmountButton incrementButton;
	private AmountButton decrementButton;

	private AmountListener listener;
	private boolean cancelButtonPressed;

	private int action;
	private int increment;
	private int decrement;
	private long amount;
	private long minAmount;
	private long maxAmount;
	private double sliderUnit;
	private boolean roundAmounts;
	private View confirmButton;

	public AmountChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmountChooser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Snaps a slider value to a step that grows with its size: below 100 it goes down to a
	 * multiple of 5 (47 becomes 45), below 1000 to the nearest 10 (347 becomes 350), below 10000
	 * to the nearest 100, below a million to the nearest 1000, and above that to the nearest
	 * 10000.
	 */
	private static int roundBet(int amount) {
		if (amount < 100) {
			amount = (amount / 10) * 10 + (amount % 10 < 5 ? 0 : 5);
		} else {
			if (amount < 1000) {
				amount = (amount / 10) * 10 + (amount % 10 >= 5 ? 10 : 0);
			} else if (amount < 10000) {
				amount = (amount / 100) * 100 + (amount % 100 >= 50 ? 100 : 0);
			} else if (amount < 1000000) {
				amount = (amount / 1000) * 1000 + (amount % 1000 >= 500 ? 1000 : 0);
			} else {
				amount = (amount / 10000) * 10000 + (amount % 10000 >= 5000 ? 10000 : 0);
			}
		}

		return amount;
	}

	/**
	 * From 15 up it rounds down to a multiple of 5, so 23 becomes 20 and 27 becomes 25; values
	 * below 15 are returned unchanged.
	 */
	private static long roundToFive(long amount) {
		if (amount < 15) return amount;
		return ((int) amount / 10) * 10 + (amount % 10 >= 5 ? 5 : 0);
	}

	private void updateDisplay() {
		incrementButton.setEnabled(amount != maxAmount);
		decrementButton.setEnabled(amount != minAmount);
		amountView.setText(QuatarenPoker.NR_FORMAT.format(amount));
	}

	public int getAction() {
		return action;
	}

	public long getAmount() {
		return amount;
	}

	public boolean getCancelButtonPressed() {
		return cancelButtonPressed;
	}

	public void hide() {
		setVisibility(INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_decrement) {
			adjustAmount(decrement);
		} else if (v.getId() == R.id.btn_increment) {
			adjustAmount(increment);
		} else if (v.getId() == R.id.btn_confirm) {
			listener.onConfirm(getAmount());
		} else if (v.getId() == R.id.btn_cancel) {
			cancelButtonPressed = true;
			listener.onCancel();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.txt_title);
		amountView = (TextView) findViewById(R.id.txt_amount);
		amountView.setText(minAmount + "");
		confirmButton = findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		decrementButton = (AmountButton) findViewById(R.id.btn_decrement);
		decrementButton.setOnClickListener(this);
		decrementButton.setOnLongClickListener(this);
		decrementButton.setAmountDialog(this);
		incrementButton = (AmountButton) findViewById(R.id.btn_increment);
		incrementButton.setOnClickListener(this);
		incrementButton.setOnLongClickListener(this);
		incrementButton.setAmountDialog(this);
		slider = (SeekBar) findViewById(R.id.amount_slider);
		slider.setOnSeekBarChangeListener(this);
	}

	/**
	 * Used by both taps and repeater ticks; when rounding is on, the step is added first and the
	 * sum is rounded, so 23 plus a step of 5 gives 28, then 25; the result is then clamped to the
	 * range.
	 */
	protected void adjustAmount(int delta) {
		if (roundAmounts) {
			amount = roundToFive(amount + delta);
		} else {
			amount += delta;
		}
		if (amount > maxAmount) {
			amount = maxAmount;
		} else if (amount < minAmount) {
			amount = minAmount;
		}

		// Moves the slider to match: with min 100 and max 1100 the unit is 10, so 350 gives
		// progress 25; if min equals max, the division gives NaN and the int cast yields 0.
		int prog = (int) ((amount - minAmount) / sliderUnit);
		slider.setProgress(prog);
		updateDisplay();
	}

	@Override
	public boolean onLongClick(View v) {

		repeatInterval = 150;
		if (R.id.btn_decrement == v.getId()) {
			decrementing = true;
			handler.post(repeater);
		} else {
			incrementing = true;
			handler.post(repeater);
		}
		// Returning true consumes the long press, so the release does not also fire onClick.
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls from adjustAmount and configure must not overwrite the
		// amount they just set.
		if (!fromUser) return;
		if (progress == 0) {
			amount = minAmount;
		} else if (progress == 99 || progress == 100) {
			amount = maxAmount;
		} else {
			// Linear in between, then rounded and clamped: with min 20 and max 2020 the unit is
			// 20, so progress 61 gives 1240, which roundBet turns into 1200.
			amount = (int) (minAmount + sliderUnit * progress);
			amount = roundBet((int) amount);
			if (amount > maxAmount) {
				amount = maxAmount;
			} else if (amount < minAmount) {
				amount = minAmount;
			}
		}
		updateDisplay();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	public void configure(int action, long min, long max, long defaultAmount) {
		cancelButtonPressed = false;
		this.action = action;

		// 1 = bet, 2 = raise, 5 = buy-in
		if (action == 1) {
			titleView.setText(R.string.amount_dialog_title_bet);
		} else if (action == 2) {
			titleView.setText(R.string.amount_dialog_title_raise);
		} else if (firstSetup || action == 5) {
			titleView.setText(R.string.amount_dialog_title_buyin);
		} else {
			titleView.setText(R.string.amount_dialog_title_rebuy);
		}

		minAmount = min;
		maxAmount = max;
		this.amount = minAmount;

		long range = max - min;
		sliderUnit = range / 100.0;

		// Step size grows with the minimum unless the range is small: min 250 with a range of 1000
		// fails every earlier test and gets 25, while min 250 with a range of 60 gets 5.
		if (min < 10 || range < 15) {
			increment = 1;
		} else if (min < 40 || range < 75) {
			increment = 5;
		} else if (min < 200 || range < 150) {
			increment = 10;
		} else if (min < 400) {
			increment = 25;
		} else if (min < 1000) {
			increment = 50;
		} else if (min < 10000) {
			increment = 100;
		} else {
			increment = 1000;
		}
		decrement = -increment;
		roundAmounts = increment > 1;

		// A nonzero default is used as given, without clamping or rounding, and the slider is
		// placed from it; 0 starts at the minimum.
		if (defaultAmount != 0) {
			this.amount = defaultAmount;
			slider.setProgress((int) ((defaultAmount - minAmount) / sliderUnit));
		} else {
			slider.setProgress(0);
		}

		updateDisplay();
		firstSetup = false;
	}

	/**
	 * Sets up the amount chooser for the given action and limits.
	 * 
	 * @param action The action you want to perform
	 * @param minAmount The lowest possible amount
	 * @param maxAmount The highest possible amount
	 */
	public void show(int action, long minAmount, long maxAmount) {
		configure(action, minAmount, maxAmount, 0);
	}

	public void setListener(AmountListener listener) {
		this.listener = listener;
	}

	public interface AmountListener {
		void onConfirm(long amount);
		void onCancel();
	}

	boolean firstSetup = true;

	/**
	 * Tells the chooser when a hold ends: a touch or trackball UP or CANCEL, or release of Enter
	 * or the D-pad centre key. setAmountDialog must run before any release arrives.
	 */
	public static final class AmountButton extends ButtonImageView {
		private AmountChooser amountChooser;

		public AmountButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		private void releaseHold() {
			if (R.id.btn_decrement == getId()) {
				amountChooser.stopDecrement();
			} else {
				amountChooser.stopIncrement();
			}
		}

		private void handleTouchRelease(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_CANCEL
					|| ev.getAction() == MotionEvent.ACTION_UP) {
				releaseHold();
			}
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
				releaseHold();
			}
			return super.onKeyUp(keyCode, event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			handleTouchRelease(event);
			return super.onTouchEvent(event);
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			handleTouchRelease(event);
			return super.onTrackballEvent(event);
		}

		public void setAmountDialog(AmountChooser amountChooser) {
			this.amountChooser = amountChooser;
		}
	}

	private boolean decrementing;
	private boolean incrementing;
	private long repeatInterval;

	private final Handler handler = new Handler();

	private final Runnable repeater = new Runnable() {
		@Override
		public void run() {
			// Each tick shortens the delay by 5 percent, truncated, while it is above 40 ms: 150,
			// 142, 134 and so on.
			if (repeatInterval > 40) {
				repeatInterval *= 0.95;
			}
			// Incrementing wins if both flags are set; each tick posts the next one for as long as
			// its flag stays set.
			if (incrementing) {
				adjustAmount(increment);
				handler.postDelayed(this, repeatInterval);
			} else if (decrementing) {
				adjustAmount(decrement);
				handler.postDelayed(this, repeatInterval);
			} else {
				// The tick already posted when a hold ends lands here: it changes no amount,
				// clears the pressed look and does not post again, which ends the loop.
				incrementButton.setPressed(false);
				decrementButton.setPressed(false);
			}
		}
	};

	protected void stopDecrement() {
		decrementing = false;
	}

	protected void stopIncrement() {
		incrementing = false;
	}
}
