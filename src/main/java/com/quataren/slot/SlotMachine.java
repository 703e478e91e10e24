package com.quataren.slot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.poker.R;

import app.slot.BetSelector;
import app.slot.LinesSettings;
import app.slot.SlotGrid;
import app.slot.SlotLayout;
import app.slot.SpinFactory;

import java.util.ArrayList;

import app.protocol.ByteStream;
import app.protocol.PayTable;

import app.support.Haptics;
import app.support.NumberFormatter;

/**
 * The slot machine view, containing the board, the lines, the pay table, the current bet and win amount.
 */
public final class SlotMachine extends LinearLayout implements View.OnClickListener
{
	/**
	 * Interface to be notified about spin requests.
	 */
	public interface SlotListener
	{

		/**
		 * Returns whether the listener is ready for another spin to be requested.
		 * 
		 * @return Whether spin is possible.
		 */
		boolean canSpin();

		/**
		 * Notifies that the user chose to buy more chips.
		 */
		void onBuyChips();

		/**
		 * Notifies that the user declined the low chips dialog.
		 * 
		 * @param refill
		 *            The refill amount offered in the dialog.
		 */
		void onLowChipsConfirmed(long refill);

		/**
		 * Notifies that the pay table is needed but hasn't been received yet.
		 */
		void onReady();

		/**
		 * Notifies that a spin has been finished.
		 */
		void onSpinFinished(int amount, long chips);

		/**
		 * Notifies that a spin has been requested.
		 * 
		 * @param freeSpin
		 *            True if a free spin is being used (resumed).
		 */
		void onSpinRequested(int bet, byte lines, boolean freeSpin);
	}

	/**
	 * Number formatter to use regardless of currently used locale.
	 */
	private NumberFormatter formatter = NumberFormatter.getInstance();

	/**
	 * Whether the pay table has been set.
	 */
	private boolean payoutsSet;

