/*
 * Hosts the slot machine view in a fullscreen dialog and passes the table's game events to it. The
 * constructor inflates the layout inside a frame that dismisses on unhandled touches. It wires the
 * listener into the machine, then either applies the pay table cached in a static field or asks
 * the listener for one. handleEvent dispatches on event type: pay tables are applied and cached,
 * spin results become a grid on the board, and error or low-chips events clear the board and show
 * alerts. Those alerts report button choices back to the listener through the main-thread handler.
 */
package com.quataren.slot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quataren.poker.R;
import com.quataren.poker.app.BaseActivity;

import java.util.ArrayList;

import app.slot.SlotGrid;
import app.slot.SlotSymbol;

import app.support.AnalyticsEvent;
import app.support.NumberFormatter;

import app.protocol.ByteStream;
import app.protocol.GameEvent;
import app.protocol.LowChipsEvent;
import app.protocol.PayTable;
import app.protocol.SlotEvent;

/**
 * Slot machine dialog.
 */
public class SlotDialog extends Dialog
{
	/**
	 * The last received pay table, reused by new dialogs.
	 */
	private static PayTable lastPayouts;

	private SlotMachine.SlotListener listener;

	private SlotMachine slotMachine;

	private Handler handler;

	public SlotDialog(Context context, SlotMachine.SlotListener listener)
	{
		super(context, R.style.Dialog_Slot);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The listener is rejected here, before the constructor uses it, so later callbacks never
		// need a null check.
		if (listener == null)
		{
			throw new NullPointerException("SlotMachineListener is null");
		}

		this.listener = listener;
		// Listener callbacks are posted to this main-looper handler, so they run after the alert's
		// click handling has returned.
		handler = new Handler(Looper.getMainLooper());

		OutsideTouchFrame frame = new OutsideTouchFrame(getContext());
		LayoutInflater.from(getContext()).inflate(R.layout.dialog_slot, frame, true);
		setContentView(frame);

		slotMachine = (SlotMachine) findViewById(R.id.slot_machine);
		slotMachine.setListener(listener);

		// The static cache is shared by every dialog. Until a pay table arrives, onReady asks the
		// listener for one, and it comes back through handleEvent type 3.
		if (lastPayouts == null)
		{
			// no pay table received yet
			listener.onReady();
		}
		else
		{
			// set the last used pay table, if available
			slotMachine.setPayouts(lastPayouts);
		}

		// Analytics are tracked only when the dialog is hosted by a BaseActivity.
		if (context instanceof BaseActivity)
		{
			((BaseActivity) context).crossPromo.trackEvent(AnalyticsEvent.slots_screen_shown.getValue());
		}
		// The volume keys adjust the music stream while the dialog has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Clears the board and shows a not enough chips to play dialog for the matching code.
	 */
	private void showNotEnoughChips(int code)
	{
		// The board is cleared for every error code, but the alert is shown only for code 27.
		slotMachine.clearBoard();

		// 27 is the not enough chips code
		if (code == 27)
		{
			// The message shows the total bet, which is lines times bet per line; for example, 20
			// lines at 50 each shows 1000.
			AlertDialog alert = new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_title_not_enough_chips)
					.setMessage(getContext().getString(R.string.dialog_message_not_enough_chips_slot_format,
							NumberFormatter.getInstance().formatAmount(slotMachine.getTotalBet(), 1)))
					.setNegativeButton(R.string.dialog_btn_cancel, null)
					.setPositiveButton(R.string.dialog_btn_get_chips, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							handler.post(new Runnable() {

								@Override
								public void run()
								{
									listener.onBuyChips();
								}
							});
						}
					}).create();
			showDialogSafely(alert);
		}
	}

	private void showLowChips(final LowChipsEvent lowChips)
	{
		// One listener serves both buttons and branches on which. Yes resumes as a free spin; any
		// other button resets the board and reports the refill.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == AlertDialog.BUTTON_POSITIVE)
				{
					slotMachine.startFreeSpin();
				}
				else
				{
					slotMachine.resetBoard();
					handler.post(new Runnable() {

						@Override
						public void run()
						{
							// The local click listener shadows the field, so the dialog's listener
							// is reached through the outer instance.
							SlotDialog.this.listener.onLowChipsConfirmed(lowChips.getRefill());
						}
					});
				}
			}
		};

		AlertDialog alert = new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_title_low_chips_slot)
				.setMessage(
						getContext().getString(
								R.string.dialog_message_low_chips_slot_format,
								NumberFormatter.getInstance().formatAmount(lowChips.getChips(), 1),
								NumberFormatter.getInstance().formatAmount(lowChips.getRefill(), 1))).setNegativeButton(
						R.string.dialog_btn_no, listener).setPositiveButton(R.string.dialog_btn_yes, listener).create();
		showDialogSafely(alert);
	}

	/**
	 * Dismisses the dialog only if the slots machine board is idle.
	 */
	public void dismissIfIdle()
	{
		// A spin in progress keeps the dialog open, so its result and payout callback are not cut
		// short.
		if (!slotMachine.isBoardBusy())
		{
			dismiss();
		}
	}

	/**
	 * Called by the table to let the dialog handle a game event.
	 */
	public void handleEvent(GameEvent event)
	{
		// 1: spin result, 2: slot error code, 3: pay table, 4: low chips
		switch (event.getEventType())
		{
			// Each cast relies on the event type matching its subclass; a mismatch throws
			// ClassCastException.
			case 4:
				showLowChips((LowChipsEvent) event);
				break;
			case 3:
				PayTable payouts = (PayTable) event;
				slotMachine.setPayouts(payouts);
				// Cached so later dialogs start with this table; setPayouts ignores repeats on the
				// same machine.
				lastPayouts = payouts;
				break;
			case 2:
				showNotEnoughChips(((SlotEvent) event).getCode());
				break;
			case 1:
				ByteStream result = (ByteStream) event;
				ArrayList<SlotSymbol> symbols = SlotSymbol.getSymbols(getContext());
				SlotGrid slotGrid = new SlotGrid(result, symbols);
				// setResult stores the grid as pending, so finishSpin can later sum its line
				// payouts.
				slotMachine.setResult(slotGrid);
				break;
		}
	}

	public void showDialogSafely(Dialog dialog)
	{
		try
		{
			dialog.show();
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Shows the saved spin result on the board.
	 */
	public void refreshResult()
	{
		slotMachine.loadSavedResult();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Bet and lines settings are reloaded from preferences each time the dialog starts.
		slotMachine.refreshDisplay();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Dismisses the dialog on touches that the content doesn't handle.
	 */
	private final class OutsideTouchFrame extends FrameLayout
	{
		public OutsideTouchFrame(Context context)
		{
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// A touch that reaches the frame and is not handled by the frame itself dismisses the
			// dialog.
			if (!super.onTouchEvent(event))
			{
				dismiss();
				return false;
			}

			return true;
		}
	}
}
