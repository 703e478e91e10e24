/*
 * Hosts the blackjack table in a fullscreen dialog and relays server events to it. Page updates
 * record the locked-table text and mark that state has arrived. Round results are totalled into a
 * net chip change for the listener and then handed to the Blackjack view. Errors become alert
 * dialogs or a state refresh through PokerService. onStart clears the hands and asks for either
 * the page or a refresh, depending on whether a page update was seen. Touches not consumed by the
 * table's views, and the back key when no info panel is open, close the dialog.
 */
package com.quataren.blackjack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quataren.poker.R;
import com.quataren.poker.service.PokerService;

import app.protocol.ErrorMessage;
import app.protocol.BlackjackResult;
import app.protocol.PageRequest;
import app.protocol.GameEvent;

import app.support.NumberFormatter;

public class BlackjackDialog extends Dialog {
	
	static final String TAG = "a";
	
	private Blackjack blackjack;
	
	private Blackjack.Listener listener;
	
	private String lockedMessage;
	
	private Handler mainHandler;
	
	private boolean stateReceived;
	
	/**
	 * The listener is passed to the Blackjack view and is also called for chip changes and when
	 * the player chooses to get chips; a null listener throws before any layout is built.
	 */
	public BlackjackDialog(Context context, Blackjack.Listener listener) {
		super(context, R.style.Dialog_Blackjack);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (listener == null) {
			throw new NullPointerException("BlackjackListener is null");
		}
		this.listener = listener;
		
		mainHandler = new Handler(Looper.getMainLooper());
		
		final FrameLayout frame = new TouchDismissLayout(getContext());
		// The layout is inflated into the touch-dismissing frame, and the findViewById call below
		// works only after setContentView attaches it.
		LayoutInflater.from(getContext()).inflate(R.layout.dialog_blackjack, frame, true);
		setContentView(frame);
		
		blackjack = (Blackjack) findViewById(R.id.blackjack);
		blackjack.setListener(listener);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Error 4 and any unlisted code both request a refresh, but only errors 4 and 10 show an
	 * alert, through showDialogSafely.
	 */
	private void showErrorDialog(ErrorMessage message) {
		int error = message.getError();
		
		Log.d(TAG, "onErrorMessage, error="+error);
		
		if (error == 4) { // not enough chips
			// The state is asked for again, so the bet panel is back behind the alert.
			PokerService.getInstance().sendBlackjackRefresh();
			showDialogSafely(
				new AlertDialog.Builder(getContext())
					.setTitle(R.string.dialog_title_not_enough_chips)
					.setMessage(getContext().getString(R.string.dialog_message_not_enough_chips_blackjack_format, NumberFormatter.getInstance().format(blackjack.getBet(), 1)))
					.setNegativeButton(R.string.dialog_btn_cancel, null)
					.setPositiveButton(R.string.dialog_btn_get_chips, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Posted to the main looper so onClose runs after the alert's click
							// handling finishes.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onClose();
								}
							});
						}
					})
					.create());
			
		} else if (error == 10) { // blackjack locked
			// Uses the message from the latest page update for page 2, falling back to the
			// built-in text when none was received or it was null.
			String text = lockedMessage;
			if (text == null) {
				text = getContext().getString(R.string.dialog_message_blackjack_locked);
			}
			
			showDialogSafely(
				new AlertDialog.Builder(getContext())
					.setTitle(R.string.dialog_title_blackjack_locked)
					.setMessage(text)
					.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BlackjackDialog.this.dismiss();
						}
					})
					.setPositiveButton(R.string.dialog_btn_get_chips, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onClose();
								}
							});
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							BlackjackDialog.this.dismiss();
						}
					})
					.create());
			
		} else {
			PokerService.getInstance().sendBlackjackRefresh();
		}
	}
	
	public void onServerMessage(GameEvent message) {
		switch (message.getEventType()) {
		case 8: // page update
			PageRequest page = (PageRequest) message;
			if (page.getPage() == 2) {
				stateReceived = true;
				lockedMessage = page.getMessage();
				
				if (page.isRefreshNeeded()) {
					PokerService.getInstance().sendBlackjackRefresh();
				}
			}
			break;
			
		case 5: // blackjack result
			BlackjackResult result = (BlackjackResult) message;
			// Only a finished round that is not marked restored adjusts chips; a restored result
			// only updates the table.
			if (result.isRoundOver() && !result.isRestored()) {
				long netWinnings = 0;
				for (BlackjackResult.HandResult hand : result.getHands()) {
					final byte state = hand.getResult();
					// Example: hands won, lost and won with blackjack on bets of 10, 10 and 15
					// give 10 - 10 + 22 = 22, because the compound assignment truncates 22.5 to a
					// long; push and unfinished hands add nothing.
					long winnings = hand.getBet();
					if (state == 3) { // won
						netWinnings += winnings;
						
					} else if (state == 4) { // won with blackjack, pays 3:2
						netWinnings += winnings * 1.5;
						
					} else if (state == 1) { // lost
						netWinnings -= winnings;
					}
				}
				
				// Only a positive net marks the table's result as pending, while the listener gets
				// every net, including zero or negative.
				if (netWinnings > 0) {
					blackjack.markResultPending();
				}
				
				listener.onBetChanged(netWinnings);
			}
			// Runs for every result, whether the round is over or not.
			blackjack.onRoundState(result);
			break;
			
		case 7: // error
			showErrorDialog((ErrorMessage) message);
			// Other event types match no case and are ignored.
			return;
			
		}
	}
	
	public void showDialogSafely(Dialog dialog) {
		try {
			// Any Throwable from show() is caught and ignored, so a failed alert does not
			// propagate to the caller.
			dialog.show();
		} catch (Throwable t) { }
	}
	
	@Override
	public void onBackPressed() {
		if (blackjack.isInfoShowing()) {
			blackjack.hideInfo();
			return;
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "blackjack onStart, requesting state");
		blackjack.resetHands();
		// stateReceived is set only by a page update for page 2, so the first start asks for the
		// page and later starts ask for a refresh.
		if (!stateReceived) {
			PokerService.getInstance().sendPageRequest();
		} else {
			PokerService.getInstance().sendBlackjackRefresh();
		}
	}
	
	/**
	 * Android calls a parent's onTouchEvent only for touches its children did not consume, so a
	 * touch on the background that the frame itself does not handle dismisses the dialog and is
	 * reported as unhandled.
	 */
	private final class TouchDismissLayout extends FrameLayout {
		public TouchDismissLayout(Context context) {
			super(context);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (!super.onTouchEvent(e)) {
				dismiss();
				
				return false;
				
			} else {
				return true;
			}
		}
	}
	
}