	public SlotMachine(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Raises the current bet.
	 */
	private void raiseBet()
	{
		bet.nextBet();
		updateBetText();
	}

	/**
	 * Displays the next available line selection count and starts a timer to reset it.
	 */
	private void changeLines()
	{
		// Bumped before the snapshot below, so each tap gets its own generation and cancels the
		// reset timers posted by earlier taps.
		lineChanges++;

		// advance the line count only while the line count highlight is already shown
		if (lines.getHighlightState() == 2)
		{
			lines.advanceLines();
			updateLinesText();
		}

		lines.setHighlight(2);

		// Snapshot both counters for the delayed reset. Any spin or line tap in the next 3 seconds
		// changes them, so an older timer does nothing. For example, after two taps the first
		// timer sees lineChanges 2 instead of 1 and keeps the highlight.
		final int spinsAtStart = spins;
		final int changesAtStart = lineChanges;

		// reset the highlighted lines in 3 seconds, if no spin is requested and no line change is made
		postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if (spins == spinsAtStart && lineChanges == changesAtStart)
				{
					lines.setHighlight(0);
					linesView.invalidate();
				}
			}
		}, 3000);

		// invalidate the lines view for the highlight change
		linesView.invalidate();
	}

	private void initViews()
	{
		SlotLayout.getInstance().init(getContext());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		// Main-looper handler, so every listener callback runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());

		lines = new LinesSettings(prefs);
		bet = new BetSelector(prefs);

		linesView = (LinesView) findViewById(R.id.slot_lines);
		linesView.setLines(lines);

		board = (Board) findViewById(R.id.slot_board);
		board.attach(this);

		bottomDefault = findViewById(R.id.bottom_default);
		bottomPayouts = findViewById(R.id.bottom_payouts);

		betText = (TextView) bottomDefault.findViewById(R.id.txt_bet);
		linesText = (TextView) bottomDefault.findViewById(R.id.txt_lines);
		totalBetText = (TextView) bottomDefault.findViewById(R.id.txt_total_bet);
		wonText = (TextView) bottomDefault.findViewById(R.id.txt_won);
		spinButton = (TextView) bottomDefault.findViewById(R.id.btn_spin);
		soundButton = (ImageView) bottomDefault.findViewById(R.id.btn_sound);

		View payTableButton = bottomDefault.findViewById(R.id.btn_pay_table);

		// Labels longer than 5 characters get 15% smaller text and half the horizontal padding.
		// The vertical padding is set to 0.
		if (spinButton.getText().length() > 5)
		{
			// resize the text to fit in the button
			spinButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, spinButton.getTextSize() * 0.85f);

			// reduce the horizontal padding a bit
			spinButton.setPadding(spinButton.getPaddingLeft() / 2, 0, spinButton.getPaddingRight() / 2, 0);
		}

		betText.setOnClickListener(this);
		linesText.setOnClickListener(this);
		spinButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		payTableButton.setOnClickListener(this);
		bottomPayouts.findViewById(R.id.btn_close_payouts).setOnClickListener(this);

		payTable = (PayTableView) findViewById(R.id.pay_table_view);

		// Must stay after the settings and text views are created, since it reads the settings and
		// writes to those views.
		refreshDisplay();
		setWon(0);
	}

	/**
	 * Hides the pay table and shows the slot machine.
	 */
	private void hidePayTable()
	{
		setPayTableViewVisible(false);
	}

	/**
	 * Shows the pay table and hides the slot machine.
	 */
	private void showPayTable()
	{
		setPayTableViewVisible(true);
	}

	/**
	 * Toggles the sound and saves the settings.
	 */
	private void toggleSound()
	{
		boolean muted = Haptics.getInstance(getContext()).isMuted();
		soundButton.setImageResource(muted ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		prefs.edit().putBoolean("sound_slot", !muted).commit();
	}

	/**
	 * Shows either the pay table or the board, based on the value.
	 */
	private void setPayTableViewVisible(boolean visible)
	{
		// The pay table and the board are never visible together. INVISIBLE keeps their layout
		// space, so switching does not change the layout.
		int iVisible = visible ? VISIBLE : INVISIBLE;
		int iInvisible = visible ? INVISIBLE : VISIBLE;

		payTable.setVisibility(iVisible);
		bottomPayouts.setVisibility(iVisible);
		board.setVisibility(iInvisible);
		linesView.setVisibility(iInvisible);
		bottomDefault.setVisibility(iInvisible);

		// Asks for the pay table whenever it is opened before any payouts have arrived.
		if (visible && !payoutsSet)
		{
			listener.onReady();
		}
	}

	/**
	 * Sets the won amount display.
	 */
	private void setWon(long amount)
	{
		wonText.setText(formatter.formatWon(amount, 1, amount > 99999, true));
	}

	/**
	 * Updates the bet text view.
	 */
	private void updateBetText()
	{
		betText.setText(formatter.formatAmount(bet.getAmount(), 1, true));
		updateTotalBetText();
	}

	/**
	 * Updates the lines text, based on the current lines setting.
	 */
	private void updateLinesText()
	{
		linesText.setText("" + lines.getSelectedLines());
		updateTotalBetText();
	}

	/**
	 * Updates the sound icon to match the current sound setting.
	 */
	private void updateSoundIcon()
	{
		boolean soundOff = Haptics.getInstance(getContext()).isSoundOff();
		soundButton.setImageResource(soundOff ? R.drawable.ic_sound_off : R.drawable.ic_sound_on);
	}

	/**
	 * Updates the total bet text view.
	 */
	private void updateTotalBetText()
	{
		totalBetText.setText(formatter.formatAmount(getTotalBet(), 1, true));
	}

	/**
	 * Returns reference to the board view.
	 * 
	 * @return The board view.
	 */
	public Board getBoard()
	{
		return board;
	}

	/**
	 * Returns the current bet amount.
	 * 
	 * @return The current bet amount.
	 */
	public int getCurrentBet()
	{
		return bet.getAmount();
	}

	/**
	 * Returns the applies lines settings.
	 * 
	 * @return The applied lines settings.
	 */
	public LinesSettings getLines()
	{
		return lines;
	}

	/**
	 * Returns the number of lines to play.
	 * 
	 * @return The number of lines.
	 */
	public int getLinesToPlay()
	{
		return lines.getSelectedLines();
	}

	/**
	 * Returns the view showing the lines preview.
	 * 
	 * @return The lines view.
	 */
	public LinesView getLinesView()
	{
		return linesView;
	}

	/**
	 * Returns the number of requested spins (not including free spins).
	 * 
	 * @return The number of requested spins.
	 */
	public int getSpins()
	{
		return spins;
	}

	/**
	 * Returns the total bet amount.
	 * 
	 * @return The total bet.
	 */
	public int getTotalBet()
	{
		// Lines times bet per line. For example, 20 lines at 50 give 1000.
		return lines.getSelectedLines() * bet.getAmount();
	}

	/**
	 * Returns whether the board is spinning (or other animation is happening).
	 * 
	 * @return Whether the board is busy.
	 */
	public boolean isBoardBusy()
	{
		return board.isSpinning();
	}

	/**
	 * Stops the board fast and shows the saved result on it.
	 */
	public void clearBoard()
	{
		board.runFastStop();
		loadSavedResult();
	}

	/**
	 * Sets the payouts shown in the pay table, only the first time it's called.
	 * 
	 * @param payoutInfo
	 *            The payouts information.
	 */
	public void setPayouts(PayTable payoutInfo)
	{
		// Only the first pay table is applied. Later ones are ignored.
		if (payoutsSet)
		{
			return;
		}

		payoutsSet = true;
		payTable.setPayouts(payoutInfo);
	}

	/**
	 * Last grid result.
	 */
	private SlotGrid pendingResult;

	/**
	 * Finishes the current spin, shows the won amount and notifies the listener.
	 */
	void finishSpin()
	{
		// Sum of all line payouts. For example, lines paying 50 and 20 give 70. With no result or
		// no winning lines, 0 is reported and the display keeps the 0 set when the spin was
		// requested.
		long spinWon = 0;

		// show the won amount
		if (pendingResult != null)
		{
			ArrayList<ByteStream.ResultEntry> resultLines = pendingResult.getLines();
			if (resultLines != null && !resultLines.isEmpty())
			{
				for (ByteStream.ResultEntry line : resultLines)
				{
					spinWon += line.payout;
				}

				setWon(spinWon);
			}

			// make sure the result isn't used again
			pendingResult = null;
		}

		board.vibrateForTiming(getTotalBet(), spinWon);

		if (listener != null)
		{
			// Total bet is recomputed at finish time from the current lines and bet settings. For
			// example, 20 lines at 5 give 100.
			final int betAmount = getTotalBet();
			final long wonAmount = spinWon;
			// Posted to the main looper, so the listener runs after this call returns instead of
			// inside the board's callback.
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					listener.onSpinFinished(betAmount, wonAmount);
				}
			});
		}
	}

	/**
	 * Requests a spin (asks the main activity to make a spin).
	 */
	public void requestSpin()
	{
		// Counted before the checks, so a request the listener or board refuses still counts and
		// still cancels a pending line highlight reset.
		spins++;

		// The order matters: the board is only started once a listener exists and allows a spin,
		// so the reels never start for a spin that is not sent.
		if (listener != null && listener.canSpin() && board.startSpin())
		{
			// Captured now, so the posted callback reports the settings at request time even if
			// they change before it runs.
			final int betAmount = bet.getAmount();
			// The listener takes the line count as a byte, so it is narrowed here.
			final byte linesCount = (byte) lines.getSelectedLines();

			handler.post(new Runnable() {
				@Override
				public void run()
				{
					listener.onSpinRequested(betAmount, linesCount, false);
				}
			});

			// clear the won amount display
			setWon(0);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Sound can be toggled during a spin. Every other control is ignored while the board is
		// busy.
		if (v.getId() == R.id.btn_sound)
		{
			toggleSound();
			return;
		}
		else if (!isBoardBusy())
		{
			switch (v.getId())
			{
			case R.id.txt_bet:
				raiseBet();
				return;

			case R.id.txt_lines:
				changeLines();
				return;

			case R.id.btn_spin:
				requestSpin();
				return;

			case R.id.btn_pay_table:
				if (!isBoardBusy())
				{
					showPayTable();
				}
				return;

			case R.id.btn_close_payouts:
				hidePayTable();
				return;
			}
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Runs after inflation because findViewById needs the child views to exist.
		initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Always consumes the touch. This keeps taps on the machine from reaching the dialog
		// frame, which dismisses on touches nothing handles.
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus)
		{
			// refresh the layout for the board's columns
			SlotLayout.getInstance().init(getContext(), board.getColumns());
			// Re-read on regaining focus so the icon matches a sound setting that may have changed
			// meanwhile.
			updateSoundIcon();
		}
	}

	/**
	 * If the board is busy, stops it normally and requests a free spin.
	 */
	public void startFreeSpin()
	{
		// Only acts while the board is busy. The request is flagged as a free spin and does not
		// increase the spin count.
		if (isBoardBusy())
		{
			board.runNormalStop();
			final int betAmount = bet.getAmount();
			final byte linesCount = (byte) lines.getSelectedLines();

			handler.post(new Runnable() {
				@Override
				public void run()
				{
					listener.onSpinRequested(betAmount, linesCount, true);
				}
			});
		}
	}

	/**
	 * Loads and pushes a previously saved result to the board.
	 */
	public void loadSavedResult()
	{
		// Shows the result from SpinFactory and leaves pendingResult untouched.
		board.setResult(SpinFactory.createSpin(getContext()));
	}

	/**
	 * Same as {@link #clearBoard()}.
	 */
	public void resetBoard()
	{
		clearBoard();
	}

	private SlotListener listener;

	public void setListener(SlotListener listener)
	{
		this.listener = listener;
	}

	private Handler handler;

	/**
	 * Sets the result of the spin to the board.
	 * 
	 * @param result
	 *            The result of the spin.
	 */
	public void setResult(SlotGrid result)
	{
		// Kept so finishSpin can total its payouts. It is cleared there after one use.
		pendingResult = result;

		board.setResult(result);
	}

	/**
	 * The bet per line setting.
	 */
	private BetSelector bet;

	/**
	 * The board with the reels.
	 */
	private Board board;

	/**
	 * The lines setting.
	 */
	private LinesSettings lines;

	/**
	 * The view drawing the lines.
	 */
	private LinesView linesView;

	/**
	 * The main view with the bet info etc.
	 */
	private View bottomDefault;

	/**
	 * The pay table view with an close button.
	 */
	private View bottomPayouts;

	/**
	 * Pay table for the info on the win values of the symbols.
	 */
	private PayTableView payTable;

	/**
	 * The number of spins was requested (does not count free spins that continue an existing one).
	 */
	private int spins;

	/**
	 * The number of line count changes.
	 */
	private int lineChanges;

	/**
	 * Text view showing the total current bet.
	 */
	private TextView totalBetText;

	/**
	 * Text view showing the current line bet setting.
	 */
	private TextView betText;

	/**
	 * Text view showing the number of lines.
	 */
	private TextView linesText;

	/**
	 * Text view showing the won chips.
	 */
	private TextView wonText;

	/**
	 * Button for performing the spin.
	 */
	private TextView spinButton;

	/**
	 * Sound toggle button.
	 */
	private ImageView soundButton;

	/**
	 * Reloads the lines and bet settings and updates their displays.
	 */
	public void refreshDisplay()
	{
		// Reloaded from preferences, so values saved elsewhere show up here.
		lines.load();
		bet.loadBet();

		updateLinesText();
		updateBetText();
		updateTotalBetText();
	}
}
