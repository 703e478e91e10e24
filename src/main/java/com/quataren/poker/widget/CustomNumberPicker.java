/*
 * A numeric stepper built in code from a minus button, a number field and a plus button. The
 * current number lives in value and is mirrored as text in valueField. A tap steps by one within
 * minimum and maximum. A long press sets one of two held flags and starts a RepeatRunnable chain
 * on the view's Handler, which keeps stepping every 50 ms until an up or cancel touch clears the
 * flag.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CustomNumberPicker extends LinearLayout {

	Button decrementButton;

	Button incrementButton;

	public EditText valueField;

	/**
	 * Holds the current number. It starts at minimum, and increment, decrement and setValue keep
	 * it inside the bounds. The field's key listener, however, stores whatever integer parses.
	 */
	public Integer value;
	
	/**
	 * The bounds default to 0 and 999. setMinimum and setMaximum change them without re-clamping
	 * the current value.
	 */
	private int minimum = 0;
	private int maximum = 999;
	
	/**
	 * The no-argument Handler binds to the constructing thread's looper, so the repeat steps run
	 * on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * RepeatRunnable reads these flags. Each long-press handler clears the other flag before
	 * setting its own.
	 */
	private boolean incrementHeld = false;
	private boolean decrementHeld = false;

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Both parameter sets wrap content in both directions.
		LinearLayout.LayoutParams params_wrap = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams params_fill = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// createValueField also sets value from minimum, which is still its default 0 here because
		// setMinimum can only be called after construction.
		createDecrementButton(context);
		createValueField(context);
		createIncrementButton(context);
		
		// The LinearLayout constructor has already read the orientation attribute, so the XML
		// decides the order. In a vertical layout plus is on top; otherwise minus is on the left.
		if(getOrientation() == LinearLayout.VERTICAL) {
			addView(incrementButton, params_wrap);
			addView(valueField, params_fill);
			addView(decrementButton, params_wrap);
		} else {
			addView(decrementButton, params_wrap);
			addView(valueField, params_fill);
			addView(incrementButton, params_wrap);
		}

		// The field is turned off after setup, so the user changes the number with the buttons
		// rather than by typing.
		valueField.setEnabled(false);
		
		// keep the default text color although the field is disabled
		valueField.setTextColor(valueField.getTextColors().getDefaultColor());			
		
	}

	private void createDecrementButton(Context context) {
		decrementButton = new Button(context);
		decrementButton.setTextSize(25.0F);
		decrementButton.setText("-");
		decrementButton.setGravity(Gravity.CENTER);
		decrementButton.setMinimumWidth(100);

		decrementButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				decrement();
			}
		});
		
		// A long press switches repeating to decrement. The increment flag is cleared first
		// because RepeatRunnable checks increment before decrement, and a stale increment flag
		// would otherwise win.
		decrementButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setIncrementHeld(CustomNumberPicker.this, false);
				setDecrementHeld(CustomNumberPicker.this, true);
				getUiHandler(CustomNumberPicker.this).post(new RepeatRunnable());
				// Returning false leaves the press unconsumed, so the click listener still fires
				// on release and the long press ends with one extra step.
				return false;
			}
		});
		
		// Ends the hold on finger up or cancel. RepeatRunnable checks the flag before each step
		// and stops rescheduling once it is cleared. Returning false keeps the button's normal
		// touch handling.
		decrementButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (isDecrementHeld(CustomNumberPicker.this)) {
						setDecrementHeld(CustomNumberPicker.this, false);
					}
				}
				return false;
			}
		});

	}

	private void createIncrementButton(Context context) {
		incrementButton = new Button(context);
		incrementButton.setTextSize(25.0F);
		incrementButton.setText("+");
		incrementButton.setGravity(Gravity.CENTER);
		incrementButton.setMinimumWidth(100);

		incrementButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				increment();
			}
		});
		
		incrementButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Mirrors the decrement long press: the opposite flag is cleared, then this
				// direction's flag is set before the chain starts.
				setDecrementHeld(CustomNumberPicker.this, false);
				setIncrementHeld(CustomNumberPicker.this, true);
				getUiHandler(CustomNumberPicker.this).post(new RepeatRunnable());
				return false;
			}
		});
		
		// Clears the increment hold on up or cancel, which ends the RepeatRunnable chain at its
		// next run.
		incrementButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (isIncrementHeld(CustomNumberPicker.this)) {
						setIncrementHeld(CustomNumberPicker.this, false);
					}
				}
				return false;
			}
		});

	}

	private void createValueField(Context context) {
		// value is set before the text below is built from it.
		value = minimum;
		valueField = new EditText(context);
		valueField.setTextSize(25.0F);
		// Parses the field's text on every key event. Text that is not an integer, such as an
		// empty field, leaves the previous value in place.
		valueField.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Integer backup = value;
				try {
					String str = ((EditText) v).getText().toString();
					value = Integer.parseInt(str);

				} catch (NumberFormatException e) {
					value = backup;
				}
				// Returning false allows other listeners to react to the press.
				return false;
			}
		});
		
		valueField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Selecting all text on focus lets a new number replace the old one in one go.
				if (hasFocus) {
					((EditText)v).selectAll();
				}

			}
		});

		valueField.setGravity(Gravity.CENTER);
		
		valueField.setText(value.toString());
		valueField.setInputType(InputType.TYPE_CLASS_NUMBER);
		valueField.setMinimumWidth(100);
	}

	/**
	 * Stops at minimum. Holding minus at 0 leaves value at 0, while the repeat chain keeps
	 * rescheduling without change until release.
	 */
	public void decrement() {
		if (value <= minimum) {
			return;
		}
		value--;
		valueField.setText(value.toString());

	}

	/**
	 * Stops at maximum. With the default bounds, a held plus stalls at 999 until released.
	 */
	public void increment() {
		if (value >= maximum) {
			return;
		}
		value++;
		valueField.setText(value.toString());

	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Neither bound setter re-clamps value. For example, setMaximum(10) while value is 50 leaves
	 * 50 in place. increment then does nothing because 50 >= 10, but decrement still steps down.
	 */
	public void setMaximum(int max) {
		this.maximum = max;
	}

	public void setMinimum(int min) {
		this.minimum = min;
	}
	
	/**
	 * Clamps to maximum first, then to minimum, so minimum wins if the bounds cross. With 0 to
	 * 999, setValue(1500) stores 999 and setValue(-5) stores 0.
	 */
	public void setValue(int v) {
		if (v > maximum) {
			v = maximum;
		}
		if (v < minimum) {
			v = minimum;
		}
		// A clamped value below zero, which needs a negative minimum, is ignored and the old value
		// is kept.
		if (v >= 0) {
			value = v;
			valueField.setText(value.toString());
		}
		
	}
	
	/**
	 * Static accessors let the anonymous listeners and RepeatRunnable reach the held flags and the
	 * handler through an explicit instance.
	 */
	static boolean isDecrementHeld(CustomNumberPicker numberPicker) {
		return numberPicker.decrementHeld;
	}
	
	static boolean isIncrementHeld(CustomNumberPicker numberPicker) {
		return numberPicker.incrementHeld;
	}
	
	static Handler getUiHandler(CustomNumberPicker numberPicker) {
		return numberPicker.handler;
	}
	
	static void setDecrementHeld(CustomNumberPicker numberPicker, boolean decrementHeld) {
		numberPicker.decrementHeld = decrementHeld;
	}
	
	static void setIncrementHeld(CustomNumberPicker numberPicker, boolean incrementHeld) {
		numberPicker.incrementHeld = incrementHeld;
	}
	
	/**
	 * One step of the hold-to-repeat loop. Each run steps once in the held direction and posts a
	 * fresh runnable 50 ms later, so one second of holding gives roughly 20 steps. When neither
	 * flag is set it posts nothing, and the chain ends.
	 */
	class RepeatRunnable implements Runnable {
		
		@Override
		public void run() {
			if (isIncrementHeld(CustomNumberPicker.this)) {						
				increment();			
				getUiHandler(CustomNumberPicker.this).postDelayed(new RepeatRunnable(), 50);			
			} else if (isDecrementHeld(CustomNumberPicker.this)) {
				decrement();			
				getUiHandler(CustomNumberPicker.this).postDelayed(new RepeatRunnable(), 50);
			}
		}

	}
	
}
