package com.quataren.poker.view.table;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.database.LoginDao;
import com.quataren.poker.database.MutedDao;
import com.quataren.poker.model.ConnectionSettings;
import com.quataren.poker.model.GameFormat;
import com.quataren.poker.model.Player;
import com.quataren.poker.net.messages.ErrorMessage;
import com.quataren.poker.net.messages.FriendEventMessage;
import com.quataren.poker.net.messages.UserInfoMessage;
import com.quataren.poker.net.messages.game.ActMessage;
import com.quataren.poker.net.messages.game.ActOtherMessage;
import com.quataren.poker.net.messages.game.BlindChangeMessage;
import com.quataren.poker.net.messages.game.BuyInMessage;
import com.quataren.poker.net.messages.game.ChatMessage;
import com.quataren.poker.net.messages.game.DealCommunityMessage;
import com.quataren.poker.net.messages.game.GameErrorMessage;
import com.quataren.poker.net.messages.game.HandDoneMessage;
import com.quataren.poker.net.messages.game.JoinOkMessage;
import com.quataren.poker.net.messages.game.LeaveMessage;
import com.quataren.poker.net.messages.game.NewHandMessage;
import com.quataren.poker.net.messages.game.PlayerActionMessage;
import com.quataren.poker.net.messages.game.PotMessage;
import com.quataren.poker.net.messages.game.RebuyMessage;
import com.quataren.poker.net.messages.game.RejoinOkMessage;
import com.quataren.poker.net.messages.game.RejoinOtherMessage;
import com.quataren.poker.net.messages.game.ShowHandMessage;
import com.quataren.poker.net.messages.game.SitDownMessage;
import com.quataren.poker.server.game.card.Card;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.PokerServiceConnection;
import com.quataren.poker.service.PokerServiceListener;
import com.quataren.poker.util.AudioPlayer;
import com.quataren.poker.util.CurrencyFormatter;
import com.quataren.poker.util.IdleChecker;
import com.quataren.poker.util.TableMetaHelper;
import com.quataren.poker.util.command.CommandParser;
import com.quataren.poker.view.PokerServiceBaseListener;
import com.quataren.poker.view.dialog.AmountDialog;
import com.quataren.poker.view.dialog.ChatDialog;
import com.quataren.poker.view.dialog.ConnectionDialog;
import com.quataren.poker.view.dialog.DialogFactory;

import java.util.List;

/**
 * Screen for one table. Server messages are dispatched by type code into view updates, and the
 * user's actions are sent back. Seats are numbered 0 to 4.
 */
public final class TableActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, AddAsFriendListener, MuteListener {
	
	static final byte ACTION_TIMEOUT = 20;
	
	private static final String TAG = "TableActivity";
	
	// Server properties
	private final byte mSeats = 5;
	
	// Dialogs
	// These constants are local only so they don't need to start at 1.
	private static final byte DIALOG_AMOUNT = 10;
	private static final byte DIALOG_CHAT = 11;
	private static final byte DIALOG_CONNECTION = 12;
	
	private static final int MSG_UPDATE_TIMER = 0;
	
	/**
	 * Milliseconds between action timer redraws.
	 */
	static final short ACTION_TIMER_UPDATE_INTERVAL = 500;
	
	private static final String[] RANK_NAMES = {
		"Royal flush",
		"Straight flush",
		"Four of a kind",
		"Full house",
		"Flush",
		"Straight",
		"Three of a kind",
		"Two pair",
		"Pair",
		"High card",
		};
	
	private static final String SEPARATOR_STRING = 
		"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"; 
	
	private static final String LOG_CHAT_COLOR = "<font color='#4b99ff'>";
	private static final String LOG_MUTE_COLOR = "<font color='#ff6600'>";
	private static final String LOG_SEAT_COLOR = "<font color='#838383'>";
	private static final String LOG_TOURNAMENT_COLOR = "<font color='#00ffff'>";
	
	private static final String LOG_WIN_COLOR = "<font color='#f4e251'>";

	private static final String FRIEND_EVENT_COLOR = "<font color='#14bb28'>";
	
	/**
	 * A table state of 0 means no hand is in progress.
	 */
	private static final byte STATE_IDLE = 0;
	
	private UserInfoView mPlayerInfoView;
	private PlayerView[] mPlayerViews;
	private CommunityCard[] mCommunityCards;
	private Button mCheckFoldButton;
	private Button mCallButton;
	private Button mBetRaiseButton;
	private View mChatButton;
	
	private ToggleButton mPreCheckButton;
	private ToggleButton mPreCheckFoldButton;
	private ViewGroup mActButtonsLayout;
	private TextView mTotalPotView;
	private ImageView[] mDealerButtons;
	private TextView mLogView;
	private TextView mBlindView;
	private SpannableStringBuilder logBuilder;
	private boolean mVibrate;
	private Player[] mPlayers;
	private PotManager[] mPotManagers;
	private Vibrator mVibrator;
	private View.OnClickListener mPlayerViewListener;
	
	private int mDialogAction;
	private boolean mEnoughChips = true;
	private long mBetOrRaiseAmount;
	private long mMinBuyIn;
	private long mMaxBuyIn;
	
	/**
	 * The own seat, 0 to 4, or -1 while spectating.
	 */
	private byte mMySeat = -1;
	private int mSmallBlind;
	boolean mResumed;
	
