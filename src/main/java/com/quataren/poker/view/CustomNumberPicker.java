/*
 * Compound widget for picking a whole number, made of a minus button, a numeric text field and a
 * plus button, laid out in the orientation from the layout attributes. The value field is
 * authoritative: button steps and setValue rewrite the text to match, and keys typed into the
 * field are parsed back into value. A tap steps once within minimum and maximum. A long press
 * keeps stepping through a chain of posted updaters until the finger lifts.
 */
package com.quataren.poker.view;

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

public class CustomNumberPicker extends LinearLayout
{
	Button increment;
	Button decrement;
	public EditText valueText;
	private int minimum = 0;
	private int maximum = 999;

	/**
	 * Starts at the minimum in effect at construction; later calls to setMinimum and setMaximum do
	 * not re-clamp it.
	 */
	public Integer value;

	private static final int BUTTON_WIDTH = 100;
	private static final int ELEMENT_WIDTH = 100;
	private static final int ELEMENT_HEIGHT = 100;
	/**
	 * Milliseconds between repeated steps, so a one-second hold gives about twenty steps.
	 */
	private static final long REPEAT_DELAY = 50;

	private Handler repeatUpdateHandler = new Handler();
	/**
	 * At most one of these flags is true, because each long-press listener clears the other before
	 * setting its own.
	 */
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;

	public CustomNumberPicker(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams valueTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		initDecrementButton(context);
		initValueEditText(context);
		initIncrementButton(context);

		// LinearLayout reads the orientation from the XML attributes in its constructor, so a
		// vertical layout puts plus on top.
		if (getOrientation() == VERTICAL)
		{
			addView(increment, buttonParams);
			addView(valueText, valueTextParams);
			addView(decrement, buttonParams);
		}
		else
		{
			addView(decrement, buttonParams);
			addView(valueText, valueTextParams);
			addView(increment, buttonParams);
		}

	}

	private void initIncrementButton(Context context)
	{
		increment = new Button(context);
		increment.setTextSize( 25 );
		increment.setText("+");
		increment.setGravity(Gravity.CENTER);
		increment.setMinimumWidth(BUTTON_WIDTH);

		increment.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CustomNumberPicker.this.increment();
			}
		});

		increment.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View arg0)
			{
				autoDecrement = false;
				autoIncrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				// Returning false leaves the long press unconsumed, so releasing the button also
				// delivers one ordinary click.
				return false;
			}
		});

		increment.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Lifting or cancelling the touch stops the repeat chain; returning false lets the
				// button still handle the event as a press.
				if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement)
				{
					autoIncrement = false;
				}
				return false;
			}
		});
	}

	private void initValueEditText(Context context)
	{
		value = new Integer(minimum);

		valueText = new EditText(context);
		valueText.setTextSize( 25 );
		valueText.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Parses the whole field on every key event; text that is not a number, such as an
				// empty field, keeps the previous value.
				int backupValue = CustomNumberPicker.this.value;
				try {
					CustomNumberPicker.this.value = Integer.parseInt(((EditText)v).getText().toString());
				} catch (NumberFormatException nfe) {
					CustomNumberPicker.this.value = backupValue;
				}
				return false;
			}
		});
		valueText.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Selecting everything on focus makes typed digits replace the number instead of
				// adding to it.
				if(hasFocus) {
					((EditText)v).selectAll();
				}
			}
		});
		valueText.setGravity(Gravity.CENTER);
		valueText.setText(value.toString());
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
		valueText.setMinimumWidth(ELEMENT_WIDTH);
	}

	private void initDecrementButton(Context context)
	{
		decrement = new Button(context);
		decrement .setTextSize( 25 );
		decrement.setText("-");
		decrement.setGravity(Gravity.CENTER);
		decrement.setMinimumWidth(BUTTON_WIDTH);

		decrement.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CustomNumberPicker.this.decrement();
			}
		});

		decrement.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View arg0)
			{
				autoIncrement = false;
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return false;
			}
		});

		decrement.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement)
				{
					autoDecrement = false;
				}
				return false;
			}
		});
	}

	public void increment()
	{
		// At the bound the call does nothing; with maximum 999, a value of 999 stays 999.
		if(value < maximum){
			value = value + 1;
			valueText.setText(value.toString());
		}
	}

	public void decrement()
	{
		if(value > minimum){
			value = value - 1;
			valueText.setText(value.toString());
		}
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		// Clamps first, so with bounds 0 to 999 a call with 1500 stores 999. A clamped value below
		// zero, which can only happen with a negative minimum, is dropped and the old value kept.
		if(value > maximum)
			value = maximum;
		if(value < minimum)
			value = minimum;
		
		if(value >= 0)
		{
			this.value = value;
			valueText.setText(this.value.toString());
		}
	}

	public void setMinimum(int minimum)
	{
		this.minimum = minimum;
	}

	public void setMaximum(int maximum)
	{
		this.maximum = maximum;
	}

	class RepetetiveUpdater implements Runnable
	{
		public void run()
		{
			// Each run steps once and schedules a fresh updater only while its flag is still set,
			// so clearing the flag ends the chain at the next run. At a bound the steps do
			// nothing, but the chain keeps running until release.
			if( autoIncrement )
			{
				increment();
				repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
			}
			else if( autoDecrement )
			{
				decrement();
				repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
			}
		}
	}
}