	private PokerServiceConnection mPokerServiceConn;
	private boolean mSoundOn;
	private boolean mShowOwnChatBubble;
	private boolean mChatOn;
	private PokerServiceListener mListener;
	private PokerService mPokerService;
	private byte mFormat;
	private boolean mReceivedJoinOkMessage;
	private boolean mIsBetAvailable;
	private boolean mIsCheckAvailable;
	private boolean mIsRaiseAvailable;
	/**
	 * 20 s per action, in milliseconds (20 * 1000 = 20000).
	 */
	ActionTimer mActionTimer = new ActionTimer(ACTION_TIMEOUT * 1000);
	private long mTotalPot;
	private byte mDealerPos = -1;
	private byte mNumCards;
	private long mConnectionDialogTimestamp;
	private boolean mHideDelayInfo;
	private IdleChecker mIdleChecker;
	private boolean mTournamentStarted;
	private int mId;
	private boolean mChatCensored = false;
	private String mName;
	private boolean mGotNoJoinOk;
	private long mReceivedTimTime;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_activity);
        // The starting intent must carry an int extra "id". It is the table id used for every
        // request and for filtering messages.
        mId = getIntent().getExtras().getInt("id");
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // makeView must run before loadPreferences, which enables mChatButton.
        makeView();
        loadPreferences();
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // To get top notch graphics switch to RGBA_8888 mode
        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        log("Connecting to table...");
        mListener = new MyPokerServiceListener();
        mPokerServiceConn = new PokerServiceConnection(this, mListener);
    }
    
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSoundOn = prefs.getBoolean("sound", true);
        AudioPlayer.getInstance(this).setMuted(!mSoundOn);
        mVibrate = prefs.getBoolean("vibration", false);
        // The animation flag is static, shared by every HoleCard.
        HoleCard.sAnimate = prefs.getBoolean("animations", true);
        updateChatSettings(prefs);
        mHideDelayInfo = prefs.getBoolean("hide_delay_info", false);
        
        // show/hide total pot
        findViewById(R.id.total_pot_layout).setVisibility(prefs.getBoolean("show_total_pot", true) ? View.VISIBLE : View.GONE);
        
        // show/hide table
        if (prefs.getBoolean("show_table", true)) {
        	((ImageView)findViewById(R.id.table_left)).setImageResource(R.drawable.table_left);
        	((ImageView)findViewById(R.id.table_right)).setImageResource(R.drawable.table_right);
        }
    }
    
    private void updateChatSettings() {
        updateChatSettings(PreferenceManager.getDefaultSharedPreferences(this));
    }
    
    private void updateChatSettings(SharedPreferences prefs) {
        mShowOwnChatBubble = prefs.getBoolean("show_own_chat_bubble", true);
        mChatOn = !prefs.getBoolean("disable_chat", false);
        mChatCensored = prefs.getBoolean("censor_chat", true);
        mChatButton.setEnabled(mChatOn);
    }
    
    public void onClick(View v) {
    	// Action codes sent: 0 fold, 1 check, 2 call, 3 bet, 4 raise.
    	if (v == mCheckFoldButton) {
    		inactivateButtons();
    		if (mIsCheckAvailable) {
    			mPokerService.sendPlayerAction(mId, 1); // check
    		} else 
    			mPokerService.sendPlayerAction(mId, 0); // fold
    	} else if (v == mCallButton) {
    		inactivateButtons();
			mPokerService.sendPlayerAction(mId, 2); // call
    	} else if (v == mBetRaiseButton) {
    		// dialog action 1 = bet, 2 = raise
    		mDialogAction = mIsBetAvailable ? 1 : 2;
			// The act buttons stay active until the amount is confirmed.
			showDialog(DIALOG_AMOUNT);
    	} else {
    		switch (v.getId()) {
    		case R.id.button_chat:
    			showDialog(DIALOG_CHAT);
    			break;
    		case R.id.button_options_menu:
    			openOptionsMenu();
    			break;
    		}
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	if (id == DIALOG_AMOUNT) {
    		dialog = mAmountDialog = new AmountDialog(this, this);
    	} else if (id == DIALOG_CHAT) {
    		dialog = new ChatDialog(this, this);
    	} else if (id == DIALOG_CONNECTION) {
    		Log.d("TableActivity", "creating connection dialog");
    		dialog = new ConnectionDialog(this, this);
    	}
    	return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_AMOUNT) {
    		// An action of 0 or no own seat is reported instead of filling the dialog.
    		if (mDialogAction == 0 || mMySeat == -1) {
    			sendNoJoinOkError("onPrepare_seat=" + mMySeat);
    		} else {
    			Player p = mPlayers[mMySeat];
    			if (mDialogAction == 1 || mDialogAction == 2) { // bet or raise
    				// the amount never exceeds the stack
    				((AmountDialog)dialog).set(mDialogAction, Math.min(mBetOrRaiseAmount, p.stack), p.stack);
    			} else if (mDialogAction == 3 || mDialogAction == 4) { // buyin or rebuy
        			((AmountDialog)dialog).set(mDialogAction, mMinBuyIn, mMaxBuyIn);
    			}
    		}
    	} else if (id == DIALOG_CONNECTION) {
    		if (mPokerService != null) {
	    		// set connection settings when showing up on screen
	    		ConnectionDialog cd = (ConnectionDialog) dialog;
				cd.set(mPokerService.getConnectionSettings());
    		}
    	}
    }

	public void onClick(DialogInterface dialog, int which) {
		if (dialog instanceof AmountDialog) {
			AmountDialog ad = (AmountDialog) dialog;
			long amount = ad.getAmount();
    		// Buttons are disabled for every amount dialog outcome, including leave and buy-in.
    		inactivateButtons();
			
			// The bet or raise choice follows the current flags, not mDialogAction. If neither is
			// available, nothing is sent.
			if (mDialogAction == 1 || mDialogAction == 2) {
				if (mIsBetAvailable) {
		    		mPokerService.sendPlayerAction(mId, 3, amount); // bet
				} else if (mIsRaiseAvailable) {
	    			mPokerService.sendPlayerAction(mId, 4, amount); // raise
				}
			} else {
				if (amount == -1) { // leave
					leave();
				} else {
					if (mDialogAction == 3 || mDialogAction == 4) {
			    		mPokerService.buyIn(mId, amount, mMySeat);
					}
				}
			}
			mDialogAction = -1;
		} else if (dialog instanceof ChatDialog) {
			mIdleChecker.updateLastActive();
			String text = ((ChatDialog)dialog).getText();
			// Text handled by the command parser is not sent as chat.
			if (!CommandParser.getInstance().parse(text, this)) { // no parsed command
				mPokerService.sendChatMessage(mId, text);
			}
		} else if (dialog instanceof ConnectionDialog) {
			if (mPokerService != null) {
				ConnectionDialog cd = (ConnectionDialog) dialog;
				ConnectionSettings cs = cd.getSettings();
				mPokerService.setConnectionSettings(cs);
				reconnect();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.table, menu);
		menu.findItem(R.id.menu_table_name).setTitle(mName);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// show the status bar while the options menu is open
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
		menu.findItem(R.id.menu_mute).setTitle(mSoundOn ? "Mute" : "Unmute");
		menu.findItem(R.id.menu_mute).setIcon(mSoundOn ? R.drawable.ic_menu_sound_off : R.drawable.ic_menu_sound_on);
		menu.findItem(R.id.menu_vibrate).setTitle(mVibrate ? "Don't vib." : "Vibrate");
		return true;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
        // Undoes the flag added in onPrepareOptionsMenu.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.onOptionsMenuClosed(menu);
	}
	
	private void reconnect() {
		if (mPokerService != null) {
	        // The listener is reused across reconnects and created only when missing.
	        if (mListener == null) {
				mListener = new MyPokerServiceListener();
	        }
			mPokerService.reconnect(mListener);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.menu_leave:
			showLeaveDialog();
			break;
		case R.id.menu_connection:
			showConnectionDialog();
			break;
		case R.id.menu_chat_settings:
			showChatSettingsDialog();
			break;
		case R.id.menu_mute:
			mSoundOn = !mSoundOn;
	        AudioPlayer.getInstance(this).setMuted(!mSoundOn);
			break;
		case R.id.menu_vibrate:
			mVibrate = !mVibrate;
			break;
		}
		return true;
	}

	private void showConnectionDialog() {
		showDialog(DIALOG_CONNECTION);
		// The time is kept so the reconnect tip is suppressed for 5 minutes after the dialog is
		// opened.
		mConnectionDialogTimestamp = SystemClock.elapsedRealtime();
	}
    
    private void showChatSettingsDialog() {
    	DialogInterface.OnClickListener negClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateChatSettings();
			}
    	};
		Dialog d = DialogFactory.createChatSettingsDialog(this, negClick);
		d.show();
	}

    /**
     * Returns true when m must not reach the handlers. It also marks the join as done on join ok
     * (34) or rejoin ok (45). Only 34 stores mReceivedTimTime.
     */
    private boolean ignoreMessage(com.quataren.poker.net.Message m) {
    	boolean ignore = false;
    	if (m.isTableMessage() && m.getTableId() != mId) {
    		// message for another table: leave it unless it is a leave (31) or game error (46)
    		if (m.getType() != 31 && m.getType() != 46) {
				mPokerService.sendLeave(m.getTableId());
    		}
    		ignore = true;
    	} else {
			// until join ok (34) or rejoin ok (45) arrives, ignore table messages other than game errors (46)
			if (!mReceivedJoinOkMessage) {
				if (m.getType() == 34) {
					mReceivedJoinOkMessage = true;
					mReceivedTimTime = System.currentTimeMillis();
				} else if (m.getType() == 45) {
					mReceivedJoinOkMessage = true;
				} else if (m.isTableMessage()) {
					if (m.getType() != 46) {
						ignore = true;
					}
				}
			}
    	}
    	return ignore;
    }
    
    public void onMessage(com.quataren.poker.net.Message m) {
    	// Messages arriving while the activity is finishing are dropped.
    	if (!isFinishing()) {
	    	if (ignoreMessage(m)) {
		    	return;
		    }
	
	    	// Checked on every incoming message. An idle user is removed as soon as anything
	    	// arrives, and the message is dropped.
	    	if (mIdleChecker.isIdle(this, isSpectator())) {
	    		leave();
	    		return;
	    	}
	    	
	    	switch (m.getType()) {
			case 1:
				onError((ErrorMessage) m);
				break;
			case 7:
				mPlayerInfoView.show((UserInfoMessage) m, mMySeat != -1);
				break;
			case 32:
				onChatMessage((ChatMessage) m);
				break;
			case 17:
				onFriendEvent((FriendEventMessage) m);
				break;
			case 34:
				onJoinOk((JoinOkMessage) m);
				break;
			case 45:
				onRejoinOk((RejoinOkMessage) m);
				break;
			case 48:
				onRejoinOther((RejoinOtherMessage) m);
				break;
			case 35:
				onSitDown((SitDownMessage) m);
				break;
			case 31:
				playerLeft((LeaveMessage) m);
				break;
			case 36:
				onNewHand((NewHandMessage) m);
				break;
			case 38:
				onAct((ActMessage) m);
				break;
			case 44:
				onActOther((ActOtherMessage) m);
				break;
			case 37:
				onPlayerAction((PlayerActionMessage) m);
				break;
			case 42:
				onShowHand((ShowHandMessage) m);
				break;
			case 39:
				DealCommunityMessage dcm = (DealCommunityMessage) m;
				if (dcm.getCards().length == 3) {
				}
				dealCommunity(dcm);
				break;
			case 40:
				onHandDone((HandDoneMessage) m);
				break;
			case 33:
				onBuyIn((BuyInMessage) m);
				break;
			case 43:
				onRebuy((RebuyMessage) m);
				break;
			case 49:
				onPot((PotMessage) m);
				break;
			case 50:
				onBlindMessage((BlindChangeMessage)m);
				break;
			case 46:
				onGameError((GameErrorMessage) m);
				break;
			case 41:
				idle();
				break;
			}
    	}
    }

	private void onBlindMessage(BlindChangeMessage m) {
		setSmallBlind(m.getSmallBlind(), true);
	}

	private void onError(ErrorMessage m) {
		switch (m.getErrorType()) {
		case 15:
			log(FRIEND_EVENT_COLOR + "You have too many friends or requests." + "</font>");
			break;
		case 16:
			log(FRIEND_EVENT_COLOR + "That user has too many friends or requests." + "</font>");
			break;
		case 17:
			log(FRIEND_EVENT_COLOR + "Request failed (already friends or previous request unanswered)." + "</font>");
			break;
		case 18:
			log(FRIEND_EVENT_COLOR + "Accept friend failed: request cancelled." + "</font>");
			break;
		}
	}
	
	private void onFriendEvent(FriendEventMessage m) {
		switch (m.getEventType()) {
		case 1:
			log(FRIEND_EVENT_COLOR + htmlEncode(m.getUsername()) + " logged in</font>");
			break;
		case 2:
			log(FRIEND_EVENT_COLOR + htmlEncode(m.getUsername()) + " joined table " + htmlEncode(m.getTableName()) + "</font>");
			break;
		case 3:
			// Friend requests and removals from muted users are not shown.
			if (!MutedDao.getInstance().isMute(m.getUsername())) {
				log(FRIEND_EVENT_COLOR + htmlEncode(m.getUsername()) + " wants to be your friend." + "</font>");
			}
			break;
		case 4:
			log(FRIEND_EVENT_COLOR + htmlEncode(m.getUsername()) + " is now your friend." + "</font>");
			break;
		case 5:
			if (!MutedDao.getInstance().isMute(m.getUsername())) {
				log(FRIEND_EVENT_COLOR + htmlEncode(m.getUsername()) + " does not want to be your friend anymore." + "</font>");
			}
			break;
		case 6:
			log(FRIEND_EVENT_COLOR + htmlEncode(m.getUsername()) + " does not want to be your friend." + "</font>");
			break;
		}
	}
    
	private void onBuyIn(BuyInMessage bim) {
		int seat = bim.getSeat();
		// The amount adds to the existing stack, so a rebuy on the same seat accumulates.
		mPlayers[seat].stack += bim.getAmount();
		mPlayers[seat].active = true;
		mPlayerViews[seat].update();
		// Tournament buy-ins log the table's minimum buy-in instead of the message amount.
		long l = isTournament() ? mMinBuyIn : bim.getAmount();
		String amountString = CurrencyFormatter.getInstance().format(l, 0);
		log(LOG_SEAT_COLOR + htmlEncode(mPlayers[seat]) + " bought in for " + amountString + "</font>");
	}
	
	private void onRebuy(RebuyMessage m) {
		// Only the maximum changes; the minimum stays from the join snapshot.
		mMaxBuyIn = m.getMax();
		mDialogAction = 4; // rebuy
		showDialog(DIALOG_AMOUNT);
	}
	
	private void onGameError(GameErrorMessage m) {
		int type = m.getErrorType();
		switch (type) {
		case 3:
			// Short chips suppress join buttons and seat clicks from now on.
			mEnoughChips = false;
			String message = "You don't have enough chips for the buyin (" + QuatarenPoker.NR_FORMAT.format(mMinBuyIn) + ").";
			message += "\n\nIf you just left a table it may take 1-2 min for your chips at that table to be available.";
			message += "\n\nEvery day you log in you get 1000 chips.";
			AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle("Not enough chips")
					.setMessage(message)
					.setPositiveButton("OK", null)
					.create();
			ad.show();
			break;
			
		case 8:
			Toast.makeText(this, "Table full", Toast.LENGTH_SHORT).show();
			onForcedLeave();
			break;
			
		case 7:
			// Only a failed join closes the screen; after join ok this error is ignored.
			if (!mReceivedJoinOkMessage) {
				leave();
			}
			break;
		case 10:
			int tid = m.getTableId();
			// Only an error naming this table closes it.
			if (tid == mId) {
				leave();
			}
			break;
		case 11:
			ad = new AlertDialog.Builder(this)
				.setTitle("Table closing")
				.setMessage("The table is closing - sit not allowed.")
				.setPositiveButton("OK", null)
				.create();
			ad.show();
			break;
		}
	}
	
	private boolean isSpectator() {
		return mMySeat == -1;
	}

	private void onJoinOk(JoinOkMessage m) {
		loadTableState(
				m.getName(), 
				m.getSmallBlind(), 
				m.getDealerPosition(), 
				m.getState(), 
				m.getTableCards(), 
				m.getPlayers(), 
				m.getPots(), 
				m.getCurrentPosition(), 
				m.getActionTimeElapsed(),
				m.getFormat(),
				m.getMinBuyIn(),
				m.getMaxBuyIn(),
				m.getTournamentStarted()
				);
		log("Connected to table " + mName);

        if (!mHideDelayInfo && !isTournament()) {
			log("Note: When leaving the table, it may take 1-2 minutes before your table chips are available in your account.");
    	}
		if (isTournament()) {
			if (isTournamentAndStarted()) {
				log(LOG_TOURNAMENT_COLOR + "This sit & go tournament has already started." +
						"</font>");
			} else {
				log(LOG_TOURNAMENT_COLOR + "This is a sit & go tournament. The last remaining player wins the buyins of the other players. Game starts when table is full." +
						"</font>");
			}
		}
    	if (mGotNoJoinOk) {
			String user = LoginDao.getInstance().getUserName(this);
			double time = (System.currentTimeMillis() - mReceivedTimTime) * 0.001;
			
			QuatarenPoker.sendReport("GOT_JOINOK"
								  + "__user_" + user
								  + "__table" + mId
								  + "__" + time
								  );
		}
	}
	
	private void onRejoinOk(RejoinOkMessage m) {
		String msg = "Reconnected";
		log(msg);
		if (m.isSpectator()) {
			if (!isSpectator()) {
			}
			mMySeat = -1;
		} else {
			mMySeat = m.getMySeat();
		}
		loadTableState(
				m.getName(), 
				m.getSmallBlind(), 
				m.getDealerPosition(), 
				m.getState(), 
				m.getTableCards(), 
				m.getPlayers(), 
				m.getPots(), 
				m.getCurrentPosition(), 
				m.getActionTimeElapsed(),
				m.getFormat(),
				m.getMinBuyIn(),
				m.getMaxBuyIn(),
				m.getTournamentStarted()
				);
		
		if (m.hasCards()) {
			Card card1 = new Card(m.getCard1());
			Card card2 = new Card(m.getCard2());
			mPlayers[mMySeat].setHand(card1, card2);
			mPlayerViews[mMySeat].updateNewHand(false);
		}
		
		// show hint unless the connection dialog was opened in the last 5 minutes
		long t = SystemClock.elapsedRealtime();
		if (t - mConnectionDialogTimestamp > 300000L) {
			log("Tip: Adjust connection settings by pressing Menu/Connection.");
		}
	}
    
	private void resetTableState() {
		// mSeats and the community card count are both 5, so one loop clears both arrays. Changing
		// mSeats also changes how many card slots are touched here and in idle().
		for (int i = 0; i < mSeats; i++) {
			mCommunityCards[i].setCard(null);
			mPlayerViews[i].show(false);
			mDealerButtons[i].setVisibility(ImageView.INVISIBLE);
		}
		for (int i = 0; i < 4; i++) {
			mPotManagers[i].reset();
		}
	}
	
	private boolean isTournament() {
		return GameFormat.isTournament(mFormat);
	}
	
	/**
	 * Rebuilds the whole table from a join or rejoin snapshot. The format must be set before the
	 * name and the currency default. mMySeat must be found before each seat's playerJoined call so
	 * the own view is marked.
	 */
	private void loadTableState(int name, 
								int smallBlind, 
								byte dealerPosition, 
								byte state, 
								byte[] tableCards, 
								JoinOkMessage.Player[] players, 
								long[] pots, 
								byte currentPos, 
								int timeElapsedMs, 
								byte format, 
								long minBuyIn, 
								long maxBuyIn, 
								boolean tournamentStarted) {
		resetTableState();

		mFormat = format;
		
		CurrencyFormatter cf = CurrencyFormatter.getInstance();
        LinearLayout bl = (LinearLayout) findViewById(R.id.blinds_layout);
		// Tournament tables set the formatter default to 1 and show the blinds layout; cash tables
		// use 0 and hide it.
		if (!GameFormat.isTournament(format)) {
        	cf.setDefault(0);
        	if (bl != null) {
        		bl.setVisibility(View.GONE);
        	}
        } else {
        	cf.setDefault(1);
        	if (bl != null) {
        		bl.setVisibility(View.VISIBLE);
        	}
        }
		
		setBuyIn(minBuyIn, maxBuyIn);
		setSmallBlind(smallBlind, false);
		setName(name, minBuyIn, format);
		
		mDealerPos = dealerPosition;
		
		mTournamentStarted = tournamentStarted;
		
		if (state != STATE_IDLE) {
			mDealerButtons[mDealerPos].setVisibility(ImageView.VISIBLE);
		}
		
		// prepare table cards
		mNumCards = 0;
		int length = tableCards.length;
		// tableCards must hold at most 5 cards.
		for (int i = 0; i < length; i++) {
			int card = tableCards[i];
			mCommunityCards[mNumCards].setCard(new Card(card));
			mNumCards++;
		}
		
		// prepare players
		long totalPot = 0;
		mPlayers = new Player[mSeats];
		mMySeat = -1;
		String myUsername = LoginDao.getInstance().getUserName(this);
		for (JoinOkMessage.Player p : players) {
			mPlayers[p.seat] = new Player(p);
			// The own seat is the first player whose name matches the login name, ignoring case.
			if (mMySeat == -1 && p.name.equalsIgnoreCase(myUsername)) {
				mMySeat = p.seat;
			}
			playerJoined(p.seat, false);
			// While idle, stakes are not replayed and the total pot counts only the pots.
			if (state != STATE_IDLE) {
				totalPot += p.stakeInDeal;
				onPlayerAction(p.seat, p.action, p.stakeInDeal, false);
			}
		}
		// pots may hold at most 4 entries, one per pot manager.
		for (int i = 0; i < pots.length; i++) {
			totalPot += pots[i];
			mPotManagers[i].setPot(pots[i]);
		}
		setTotalPot(totalPot);
		
		// make all player views visible
		for (PlayerView pv : mPlayerViews) {
			pv.setVisibility(View.VISIBLE);
		}
		
		// enable or disable join buttons if user is spectator
		if (isSpectator()) {
			boolean showJoin = mEnoughChips && !tournamentStarted;
			for (int i = 0; i < mSeats; i++) {
				if (mPlayers[i] == null) {
					mPlayerViews[i].showJoin(showJoin);
				}
			}
		}
		
		// prepare state
		if (state == STATE_IDLE) {
			idle();
		} else {
			// -1 means nobody is to act: the timer stops and all act flags clear.
			if (currentPos == -1) {
				mActionTimer.stop();
				for (Player p : mPlayers) {
					if (p != null) {
						p.act = false;
					}
				}
			} else {
				if (mPlayers[currentPos] != null) {
					// timeElapsedMs lets a rejoining client show a countdown already under way
					// rather than a fresh 20 s.
					onActOther(currentPos, timeElapsedMs);
				}
			}
		}
	}

	private void onRejoinOther(RejoinOtherMessage m) {
		log(LOG_SEAT_COLOR + htmlEncode(mPlayers[m.getSeat()]) + " reconnected</font>");
	}
	
	private void onSitDown(SitDownMessage sdm) {
		mPlayers[sdm.getSeat()] = new Player(sdm.getUserId(), sdm.getUsername(), sdm.getSeat(), sdm.getCountry(), sdm.getAvatar());
		
		// remember my seat if I'm the one sitting down
		if (sdm.getUsername().equalsIgnoreCase(mPokerService.getUserName())) {
			mMySeat = sdm.getSeat();
			playerJoined(mMySeat, true);
		} else {
			playerJoined(sdm.getSeat(), true);
		}
	}
	
	private void playerJoined(int seat, boolean log) {
		mPlayerViews[seat].setPlayer(mPlayers[seat], seat == mMySeat);
		if (!mPlayers[seat].inHand) {
			mPlayerViews[seat].hideCards();
		}
		mPlayerViews[seat].show(true);
		if (log && !isTournament()) {
			log(LOG_SEAT_COLOR + htmlEncode(mPlayers[seat]) + " sat down</font>");
		}
	}
	
	private void playerLeft(LeaveMessage m) {
		int seat = m.getSeat();
		boolean toSpectator = m.isGoingSpectator();
		// Leaving to spectate keeps the screen open. Any other own leave closes it without sending
		// a leave.
		if (m.isForMe()) {
			mMySeat = -1;
			if (!toSpectator) {
				onForcedLeave();
				return;
			}
		}
		mPlayerViews[seat].show(false);
		if (mPlayers[seat] != null) {
			if (m.isTournament()) {
				CurrencyFormatter cf = CurrencyFormatter.getInstance();
				String amountString = cf.format(m.getWon(), 0);
				// The finishing position is 0-based: 0 becomes "1st".
				String rankText = getRankText(m.getFinishingPosition()+1);
				log(LOG_TOURNAMENT_COLOR 
						+ htmlEncode(mPlayers[seat]) 
						+ " finished " + rankText
						+ (m.getWon() > 0 ? ", winning " + amountString 
								: "")
						+ "</font>"
				);
				
				if (m.isForMe()) {
					String amountStringDialog = cf.format(m.getWon(), 1);
					String msg = "";
					if (m.getWon() > 0) {
						msg += "Congratulations! ";
					}
					msg += "You finished " + rankText;
					if (m.getWon() > 0) {
						msg += " and won " + amountStringDialog + "!";
					}
					
					AlertDialog ad = new AlertDialog.Builder(this)
						.setTitle("You finished " + rankText)
						.setMessage(msg)
						.setPositiveButton("OK", null)
						.create();
					ad.show();
				}
			} else {
				log(LOG_SEAT_COLOR + htmlEncode(mPlayers[seat]) + " left</font>");
			}
			mPlayers[seat] = null;
		} 
		// A spectator gets a join button on the freed seat unless chips are short or a tournament
		// has started.
		if (mMySeat == -1) {
			if (mEnoughChips && (!isTournament() || !mTournamentStarted)) {
				mPlayerViews[seat].showJoin(true);
			}
		}
		boolean empty = true;
		for (Player p : mPlayers) {
			if (p != null) {
				empty = false;
				break;
			}
		}
		// An empty table ends the tournament, so every join button then depends only on
		// mEnoughChips.
		if (empty) {
			mTournamentStarted = false;
			if (mMySeat == -1) {
				for (PlayerView pv : mPlayerViews) {
					if (pv != null) {
						pv.showJoin(mEnoughChips);
					}
				}
			}
		}
	}
	
	/**
	 * The suffix comes from the last digit: 1 gives 1st, 22 gives 22nd, 3 gives 3rd, 7 gives 7th.
	 */
	private String getRankText(int rank) {
		String s = Integer.toString(rank);
		switch(rank % 10) {
			case 1: s += "st"; break;
			case 2: s += "nd"; break;
			case 3: s += "rd"; break;
			default: s += "th"; break;
		}
		return s;
	}

	private void onNewHand(NewHandMessage m) {
		if (isTournament()) {
			mTournamentStarted = true;
		}
		
		// Each new hand puts a separator on top of the log, and the log is trimmed only here.
		logBuilder.insert(0, SEPARATOR_STRING);
		trimLog();
		
		// move button
		mDealerButtons[mDealerPos].setVisibility(ImageView.INVISIBLE);
		mDealerPos = m.getDealerPosition();
		mDealerButtons[mDealerPos].setVisibility(ImageView.VISIBLE);
		
		// cleanup table
		mNumCards = 0;
		for (CommunityCard card : mCommunityCards) {
			card.setCard(null);
		}

		// prepare player
		for (Player p : mPlayers) {
			if (p != null) {
				p.newHand();
			}
		}
		// Only a player dealt in gets hole cards and fresh pre-action buttons, and mMySeat must be
		// set then.
		if (m.isInHand()) {
			Card card1 = new Card(m.getCard1());
			Card card2 = new Card(m.getCard2());
			mPlayers[mMySeat].setHand(card1, card2);
			log("You were dealt " + CardView.getCardHtmlString(card1.toString()) + CardView.getCardHtmlString(card2.toString()));
			mPreCheckButton.setChecked(false);
			mPreCheckButton.setEnabled(true);
			mPreCheckFoldButton.setChecked(false);
			mPreCheckFoldButton.setEnabled(true);
		}
		// Views refresh after setHand so the own view draws the new cards.
		for (Player p : mPlayers) {
			if (p != null) {
				mPlayerViews[p.seat].updateNewHand();
			}
		}
	}
	
	private void debugLog(String msg) {
		log("<font color='#ff0000'>" + msg + "</font>");
	}
	
	private void onActOther(ActOtherMessage m) {
		onActOther(m.getSeat(), 0);
	}

	private void onActOther(int seat, int actionTimeElapsedMs) {
		Player p = mPlayers[seat];
		p.active = true;
		p.inHand = true;
		p.act = true;
		
		mActionTimer.start(mPlayerViews[seat], actionTimeElapsedMs);
		mPlayerViews[seat].update();
	}
	
	private void onAct(ActMessage m) {
		onAct(m, 0);
	}
	
	private void onAct(ActMessage m, int actionTimeElapsedMs) {
		
		// Kept as the default amount offered by the bet/raise dialog.
		mBetOrRaiseAmount = m.getBetOrRaiseAmount();
		
		mIsCheckAvailable = m.isCheckAvailable();
		mIsRaiseAvailable = m.isRaiseAvailable();
		mIsBetAvailable = m.isBetAvailable();
		
		mCheckFoldButton.setText(m.isCheckAvailable() ? "Check" : "Fold");
		mCheckFoldButton.setEnabled(true);
		
		// act automatically if a pre-action button was checked
		if (mPreCheckButton.isChecked()) {
			mPreCheckButton.setChecked(false);
			if (mIsCheckAvailable) {
				mPokerService.sendPlayerAction(mId, 1); // check
				return;
			}
		} else if (mPreCheckFoldButton.isChecked()) {
			if (mIsCheckAvailable) {
				mPokerService.sendPlayerAction(mId, 1); // check
			} else {
				mPokerService.sendPlayerAction(mId, 0); // fold
			}
			mPreCheckFoldButton.setChecked(false);
			return;
		}
		mPreCheckButton.setEnabled(false);
		mPreCheckFoldButton.setEnabled(false);
		
		// This point is reached only when no pre-action fired. The returns above skip sound,
		// vibration, buttons and the timer.
		play(1);
		
		if (mVibrate) {
			mVibrator.vibrate(200);
		}
		mCallButton.setEnabled(m.isCallAvailable());
		
		boolean enableBetRaise = true;
		
		if (m.isCallAvailable()) {
			// The call amount is compared to the whole stack because the stack still includes
			// stakeInDeal. The label shows only what remains to add: a call to 100 with 40 in
			// front reads "Call 60".
			if (m.getCallAmount() >= mPlayers[mMySeat].stack) {
				mCallButton.setText("All in");
				// cannot bet anything
				enableBetRaise = false;
			} else {
				mCallButton.setText("Call " + QuatarenPoker.NR_FORMAT.format(m.getCallAmount() - mPlayers[mMySeat].stakeInDeal));
			}
		}
		
		if (enableBetRaise) {
			mBetRaiseButton.setEnabled(true);
			mBetRaiseButton.setText(m.isBetAvailable() ? "Bet" : "Raise");
		} else {
			mBetRaiseButton.setEnabled(false);
		}
		
		mActButtonsLayout.setVisibility(View.VISIBLE);
		// Chat stays disabled while the act buttons are up; inactivateButtons re-enables it.
		mChatButton.setEnabled(false);
		// The timer restarts only when the message asks for it; otherwise the running countdown
		// continues.
		if (m.getResetTimer()) {
			mActionTimer.start(mPlayerViews[mMySeat], actionTimeElapsedMs);
		}
		mPlayers[mMySeat].act = true;
		mPlayerViews[mMySeat].update();
	}
	
	private void onShowHand(ShowHandMessage m) {
		ShowHandMessage.Hand[] shows = m.getShows();
		for (ShowHandMessage.Hand show : shows) {
			int seat = show.seat;
			Player p = mPlayers[seat];
			// Shows for seats already emptied are skipped.
			if (p == null) {
				continue;
			}
			if (show.mucked) {
				log(htmlEncode(p) + " mucked");
			} else {
				p.card1 = new Card(show.card1);
				p.card2 = new Card(show.card2);

				if (show.containsRank()) {
		    		// handRank indexes RANK_NAMES: 0 is royal flush, 9 is high card.
		    		String handType = RANK_NAMES[show.handRank];
					p.actionText = handType;
			    	StringBuilder sb = new StringBuilder(" showed " + handType + " ");
					for (int i = 0; i < show.hand.length; i++) {
				    	Card card = new Card(show.hand[i]);
				    	sb.append(CardView.getCardHtmlString(card.toString()));
					}
					log(htmlEncode(p) + sb.toString());
				}
				
				if (seat != mMySeat) {
					mPlayerViews[seat].updateShowHand();
				} else
					mPlayerViews[seat].update();
			}
		}
	}
	
	private void dealCommunity(DealCommunityMessage m) {
		// move bets to pot
		for (Player p : mPlayers) {
			if (p != null) {
				p.act = false;
				// During a betting round the stack still includes the chips in stakeInDeal. They
				// leave the stack only here, when the street ends. For example, stack 500 with 120
				// in front becomes stack 380 with 0 in front.
				p.stack -= p.stakeInDeal;
				p.stakeInDeal = 0;
				// Folded players keep their "Fold" label across streets; every other label is
				// cleared.
				if (!"Fold".equals(p.actionText)) {
					p.actionText = null;
				}
				mPlayerViews[p.seat].update();
			}
		}
		if (mMySeat != -1) {
			Player p = mPlayers[mMySeat];
			if (p == null) {
				String user = LoginDao.getInstance().getUserName(this);
				QuatarenPoker.sendReport("p_null_in_dealcommunity__user_" + user);
			} else {
				// stakeInDeal was zeroed above, so this means: still in the hand with chips left.
				boolean enablePreButtons = p.inHand && (p.stack - p.stakeInDeal != 0);
				mPreCheckButton.setEnabled(enablePreButtons);
				mPreCheckFoldButton.setEnabled(enablePreButtons);
			}
			mPreCheckButton.setChecked(false);
			mPreCheckFoldButton.setChecked(false);
		}
		StringBuilder sb = new StringBuilder(20);
		// The street name comes from the cards already on the board: 0 gives Flop, 3 gives Turn, 4
		// gives River. Any other count gets no label.
		if (mNumCards == 0) {
			sb.append("Flop ");
		} else if (mNumCards == 3) {
			sb.append("Turn ");
		} else if (mNumCards == 4) {
			sb.append("River ");
		}
		int[] newCards = m.getCards();
		for (int i = 0; i < newCards.length; i++) {
			Card card = new Card(newCards[i]);
			// Only five board slots exist. Extra cards are still counted and logged but not drawn.
			if (mNumCards < 5) {
				mCommunityCards[mNumCards].setCard(card, i);
			}
			mNumCards++;
			sb.append(CardView.getCardHtmlString(card.toString()));
		}
		log(sb.toString());
	}
	
	private void updatePots(long[] pots) {
		long total = 0;
		for (int i = 0; i < pots.length; i++) {
			mPotManagers[i].setPot(pots[i]);
			total += pots[i];
		}
		setTotalPot(total);
	}
	
	private void returnChips(long amount, int seat, String username) {
		String logMsg = "Returned " + QuatarenPoker.NR_FORMAT.format(amount) + " to ";
		if (seat == -1) { // spectator
			log(logMsg + htmlEncode(username));
		} else {
			// Chips returned to a seat already vacated are neither logged nor credited.
			if (mPlayers[seat] != null) {
				log(logMsg + htmlEncode(mPlayers[seat]));
				mPlayers[seat].stack += amount;
				mPlayerViews[seat].update();
			}
		}
	}
	
	private void onPot(PotMessage m) {
		if (m.hasChipsReturned()) {
			List<PotMessage.ChipsReturned> crs = m.getChipsReturned();
			for (PotMessage.ChipsReturned cr : crs) {
				returnChips(cr.amount, cr.seat, cr.username);
			}
		}
		
		updatePots(m.getPots());
	}

	private void onHandDone(HandDoneMessage m) {
		inactivateButtons();
		mPreCheckButton.setChecked(false);
		mPreCheckButton.setEnabled(false);
		mPreCheckFoldButton.setChecked(false);
		mPreCheckFoldButton.setEnabled(false);
		
		if (mAmountDialog != null && mAmountDialog.isShowing() && mMySeat != -1 && mPlayers[mMySeat].inHand) {
			mAmountDialog.dismiss();
		}
		
		byte[] seats = new byte[mSeats];
		long[] amounts = new long[mSeats];
		int currentPot = 0;
		int currentPos = 0;
		
		HandDoneMessage.Winner[] winners = m.getWinners();
		
		boolean multiplePots = false;
		if (winners.length > 0) {
			// Side pots exist when the last winner's pot index is above 0. With pots 0,0,1, the
			// first two winners are logged as winning "from the main pot".
			if (winners[winners.length-1].potIdx > 0) {
				multiplePots = true;
			} else {
				multiplePots = false;
			}
		}
		
		CurrencyFormatter cf = CurrencyFormatter.getInstance();
		
		// Winners arrive grouped by pot index, rising by one at a time (0,0,1,1,...). Each group
		// is gathered in seats/amounts and handed to that pot's manager when the index changes.
		for (HandDoneMessage.Winner winner : winners) {
			byte seat = winner.seat;
			int pot = winner.potIdx;
			long amount = winner.amount;
			
			String amountString = cf.format(amount);
			
			if (pot == -1) { // last man standing
				log(LOG_WIN_COLOR + htmlEncode(mPlayers[seat]) + " won " + amountString + "</font>");
				// The last man standing takes every pot in order, stopping at the first manager
				// that holds no pot.
				for (PotManager pm : mPotManagers) {
					if (!pm.hasPot()) {
						break;
					}
					pm.giveTo(seat);
				}
			} else {
				if (pot == 0) {
					if (multiplePots) {
						log(LOG_WIN_COLOR + htmlEncode(mPlayers[seat]) + " won " + amountString + " from the main pot</font>");
					} else {
						log(LOG_WIN_COLOR + htmlEncode(mPlayers[seat]) + " won " + amountString + "</font>");
					}
				} else {
					log(LOG_WIN_COLOR + htmlEncode(mPlayers[seat]) + " won " + amountString + " from side pot " + pot + "</font>");
				}

				// check if this winner is for a new pot than the last one.
				// collect the previous pot only then and prepare for
				// potentially many winner on the next pot.
				// winners are ordered by pot, i.e. 0,0,0,1,1,1
				if (pot != currentPot) {
					mPotManagers[currentPot].giveTo(seats, amounts);
					currentPot++;
					currentPos = 0;
					// fresh arrays, the previous ones were handed to the pot manager
					seats = new byte[mSeats];
					amounts = new long[mSeats];
				}
				// save the winner for later awarding
				seats[currentPos] = seat;
				amounts[currentPos] = amount;
				currentPos++;
			}
			
			Player p;
			(p = mPlayers[seat]).stack += amount;
		}
		// Two seconds later every seat is redrawn with its new stack and the total pot display is
		// cleared.
		mHandler.postDelayed(mUpdatePlayersRunnable, 2000L);
		// The loop only hands over a group when the next pot begins, so the last pot's winners are
		// handed over here.
		mPotManagers[currentPot].giveTo(seats, amounts);
	}
	
	private void onPlayerAction(PlayerActionMessage m) {
		onPlayerAction(m.getSeat(), m.getAction(), m.getAmount(), true);
	}
	
	private void onPlayerAction(int seat, int action, long amount, boolean playSound) {
		mActionTimer.stop();
		String amountString = QuatarenPoker.NR_FORMAT.format(amount);
		Player player = mPlayers[seat];
		int sound = -1;
		
		player.act = false;
		
		boolean allIn = false;
		if (action != 0 && action != 1) { // neither fold nor check
			// amount is the player's total stake this street, not the increment, so only the
			// difference reaches the pot. With 100 already in, a raise to 300 adds 200.
			addToTotalPot(amount - player.stakeInDeal);
			player.stakeInDeal = amount;
			// The stack still holds this street's stake (see dealCommunity), so a stake equal to
			// the stack is all in. Players out of the hand never count as all in.
			if (player.stack - amount <= 0 && player.inHand) {
				allIn = true;
				if (amount != 0) {
					mPlayers[seat].actionText = "All in " + amountString;
					log(htmlEncode(player) + " went all in with " + amountString);
				} else {
					mPlayers[seat].actionText = "All in";
					log(htmlEncode(player) + " went all in");
				}
				sound = 5;
			}
		}
		// An all-in replaces the per-action label, log line and sound.
		if (!allIn) switch (action) {
		case -1: // no action
			break;
		case 0: // fold
			if (seat == mMySeat) {
				inactivateButtons();
				mPreCheckButton.setChecked(false);
				mPreCheckButton.setEnabled(false);
				mPreCheckFoldButton.setChecked(false);
				mPreCheckFoldButton.setEnabled(false);
			}
			player.actionText = "Fold";
			player.inHand = false;
			log(htmlEncode(player) + " folded");
			break;
		case 1: // check
			player.actionText = "Check";
			log(htmlEncode(player) + " checked");
			sound = 3;
			break;
		case 2: // call
			player.actionText = "Call to " + amountString;
			log(htmlEncode(player) + " called to " + amountString);
			sound = 4;
			break;
		case 3: // bet
			player.actionText = "Bet " + amountString;
			log(htmlEncode(player) + " bet " + amountString);
			sound = 5;
			break;
		case 4: // raise
			mPlayers[seat].actionText = "Raise to " + amountString;
			log(htmlEncode(player) + " raised to " + amountString);
			sound = 6;
			break;
		case 5: // big blind
			player.actionText = "BB " + amountString;
			log(htmlEncode(player) + " posted big blind (" + amountString + ")");
			break;
		case 6: // small blind
			player.actionText = "SB " + amountString;
			log(htmlEncode(player) + " posted small blind (" + amountString + ")");
			break;
		case 8: // post
			player.actionText = "Post " + amountString;
			log(htmlEncode(player) + " posted " + amountString);
			break;
		// Unknown action codes return here. The timer is already stopped and any pot change
		// already made, but the view, sound and buttons are left untouched.
		default:
			return;
		}
		
		if (action == 0) {
			if (seat == mMySeat) {
				mPlayerViews[seat].updateDimCards();
				sound = 2;
			} else {
				mPlayerViews[seat].updateNewHand();
				sound = 2;
			}
		} else {
			mPlayerViews[seat].update();
		}
		
		
		if (playSound && sound != -1) {
			play(sound);
		}
		
		// Any action from the own seat, including one sent automatically by a pre-action, hides
		// the act buttons and closes an open amount dialog.
		if (seat == mMySeat) {
			mActButtonsLayout.setVisibility(View.GONE);
			
			if (allIn) {
				mPreCheckButton.setChecked(false);
	    		mPreCheckButton.setEnabled(false);
				mPreCheckFoldButton.setChecked(false);
	    		mPreCheckFoldButton.setEnabled(false);
	    	} else {
				// Re-enabled so pre-actions can be chosen for the rest of the hand; an all-in
				// leaves nothing to pre-select.
				mPreCheckButton.setEnabled(true);
				mPreCheckFoldButton.setEnabled(true);
	    	}
			if (mAmountDialog != null) {
				mAmountDialog.dismiss();
			}
		}
	}

	private void setTotalPot(long amount) {
		mTotalPot = amount;
		mTotalPotView.setText(QuatarenPoker.NR_FORMAT.format(mTotalPot));
	}
	
	private void addToTotalPot(long amount) {
		mTotalPot += amount;
		mTotalPotView.setText(QuatarenPoker.NR_FORMAT.format(mTotalPot));
	}

	private AmountDialog mAmountDialog;

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The loop re-posts itself every 500 ms only while resumed. onPause also removes the
			// pending message, and onResume posts a new one. Without that removal, a resume inside
			// the delay would run two loops.
			if (mResumed) {
		        mActionTimer.update();
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, ACTION_TIMER_UPDATE_INTERVAL);
			}
	    }
	};
	
	private final Runnable mUpdatePlayersRunnable = new Runnable() {
		public void run() {
			for (int i = 0; i < mSeats; i++) { // shared player views
				mPlayerViews[i].update();
			}
			mTotalPot = 0;
			mTotalPotView.setText("");
		}
	};
	
	private final void play(int sound) {
		AudioPlayer.getInstance(this).play(sound);
	}

	private void log(String logMessage) {
		// Inserting the newline first and then the message at 0 puts the newest message on top,
		// each followed by its own newline.
		logBuilder.insert(0, "\n");
		logBuilder.insert(0, Html.fromHtml(logMessage));
		mLogView.setText(logBuilder);
	}

	private static String htmlEncode(Object text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	private void onChatMessage(ChatMessage m) {
		String fromUsername = m.getFromUsername();
		// Server lines are shown even when chat is off.
		if (m.isFromServer()) {
			log(LOG_CHAT_COLOR 
					+ "Server:"
					+ "<i> " + m.getMessage() + "</i>"
					+ "</font>");
		} else if (mChatOn && !MutedDao.getInstance().isMute(fromUsername)) {
			String msg;
			if (mChatCensored) {
				msg = m.getCensoredMessage();
			} else {
				msg = m.getMessage();
			}
			
			String text = LOG_CHAT_COLOR
					+ (m.isSpectator() ? ("(spec) ") : "")
					+ htmlEncode(fromUsername) 
					+ ":"
					+ "<i> " + htmlEncode(msg) + "</i>"
					+ "</font>";
			
			// Spectators get no bubble. The sender's seat is found by name, ignoring case.
			if (!m.isSpectator()) {
				int seat = -1;
				for (Player p : mPlayers) {
					if (p != null && p.name.equalsIgnoreCase(fromUsername)) {
						seat = p.seat;
						break;
					}
				}
	
				// display chat bubble
				if (seat != -1 && (mShowOwnChatBubble || seat != mMySeat)) {
					mPlayerViews[seat].showChatBubble(msg);
				}
			}
			
			log(text);
		}
		
		// The mute notice is shown even when chat is off or the sender is muted.
		if (m.isMute()) {
			log(LOG_MUTE_COLOR 
					+ htmlEncode(fromUsername) 
					+ " is now mute for " 
					+ m.getMuteTime() 
					+ " minutes</font>");
		}
	}
	
	private void trimLog() {
		// Newest lines are at the front (see log), so deleting from index 1000 on drops the oldest
		// text. Up to 3000 chars are kept; 3200 chars are cut to 1000.
		if (logBuilder.length() > 3000) {
			logBuilder.delete(1000, logBuilder.length());
		}
	}
	
	private void leave() {
		leaveCleanup();
		if (mPokerService != null) {
			mPokerService.sendLeave(mId);
		}
		finish();
	}
	
	/**
	 * Closes without sending a leave, for cases where the server has already removed this client.
	 */
	private void onForcedLeave() {
		leaveCleanup();
		finish();
	}

	private void leaveCleanup() {
		if (mAmountDialog != null) {
			mAmountDialog.dismiss();
		}
	}
	
	private void inactivateButtons() {
		mCallButton.setText("Call"); // for next time
		mActButtonsLayout.setVisibility(View.GONE);
		mCheckFoldButton.setEnabled(false);
		mCallButton.setEnabled(false);
		mBetRaiseButton.setEnabled(false);
		// Chat comes back only if the preference allows it.
		if (mChatOn) {
			mChatButton.setEnabled(true);
		}
	}
	
	/**
	 * Clears the table between hands; mDealerPos must hold a seat.
	 */
	private void idle() {
		// hide dealer
		mDealerButtons[mDealerPos].setVisibility(ImageView.INVISIBLE);
		
		for (Player p : mPlayers) {
			if (p != null) {
				p.card1 = null;
				p.card2 = null;
				p.actionText = null;
				p.inHand = false;
				p.act = false;
				mActionTimer.stop();
				mPlayerViews[p.seat].updateNewHand();
			}
		}
		
		// hide community cards
		mNumCards = 0;
		for (int i = 0; i < mSeats; i++) {
			mCommunityCards[i].setCard(null);
		}
		
		// hide pots
		for (int i = 0; i < 4; i++) {
			mPotManagers[i].reset();
		}
		
		inactivateButtons();
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        if (!mHideDelayInfo && !isTournament()) {
			Toast t = Toast.makeText(getApplicationContext(), 
					"Your table chips will be banked in 0-2 minutes", 
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.BOTTOM, 0, 0);
			t.show();
		}
        
        if (mPokerServiceConn != null) {
        	mPokerServiceConn.disconnectFromService();
        }
    	
        // release the background image
    	ImageView or = (ImageView) findViewById(R.id.bg_spot);
    	or.setImageBitmap(null);
    	
    	System.gc();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        mResumed = false;
        // Sound and vibration are forced off while paused. onResume's loadPreferences restores the
        // saved preference values, so menu toggles, which change only the fields, do not survive a
        // pause.
        AudioPlayer.getInstance(this).setMuted(true);
		mVibrate = false;
        mActionTimer.stop();
		mHandler.removeMessages(MSG_UPDATE_TIMER);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		loadPreferences();
		
		// Idle time is measured by a fresh checker after each resume.
		mIdleChecker = new IdleChecker();
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, ACTION_TIMER_UPDATE_INTERVAL);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch(keyCode) {
		// Search is consumed and does nothing.
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back first closes the player info panel, and only otherwise asks to leave.
			if (mPlayerInfoView.getVisibility() == View.VISIBLE) {
				mPlayerInfoView.setVisibility(View.GONE);
			} else {
				showLeaveDialog();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	private void showLeaveDialog() {
		// A spectator leaves without confirmation.
		if (mMySeat == -1) {
        	leave();
		} else {
	        DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (id == DialogInterface.BUTTON_POSITIVE) {
						leave();
					}
				}
	        };
	        String msg = "Do you want to leave the table?";
			if (isTournamentAndStarted()) {
				String amountString = CurrencyFormatter.getInstance().format(mMinBuyIn, 1);
				msg += "\nYou will lose your " + amountString + " buyin.";
			}
			AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle("Leave table")
				.setMessage(msg)
				.setPositiveButton("Yes", cl)
				.setNegativeButton("No", cl)
				.create();
			ad.show();
		}
	}

	private boolean isTournamentAndStarted() {
		return isTournament() && mTournamentStarted;
	}

	private void makeView() {
		CardView.init(getApplicationContext());
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		DisplayMetrics  metrics = new DisplayMetrics();
		
		display.getMetrics(metrics);
		float density = metrics.density;
		
		// ACTION BUTTONS
		findViewById(R.id.button_options_menu).setOnClickListener(this);
		mCheckFoldButton = (Button) findViewById(R.id.button_check);
		mCheckFoldButton.setOnClickListener(this);
		mCallButton = (Button) findViewById(R.id.button_call);
		mCallButton.setOnClickListener(this);
		mBetRaiseButton = (Button) findViewById(R.id.button_bet);
		mBetRaiseButton.setOnClickListener(this);
		mChatButton = findViewById(R.id.button_chat);
		mChatButton.setOnClickListener(this);
		
		mPreCheckButton = (ToggleButton) findViewById(R.id.button_precheck);
		mPreCheckFoldButton = (ToggleButton) findViewById(R.id.button_precheckfold);
		mPreCheckFoldButton.setPadding(0, 0, 0, (int)(2 * density));
		mPreCheckButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mPreCheckFoldButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mActButtonsLayout = (ViewGroup) findViewById(R.id.act_buttons);
		mTotalPotView = (TextView) findViewById(R.id.total_pot);
		mTotalPotView.setTypeface(QuatarenPoker.font);
        mBlindView = (TextView) findViewById(R.id.blinds);
        mBlindView.setTypeface(QuatarenPoker.font);
        mCommunityCards = new CommunityCard[] {
				(CommunityCard) findViewById(R.id.card1),
				(CommunityCard) findViewById(R.id.card2),
				(CommunityCard) findViewById(R.id.card3),
				(CommunityCard) findViewById(R.id.card4),
				(CommunityCard) findViewById(R.id.card5) 
				};
		
		logBuilder = new SpannableStringBuilder();
		mLogView = (TextView) findViewById(R.id.log);
		mLogView.setTypeface(QuatarenPoker.font);
		
		mPlayerInfoView = (UserInfoView) findViewById(R.id.user_info);
		mPlayerInfoView.init(this, this);
		
		ViewGroup potLayout = (ViewGroup) findViewById(R.id.pot_layout);
		mPotManagers = new PotManager[4];
		{
			int potIndex = 0;
			// Pot layout children are grouped per pot: child index = pot * mSeats + seat. Pot 2,
			// seat 3 is child 13. The layout must hold 4 * 5 = 20 PotViews in that order.
			for (int i = 0; i < 4; i++) {
				PotManager potMan = new PotManager();
				PotView[] pots = new PotView[mSeats];
				for (int j = 0; j < mSeats; j++) {
					pots[j] = (PotView) potLayout.getChildAt(potIndex);
					potIndex++;
				}
				// mSmallBlind is still 0 here; the blinds arrive later in loadTableState.
				potMan.init(pots, width, height, density, mSmallBlind);
				mPotManagers[i] = potMan;
			}
		}
		
		mPlayerViews = new PlayerView[mSeats];
		mDealerButtons = new ImageView[mSeats];
		mPlayerViewListener = new View.OnClickListener() {
			public void onClick(View v) {
				byte seat = (byte)((PlayerView)v).getId();
				// Sitting is offered only on an empty seat, only to a spectator with enough chips,
				// and never in a started tournament. All join buttons are hidden right after the
				// request.
				if (mPlayers[seat] == null && mMySeat == -1 && mEnoughChips && (!isTournament() || !mTournamentStarted)) {
					mPokerService.sitDown(mId, seat);
					for (PlayerView pview : mPlayerViews) {
						pview.showJoin(false);
					}
				} else if (mPlayers[seat] != null) {
					// skip if user clicks own view while chat bubble visible
					if (seat != mMySeat || !((PlayerView) v).hideChat()) {
						mPlayerInfoView.prepare(mPlayers[seat], seat == mMySeat);
						mPokerService.requestUserInfo(mPlayers[seat].id);
					}
				}
			}
		};
		getLayoutInflater();
		int id[] = {
				R.id.player_0,
				R.id.player_1,
				R.id.player_2,
				R.id.player_3,
				R.id.player_4,
		};
		
		for (int i = 0; i < mSeats; i++) {
			PlayerView pv = (PlayerView)findViewById(id[i]);
			pv.init(mPlayerViewListener, i, density);
			// The view id is replaced by the seat index, which the click listener reads back.
			// After this, findViewById(R.id.player_N) no longer finds these views.
			pv.setId((byte)i);
			mPlayerViews[i] = pv;
			mDealerButtons[i] = pv.getDealerButton();
		}
	}
	
	private void sendNoJoinOkError(String from) {
		mGotNoJoinOk = true;
		
		String user = LoginDao.getInstance().getUserName(this);
		double time = (System.currentTimeMillis() - mReceivedTimTime) * 0.001;
		Configuration config = getResources().getConfiguration();
		String keyboard = "";
		if (config.keyboard == Configuration.KEYBOARD_NOKEYS) {
			keyboard = "nokeys";
		} else if (config.keyboard == Configuration.KEYBOARD_QWERTY) {
			keyboard = "qwerty_" + (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES ? "closed" : "open");
		} else if (config.keyboard == Configuration.KEYBOARD_12KEY) {
			keyboard = "12key_" + (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES ? "closed" : "open");
		}
		QuatarenPoker.sendReport("NO_JOINOK_" + from
				  + "__user_" + user
				  + "__table" + mId
				  + "__" + time
				  + "__keyboard_" + keyboard
				  );
	}

	public void onFriendAction(int action, int userId, String userName) {
		switch (action) {
		case 0: // add friend
			log(FRIEND_EVENT_COLOR + "Sending friend request to " + htmlEncode(userName) + ".");
			mPokerService.sendFriendRequest(userId, userName);
			break;
		case 1: // remove friend
			log(FRIEND_EVENT_COLOR + "Removing " + htmlEncode(userName) + " as friend.");
			mPokerService.sendFriendRemove(userId, userName);
			break;
		}
	}
	
	/**
	 * Stores the service on init, joins this table after login, and forwards each message after
	 * the base listener has handled it.
	 */
	final class MyPokerServiceListener extends PokerServiceBaseListener {
		public MyPokerServiceListener() {
			super(TableActivity.this);
		}
		public void onServiceInit(PokerService pokerService) {
			super.onServiceInit(pokerService);
			mPokerService = pokerService;
		}
		public void onLoggedIn() {
			mPokerService.joinTable(mId);
		}
		public void onMessage(com.quataren.poker.net.Message m) {
			super.onMessage(m);
			TableActivity.this.onMessage(m);
		}
	}

	// pre-check and pre-check/fold exclude each other
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking the other button calls back with false, which does nothing, so the pair
			// cannot loop.
			if (isChecked) {
				if (buttonView == mPreCheckButton) {
					mPreCheckFoldButton.setChecked(false);
				} else {
					mPreCheckButton.setChecked(false);
				}
			}
		}
	};
	
	private void setBuyIn(long min, long max) {
		mMinBuyIn = min;
		mMaxBuyIn = max;
	}
	
	private void setSmallBlind(int smallBlind, boolean changed) {
		mSmallBlind = smallBlind;
		int bb = TableMetaHelper.getBigBlind(mSmallBlind);
		mBlindView.setText(QuatarenPoker.NR_FORMAT.format(mSmallBlind) + "/" + QuatarenPoker.NR_FORMAT.format(bb));
		
		// Blind raises are logged only after a tournament has started; the join snapshot passes
		// changed=false.
		if (changed) {
			if (mTournamentStarted) {
				log("Blinds raised to " + this.mSmallBlind + "/" + bb);
			}
		}
	}
	
	private void setName(int name, long minBuyIn, byte format) {
		mName = TableMetaHelper.getName(name, minBuyIn, format);
	}

	public void onMute(String playerName) {
		log(LOG_MUTE_COLOR + "Muted " + htmlEncode(playerName) +"</font>");
	}

	public void onUnmute(String playerName) {
		log(LOG_MUTE_COLOR + "Unmuted " + htmlEncode(playerName) +"</font>");
	}
}
