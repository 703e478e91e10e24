/*
 * Runs the screen for one poker table. A ServiceConnector binds the poker service, and its
 * listener stores the service. Once logged in, the listener replays queued messages, sends a join
 * and then forwards every server message to onMessage. onMessage drops messages for other tables
 * or ones that arrive before a join or rejoin confirmation, then hands each message type to a
 * handler that updates the Player array, the seat views, the community cards, the four pot
 * controllers and the text log. Join and rejoin both rebuild the table through loadTableState. On
 * the user's turn, the action buttons, the amount dialog's confirm and the pre-action toggles send
 * bets through the service; mMySeat (-1 while spectating) and mSeats are read by most handlers.
 */
package com.quataren.poker.app;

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

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.database.MutedDao;
import com.quataren.poker.model.ConnectionSettings;
import com.quataren.poker.model.GameFormat;
import com.quataren.poker.model.Player;
import com.quataren.poker.model.rpc.shop.ShopProduct;
import com.quataren.poker.model.rpc.xp.Xp;
import com.quataren.poker.server.game.card.Card;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.util.IdleChecker;
import com.quataren.poker.util.command.CommandParser;
import com.quataren.poker.widget.AmountChooser;
import com.quataren.poker.widget.menu.PopupMenuHelper;
import com.quataren.poker.widget.table.CardView;
import com.quataren.poker.widget.table.CommunityCard;
import com.quataren.poker.widget.table.GainedAchievementView;
import com.quataren.poker.widget.table.HoleCard;
import com.quataren.poker.widget.table.PlayerView;
import com.quataren.poker.widget.table.PotView;

import app.client.state.LobbyCache;
import app.client.state.LoginStore;
import app.data.cache.ShopLoader;
import app.data.cache.XpLoader;
import app.dialog.AmountDialog;
import app.dialog.AttentionDialog;
import app.dialog.ChatDialog;
import app.dialog.ConnectionDialog;
import app.dialog.DelayUtils;
import app.dialog.DialogFactory;
import app.dialog.ShopDialog;
import app.dialog.UserInfoDialog;
import app.net.BaseConnectionListener;
import app.net.PendingMessageQueue;
import app.support.FeedbackManager;
import app.support.NotificationHelper;
import app.support.NumberFormatter;
import app.support.TableNameFormatter;
import app.wire.Message2;
import packet.ChatMessage2;
import packet.ExtendedRecord;
import packet.StatusMessage;
import protocol.messages.BitSetMessage;
import protocol.messages.ByteIndexMessage;
import protocol.messages.ByteValueMessage;
import protocol.messages.ByteValuePacket;
import protocol.messages.CompactIntMessage;
import protocol.messages.ConfigMessage;
import protocol.messages.ConfigPacket;
import protocol.messages.DescriptorPacket;
import protocol.messages.IntArrayMessage;
import protocol.messages.LongValuePacket;
import protocol.messages.LongWithOptionalMessage;
import protocol.messages.MaskedTextMessage;
import protocol.messages.OptionalFieldsMessage;
import protocol.messages.OptionalTimedMessage;
import protocol.messages.RecordListMessage;
import protocol.messages.RecordListPacket;
import protocol.messages.ShortValueMessage;
import protocol.messages.SlotArrayPacket;
import protocol.messages.StatsMessage;
import protocol.messages.TimedFlagsMessage;
import protocol.messages.TypedMessage;
import tableui.AchievementPopup;
import tableui.PotController;
import tableui.ProductFlyAnimator;
import tableui.TableCallback;
import tableui.TurnTimer;
import ui.OptionsMenuCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as click listener for its own buttons and dialogs, as amount-chooser listener and as
 * table, options-menu and attention-dialog callback, so the dialogs and popups it builds hand
 * `this` their results.
 */
public final class TableActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener,
		AmountChooser.AmountListener, TableCallback, OptionsMenuCallback, AttentionDialog.AttentionListener {
	
	/**
	 * Default turn length in seconds. onCreate gives the timer 20 * 1000 ms, until a join or
	 * rejoin message replaces it with the table's own value.
	 */
	static final byte ACTION_TIMEOUT = 20;
	
	private static final String TAG = "TableActivity";
	
	// Server properties: the seats of the table, from the "num_seats" extra, else grown by growSeats (at most the 8 seat views)
	private byte mSeats = 5;
	
	// Dialogs
	// These constants are local only so they don't need to start at 1.
	private static final byte DIALOG_AMOUNT = 10;
	private static final byte DIALOG_CHAT = 11;
	private static final byte DIALOG_CONNECTION = 12;
	
	/**
	 * The only message mHandler handles. onResume posts the first one and onPause removes any
	 * pending one, which stops the redraw loop.
	 */
	private static final int MSG_UPDATE_TIMER = 0;
	
	/**
	 * Milliseconds between action-timer redraws while the screen is resumed.
	 */
	static final short ACTION_TIMER_UPDATE_INTERVAL = 500;
	
	/**
	 * Indexed by the rank value of a shown hand in onShowHand, with index 0 the best hand; a value
	 * of 4 logs "Flush".
	 */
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
	
	/**
	 * Inserted at the top of the log when each new hand starts, so hands are visually separated.
	 */
	private static final String SEPARATOR_STRING = 
		"~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"; 
	
	/**
	 * Opening font tags for the log. Each caller closes them with </font>, and log turns the
	 * markup into spans through Html.fromHtml.
	 */
	private static final String LOG_CHAT_COLOR = "<font color='#4b99ff'>";
	private static final String LOG_MUTE_COLOR = "<font color='#ff6600'>";
	private static final String LOG_SEAT_COLOR = "<font color='#838383'>";
	private static final String LOG_TOURNAMENT_COLOR = "<font color='#00ffff'>";
	
	private static final String LOG_WIN_COLOR = "<font color='#f4e251'>";

	private static final String FRIEND_EVENT_COLOR = "<font color='#14bb28'>";
	
	/**
	 * Table state value meaning no hand is being played; loadTableState then calls idle instead of
	 * restoring bets and the acting seat.
	 */
	private static final byte STATE_IDLE = 0;
	
	/**
	 * Profile dialog opened by tapping a seated player; Back closes it before offering to leave.
	 */
	private UserInfoDialog mPlayerInfoView;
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
	/**
	 * Indexed by seat, sized to mSeats; a null entry is an empty seat. loadTableState replaces the
	 * whole array, and growSeats copies it into a longer one.
	 */
	private Player[] mPlayers;
	/**
	 * Four controllers: index 0 for the main pot, then the side pots; onHandDone and updatePots
	 * address them by pot number.
	 */
	private PotController[] mPotManagers;
	private Vibrator mVibrator;
	private View.OnClickListener mPlayerViewListener;
	
	/**
	 * What the amount dialog is open for: 1 or 2 bet or raise, 3 or 4 buy-in or rebuy. It is 0
	 * before any use and -1 after a confirm or cancel, which makes onPrepareDialog configure
	 * nothing.
	 */
	private int mDialogAction;
	/**
	 * Cleared by game error 3. While false, no join button is offered on empty seats and taps on
	 * empty seats do not sit down.
	 */
	private boolean mEnoughChips = true;
	/**
	 * Taken from onAct's end time; the amount dialog starts at this value, capped at the player's
	 * stack.
	 */
	private long mBetOrRaiseAmount;
	private long mMinBuyIn;
	private long mMaxBuyIn;
	
	/**
	 * Own seat index, or -1 as spectator. It is derived by loadTableState from the login alias,
	 * set by a sit-down carrying the service username, and cleared when a leave message has
	 * flag80.
	 */
	private byte mMySeat = -1;
	/**
	 * Set from join, rejoin and blind messages; 0 until the first of them arrives.
	 */
	private int mSmallBlind;
	/**
	 * True between onResume and onPause. It keeps the timer loop running and decides whether a
	 * turn also raises a notification.
	 */
	boolean mResumed;
	
	private ServiceConnector mPokerServiceConn;
	private boolean mSoundOn;
	private boolean mShowOwnChatBubble;
	private boolean mChatOn;
	private BaseConnectionListener mListener;
	private PokerService mPokerService;
	/**
	 * Game format byte from join or rejoin; isTournament reads it.
	 */
	private byte mFormat;
	/**
	 * Set by ignoreMessage on the first join ok or rejoin ok. Until then, table messages other
	 * than game errors are dropped.
	 */
	private boolean mReceivedJoinOkMessage;
	/**
	 * These three flags are copied from the last onAct message and decide what the check/fold and
	 * bet/raise buttons and onConfirm send.
	 */
	private boolean mIsBetAvailable;
	private boolean mIsCheckAvailable;
	private boolean mIsRaiseAvailable;
	/**
	 * One timer shared by all seats. Each start moves it to the acting seat's view, and mHandler
	 * redraws it every half second.
	 */
	TurnTimer mActionTimer = new TurnTimer();
	/**
	 * Running total shown above the table. It is rebuilt on join, grown by each bet, replaced by
	 * pot updates and cleared two seconds after a hand ends.
	 */
	private long mTotalPot;
	/**
	 * Seat with the dealer button, or -1 before any is known, so code that hides the button checks
	 * it first.
	 */
	private byte mDealerPos = -1;
	/**
	 * Count of community cards dealt this hand; dealCommunity reads it to label the Flop, Turn or
	 * River.
	 */
	private byte mNumCards;
	/**
	 * elapsedRealtime when the connection dialog last opened. It is 0 before that, so a rejoin
	 * shows the tip once more than five minutes have passed since boot.
	 */
	private long mConnectionDialogTimestamp;
	private boolean mHideDelayInfo;
	/**
	 * Recreated on every onResume and touched when chat is sent; onMessage leaves the table when
	 * it reports idle.
	 */
	private IdleChecker mIdleChecker;
	private boolean mTournamentStarted;
	private int mId;
	private boolean mChatCensored = false;
	private String mName;
	/**
	 * Set when a no-join-ok report is sent, so a later join ok sends a follow-up report.
	 */
	private boolean mGotNoJoinOk;
	// An invite tap waits for the friend list (18)
	private boolean mInviteAsked;
	/**
	 * Wall-clock milliseconds of the join ok, from which both reports compute elapsed seconds.
	 */
	private long mReceivedTimTime;

	// Remote config and its fair-play notice (ConfigListener)
	public FirebaseRemoteConfig remoteConfig;
	public AttentionDialog attentionDialog;
	/** When the last action was played at this table (elapsedRealtime), for an MTT move. */
	private long mLastActionTime;
	/** Set while an MTT move waits to close this table. */
	private boolean mClosing;
	/**
	 * From the "auto_seat_me" extra. The join ok then sits the user in the lowest free seat.
	 */
	private boolean mAutoSeat;
	/**
	 * From "pn_buyinmax": the buy-in chooser starts at the maximum rather than at 0.
	 */
	private boolean mBuyInMax;
	/**
	 * From "duel_buyin": a positive value makes a rebuy confirm that amount without showing the
	 * dialog.
	 */
	private long mDuelBuyIn;
	/**
	 * Seat whose player card was last opened; onComplete sends shop purchases to it.
	 */
	private int mGiftSeat = -1;
	private AchievementPopup mAchievementPopup;
	private ProductFlyAnimator mProductFly;
	
	/**
	 * Reads the table id and launch extras, then builds the views before loadPreferences, because
	 * loadPreferences enables the chat button that makeView looks up. Joining waits for the
	 * service listener's onLoggedIn.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_activity);
        mId = getIntent().getExtras().getInt("id");
        Bundle extras = getLaunchExtras();
        // Without "num_seats" the default of 5 stays, and growSeats may widen it as higher seats
        // are reported.
        mSeats = extras.getByte("num_seats", mSeats);
        // Falls back to the tournament name. If both are missing, mName stays null and setName
        // builds one when the join arrives.
        mName = extras.getString("table_name", extras.getString("mtt_name"));
        mAutoSeat = extras.getBoolean("auto_seat_me");
        mBuyInMax = extras.getBoolean("pn_buyinmax");
        mDuelBuyIn = extras.getLong("duel_buyin");
        // Default turn length until join or rejoin supplies the table's own.
        mActionTimer.setDuration(ACTION_TIMEOUT * 1000);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        makeView();
        loadPreferences();
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // To get top notch graphics switch to RGBA_8888 mode
        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        log("Connecting to table...");
        if (extras.getBoolean("moved")) {
        	log(LOG_TOURNAMENT_COLOR + "You were moved to this table.</font>");
        }
        mListener = new MyPokerServiceListener();
        // The connector binds the service and delivers it to the listener's onServiceBound, which
        // sets mPokerService.
        mPokerServiceConn = new ServiceConnector(this, mListener);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        DelayUtils.runAfter(3, new ConfigListener(this));
    }
    
    /**
     * Runs in onCreate and on every onResume, so preference changes made elsewhere take effect on
     * return. It also restores mVibrate and the mute state, which onPause cleared.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSoundOn = prefs.getBoolean("sound", true);
        FeedbackManager.getInstance(this).setMuted(!mSoundOn);
        mVibrate = prefs.getBoolean("vibration", false);
        // A static flag, so the setting applies to every hole card view at once.
        HoleCard.animationsEnabled = prefs.getBoolean("animations", true);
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
    
    /**
     * Rereads the default preferences; the chat options dialog calls this from its negative
     * button.
     */
    private void updateChatSettings() {
        updateChatSettings(PreferenceManager.getDefaultSharedPreferences(this));
    }
    
    /**
     * With chat disabled the chat button is greyed out; inactivateButtons re-enables it only while
     * chat is on.
     */
    private void updateChatSettings(SharedPreferences prefs) {
        mShowOwnChatBubble = prefs.getBoolean("show_own_chat_bubble", true);
        mChatOn = !prefs.getBoolean("disable_chat", false);
        mChatCensored = prefs.getBoolean("censor_chat", true);
        mChatButton.setEnabled(mChatOn);
    }
    
    /**
     * Action buttons are matched by reference; the chat and options buttons are matched by view
     * id.
     */
    public void onClick(View v) {
    	if (v == mCheckFoldButton) {
    		// Hides and disables the action buttons before sending, so the same turn cannot be
    		// sent twice.
    		inactivateButtons();
    		// The button reads "Check" when the last onAct allowed a check, and "Fold" otherwise,
    		// so the action sent matches its label.
    		if (mIsCheckAvailable) {
    			mPokerService.sendBet(mId, 1); // check
    		} else 
    			mPokerService.sendBet(mId, 0); // fold
    	} else if (v == mCallButton) {
    		inactivateButtons();
			mPokerService.sendBet(mId, 2); // call
    	} else if (v == mBetRaiseButton) {
    		// dialog action 1 = bet, 2 = raise
    		mDialogAction = mIsBetAvailable ? 1 : 2;
			showAmountDialog();
    	} else {
    		switch (v.getId()) {
    		case R.id.button_chat:
    			showDialog(DIALOG_CHAT);
    			break;
    		case R.id.button_options_menu:
    			PopupMenuHelper.showTablePopup(this, v, this);
    			break;
    		}
    	}
    }
    
    /**
     * Managed dialogs are created once per id. The amount dialog is kept in mAmountDialog so that
     * later code can reconfigure or dismiss it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	if (id == DIALOG_AMOUNT) {
    		dialog = mAmountDialog = new AmountDialog(this, this, false);
    	} else if (id == DIALOG_CHAT) {
    		dialog = new ChatDialog(this, this);
    	} else if (id == DIALOG_CONNECTION) {
    		Log.d("TableActivity", "creating connection dialog");
    		dialog = new ConnectionDialog(this, this);
    	}
    	return dialog;
    }
    
    /**
     * Prepares the amount dialog each time it shows; the host running this app here (Robolectric)
     * calls onPrepareDialog only when the dialog is first created.
     */
    private void showAmountDialog() {
    	// Skipped on first use, when the dialog does not exist yet and showDialog will create and
    	// prepare it.
    	if (mAmountDialog != null) {
    		onPrepareDialog(DIALOG_AMOUNT, mAmountDialog);
    	}
    	showDialog(DIALOG_AMOUNT);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_AMOUNT) {
    		// Opening the amount dialog with no pending action or no seat is not expected; it is
    		// reported, and the chooser is left unconfigured.
    		if (mDialogAction == 0 || mMySeat == -1) {
    			sendNoJoinOkError("onPrepare_seat=" + mMySeat);
    		} else {
    			Player p = mPlayers[mMySeat];
    			if (mDialogAction == 1 || mDialogAction == 2) { // bet or raise
    				// the amount never exceeds the stack
    				((AmountDialog)dialog).getChooser().configure(mDialogAction, Math.min(mBetOrRaiseAmount, p.stack), p.stack, 0);
    			} else if (mDialogAction == 3 || mDialogAction == 4) { // buyin or rebuy
        			((AmountDialog)dialog).getChooser().configure(mDialogAction, mMinBuyIn, mMaxBuyIn, mBuyInMax ? mMaxBuyIn : 0);
    			}
    		}
    	} else if (id == DIALOG_CONNECTION) {
    		if (mPokerService != null) {
	    		// set connection settings when showing up on screen
	    		ConnectionDialog cd = (ConnectionDialog) dialog;
				cd.setSettings(mPokerService.getConnectionSettings());
    		}
    	}
    }

	/**
	 * The amount dialog's confirm. Cancel and Back leave the dialog without sending anything, so a
	 * rebuy is not bought by closing it.
	 */
	public void onConfirm(long amount) {
		{
    		// Runs before anything is sent, whatever the dialog was opened for.
    		inactivateButtons();
			
			// Bet or raise is decided by the flags of the last onAct, not by mDialogAction. If
			// neither flag is set, nothing is sent.
			if (mDialogAction == 1 || mDialogAction == 2) {
				if (mIsBetAvailable) {
		    		mPokerService.sendBetWithTime(mId, 3, amount); // bet
				} else if (mIsRaiseAvailable) {
	    			mPokerService.sendBetWithTime(mId, 4, amount); // raise
				}
			} else {
				// An amount of -1 from the chooser means leave instead of buying in.
				if (amount == -1) { // leave
					leave();
				} else {
					if (mDialogAction == 3 || mDialogAction == 4) {
			    		// The buy-in goes to the user's own seat.
			    		mPokerService.sendBuyIn(mId, amount, mMySeat);
					}
				}
			}
			// Clears the pending action, so a later prepare of the amount dialog configures
			// nothing.
			mDialogAction = -1;
		}
	}

	public void onCancel() {
		mDialogAction = -1;
	}

	/**
	 * Chat text goes to CommandParser first, and only text it does not handle is sent as chat. The
	 * connection dialog applies its settings and then reconnects.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (dialog instanceof ChatDialog) {
			mIdleChecker.updateLastActive();
			String text = ((ChatDialog)dialog).getText();
			if (!CommandParser.getInstance().parse(text, this)) { // no parsed command
				mPokerService.sendChatMessage(mId, text);
			}
		} else if (dialog instanceof ConnectionDialog) {
			if (mPokerService != null) {
				ConnectionDialog cd = (ConnectionDialog) dialog;
				ConnectionSettings cs = cd.getSettings();
				mPokerService.applySettings(cs);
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

	/**
	 * Menu titles reflect the current mute and vibrate toggles each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// show the status bar while the options menu is open
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
		menu.findItem(R.id.menu_table_name).setTitle(mName);
		menu.findItem(R.id.menu_mute).setTitle(mSoundOn ? "Mute" : "Unmute");
		menu.findItem(R.id.menu_mute).setIcon(mSoundOn ? R.drawable.ic_menu_sound_off : R.drawable.ic_menu_sound_on);
		menu.findItem(R.id.menu_vibrate).setTitle(mVibrate ? "Don't vib." : "Vibrate");
		return true;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.onOptionsMenuClosed(menu);
	}
	
	/**
	 * Reuses the existing listener, or makes a new one if none exists. The call is skipped while
	 * the service is not bound.
	 */
	private void reconnect() {
		if (mPokerService != null) {
	        if (mListener == null) {
				mListener = new MyPokerServiceListener();
	        }
			mPokerService.reconnectWith(mListener);
		}
	}

	/**
	 * Mute flips mSoundOn and the feedback manager; vibrate flips only the field. Neither is
	 * written to preferences, so both revert to the stored values at the next onResume.
	 */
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
	        FeedbackManager.getInstance(this).setMuted(!mSoundOn);
			break;
		case R.id.menu_vibrate:
			mVibrate = !mVibrate;
			break;
		}
		return true;
	}

	/**
	 * The timestamp hides the rejoin tip for five minutes after the dialog is opened.
	 */
	private void showConnectionDialog() {
		showDialog(DIALOG_CONNECTION);
		mConnectionDialogTimestamp = SystemClock.elapsedRealtime();
	}
    
    /**
     * The negative button rereads chat preferences, so changes made in the dialog apply at once.
     */
    private void showChatSettingsDialog() {
    	DialogInterface.OnClickListener negClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateChatSettings();
			}
    	};
		Dialog d = DialogFactory.createChatOptionsDialog(this, negClick);
		d.show();
	}

    /**
     * For example, with mId 5, a message with an extra, sequence 7 and type 37 makes the client
     * leave table 7 and is dropped. Before the join ok, types 34 and 45 pass through and set the
     * flag; other messages with an extra are dropped unless they are game errors; messages without
     * an extra always pass.
     */
    private boolean ignoreMessage(Message2 m) {
    	boolean ignore = false;
    	// A message with an extra carries a table id in its sequence, which is compared with this
    	// table.
    	if (m.hasExtra() && m.getSequence() != mId) {
    		// message for another table: leave it unless it is a leave (31) or game error (46)
    		if (m.getType() != 31 && m.getType() != 46) {
				mPokerService.sendLeave(m.getSequence());
    		}
    		ignore = true;
    	} else {
			// until join ok (34) or rejoin ok (45) arrives, ignore table messages other than game errors (46)
			if (!mReceivedJoinOkMessage) {
				if (m.getType() == 34) {
					mReceivedJoinOkMessage = true;
					// Kept for the elapsed time in the no-join-ok reports.
					mReceivedTimTime = System.currentTimeMillis();
				} else if (m.getType() == 45) {
					mReceivedJoinOkMessage = true;
				} else if (m.hasExtra()) {
					if (m.getType() != 46) {
						ignore = true;
					}
				}
			}
    	}
    	return ignore;
    }
    
    /**
     * Does nothing once the activity is finishing. After filtering, an idle check can leave the
     * table before the message is handled.
     */
    public void onMessage(Message2 m) {
    	if (!isFinishing()) {
	    	if (ignoreMessage(m)) {
		    	return;
		    }
	
	    	// The checker is told whether the user is only watching.
	    	if (mIdleChecker.isIdle(this, isSpectator())) {
	    		leave();
	    		return;
	    	}
	    	
	    	// Each known type goes to its handler, which casts the message to that type's class;
	    	// unknown types are ignored.
	    	switch (m.getType()) {
			case 1:
				onError((StatusMessage) m);
				break;
			case 7:
				// A profile reply fills the user info dialog; the second argument says whether the
				// user is seated.
				mPlayerInfoView.showProfileDelayed((ChatMessage2) m, mMySeat != -1);
				break;
			case 32:
				onChatMessage((MaskedTextMessage) m);
				break;
			case 17:
				onFriendEvent((ExtendedRecord) m);
				break;
			case 34:
				onJoinOk((ConfigMessage) m);
				break;
			case 45:
				onRejoinOk((ConfigPacket) m);
				break;
			case 48:
				onRejoinOther((ByteValuePacket) m);
				break;
			case 35:
				onSitDown((DescriptorPacket) m);
				break;
			case 18:
				// A friend list only leads to the invite dialog when an invite tap is waiting for
				// it.
				if (mInviteAsked) {
					inviteFriends();
				}
				break;
			case 31:
				playerLeft((OptionalFieldsMessage) m);
				break;
			case 36:
				onNewHand((StatsMessage) m);
				break;
			case 38:
				onAct((TimedFlagsMessage) m);
				break;
			case 44:
				onActOther((ByteValueMessage) m);
				break;
			case 37:
				onPlayerAction((OptionalTimedMessage) m);
				break;
			case 42:
				onShowHand((SlotArrayPacket) m);
				break;
			case 39:
				IntArrayMessage dcm = (IntArrayMessage) m;
				if (dcm.getValues().length == 3) {
				}
				dealCommunity(dcm);
				break;
			case 40:
				onHandDone((RecordListMessage) m);
				break;
			case 33:
				onBuyIn((LongWithOptionalMessage) m);
				break;
			case 43:
				onRebuy((LongValuePacket) m);
				break;
			case 49:
				onPot((RecordListPacket) m);
				break;
			case 50:
				onBlindMessage((CompactIntMessage)m);
				break;
			case 46:
				onGameError((ByteIndexMessage) m);
				break;
			case 41:
				idle();
				break;
			case 51:
				onTableEvent((TypedMessage) m);
				break;
			}
    	}
    }

	/**
	 * Passing true lets setSmallBlind log the raise, which it does only once a tournament has
	 * started.
	 */
	private void onBlindMessage(CompactIntMessage m) {
		setSmallBlind(m.getValue(), true);
	}

	/**
	 * Table events of type 51: a gift (2: the product, the seats it goes to, the giver's seat)
	 * flies to the seats; an achievement (6: its id) shows in the achievement popup.
	 */
	private void onTableEvent(TypedMessage m) {
		// Nothing is shown when the shop is not loaded or does not know the product.
		if (m instanceof BitSetMessage) {
			BitSetMessage gift = (BitSetMessage) m;
			ShopProduct product = ShopLoader.getShop(this) != null ? ShopLoader.getShop(this).getProduct(gift.getBits()) : null;
			if (product != null) {
				mProductFly.showAll(product, gift.getFlags(), gift.getIndices());
			}
		} else if (m instanceof ShortValueMessage) {
			// Nothing is shown when the XP data is not loaded or does not know the achievement id.
			Xp xp = XpLoader.getXp(this);
			if (xp != null && xp.getAchievement(((ShortValueMessage) m).getValue()) != null) {
				mAchievementPopup.show(xp.getAchievement(((ShortValueMessage) m).getValue()));
			}
		}
	}

	/**
	 * Only levels 15 to 18, the friend-request failures, are logged; other levels are ignored.
	 */
	private void onError(StatusMessage m) {
		switch (m.getLevel()) {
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
	
	/**
	 * Friend requests and unfriend notices from muted names are not logged; the other friend
	 * events are always logged.
	 */
	private void onFriendEvent(ExtendedRecord m) {
		switch (m.getKind()) {
		case 1:
			log(FRIEND_EVENT_COLOR + htmlEncode(m.getName()) + " logged in</font>");
			break;
		case 2:
			log(FRIEND_EVENT_COLOR + htmlEncode(m.getName()) + " joined table " + htmlEncode(m.getExtra()) + "</font>");
			break;
		case 3:
			if (!MutedDao.getInstance().isMute(m.getName())) {
				log(FRIEND_EVENT_COLOR + htmlEncode(m.getName()) + " wants to be your friend." + "</font>");
			}
			break;
		case 4:
			log(FRIEND_EVENT_COLOR + htmlEncode(m.getName()) + " is now your friend." + "</font>");
			break;
		case 5:
			if (!MutedDao.getInstance().isMute(m.getName())) {
				log(FRIEND_EVENT_COLOR + htmlEncode(m.getName()) + " does not want to be your friend anymore." + "</font>");
			}
			break;
		case 6:
			log(FRIEND_EVENT_COLOR + htmlEncode(m.getName()) + " does not want to be your friend." + "</font>");
			break;
		}
	}
    
	/**
	 * The message's time value is the amount bought, and it is added to the seat's stack. In a
	 * tournament the log shows the table's minimum buy-in instead of that amount.
	 */
	private void onBuyIn(LongWithOptionalMessage bim) {
		int seat = bim.getExtra();
		mPlayers[seat].stack += bim.getTime();
		mPlayers[seat].active = true;
		mPlayerViews[seat].refresh();
		long l = isTournament() ? mMinBuyIn : bim.getTime();
		String amountString = NumberFormatter.getInstance().format(l, 0);
		log(LOG_SEAT_COLOR + htmlEncode(mPlayers[seat]) + " bought in for " + amountString + "</font>");
	}
	
	/**
	 * The new maximum comes from the message. For example, with a minimum of 100, a duel amount of
	 * 500 and a maximum of 400, onConfirm(400) is sent; a duel amount of 50 would send 100.
	 */
	private void onRebuy(LongValuePacket m) {
		mMaxBuyIn = m.getValue();
		mDialogAction = 4; // rebuy
		// A duel buys in its agreed amount without asking.
		if (mDuelBuyIn > 0) {
			onConfirm(Math.max(mMinBuyIn, Math.min(mDuelBuyIn, mMaxBuyIn)));
			return;
		}
		showAmountDialog();
	}
	
	/**
	 * Error 3 clears mEnoughChips so later seat offers show no join button. Error 8 closes the
	 * screen without sending a leave. Error 7 leaves only before the join ok. Error 10 leaves only
	 * when it names this table.
	 */
	private void onGameError(ByteIndexMessage m) {
		int type = m.getIndex();
		switch (type) {
		case 3:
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
			if (!mReceivedJoinOkMessage) {
				leave();
			}
			break;
		case 10:
			int tid = m.getSequence();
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

	/**
	 * The message sets the timer length in seconds, then loadTableState rebuilds seats, cards,
	 * pots and turn state.
	 */
	private void onJoinOk(ConfigMessage m) {
		mActionTimer.setDuration(m.getRetries() * 1000);
		loadTableState(
				m.getPort(), 
				m.getInterval(), 
				m.getKind(), 
				m.getMode(), 
				m.getKey(), 
				m.getEntries(), 
				m.getTimestamps(), 
				m.getLevel(), 
				m.getDelayMillis(),
				m.getPriority(),
				m.getDeadline(),
				m.getWindow(),
				m.isEnabled()
				);
		log("Connected to table " + mName);

        // The banking-delay note applies only to cash tables, and the user can switch it off.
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
		// Play now: sit on the first free seat at once
		if (mAutoSeat && isSpectator()) {
			// Sends a sit-down for the lowest empty seat only; the seat is taken later, when the
			// sit-down message arrives.
			for (int i = 0; i < mSeats; i++) {
				if (mPlayers[i] == null) {
					mPokerService.sendSitDown(mId, (byte) i);
					break;
				}
			}
		}
    	// A previous no-join-ok report gets a follow-up so the two can be matched.
    	if (mGotNoJoinOk) {
			String user = LoginStore.getInstance().getAlias(this);
			double time = (System.currentTimeMillis() - mReceivedTimTime) * 0.001;
			
			QuatarenPoker.sendReport("GOT_JOINOK"
								  + "__user_" + user
								  + "__table" + mId
								  + "__" + time
								  );
		}
	}
	
	/**
	 * Logs the reconnect, picks the own seat (spectator when data is present, otherwise the
	 * message's flags), then rebuilds the table.
	 */
	private void onRejoinOk(ConfigPacket m) {
		String msg = "Reconnected";
		log(msg);
		if (m.isDataPresent()) {
			if (!isSpectator()) {
			}
			mMySeat = -1;
		} else {
			mMySeat = m.getFlags();
		}
		mActionTimer.setDuration(m.getPrimaryId() * 1000);
		loadTableState(
				m.getHeaderCount(), 
				m.getHeaderLimit(), 
				m.getHeaderVersion(), 
				m.getHeaderMode(), 
				m.getHeaderData(), 
				m.getHeaderEntries(), 
				m.getHeaderValues(), 
				m.getHeaderPriority(), 
				m.getSecondaryId(),
				m.getHeaderKind(),
				m.getHeaderSize(),
				m.getHeaderStamp(),
				m.isHeaderEnabled()
				);
		
		// Restores the user's hole cards at the own seat from the row and column values.
		if (m.isPositioned()) {
			Card card1 = new Card(m.getRow());
			Card card2 = new Card(m.getColumn());
			mPlayers[mMySeat].setHand(card1, card2);
			mPlayerViews[mMySeat].updateCards(false);
		}
		
		// show hint unless the connection dialog was opened in the last 5 minutes
		long t = SystemClock.elapsedRealtime();
		// 300000 ms is five minutes.
		if (t - mConnectionDialogTimestamp > 300000L) {
			log("Tip: Adjust connection settings by pressing Menu/Connection.");
		}
	}
    
	/**
	 * Clears the views for the current seat count, all five community cards and all four pot
	 * controllers.
	 */
	private void resetTableState() {
		for (int i = 0; i < mSeats; i++) {
			mPlayerViews[i].clearPlayer();
			mDealerButtons[i].setVisibility(ImageView.INVISIBLE);
		}
		for (CommunityCard card : mCommunityCards) {
			card.setCard(null);
		}
		for (int i = 0; i < 4; i++) {
			mPotManagers[i].hide();
		}
	}
	
	/**
	 * Depends on mFormat, so it is only meaningful after a join or rejoin has loaded the table.
	 */
	private boolean isTournament() {
		return GameFormat.isTournament(mFormat);
	}
	
	/**
	 * Shared by join and rejoin. The order is reset, number format and blinds, buy-in, blind,
	 * name, dealer, players, pots, join buttons, then turn state. For example, two players with
	 * stakes 20 and 40 in a running hand and pots [100, 50] give a total pot of 210.
	 */
	private void loadTableState(int name, 
								int smallBlind, 
								byte dealerPosition, 
								byte state, 
								byte[] tableCards, 
								ConfigMessage.Setting[] players, 
								long[] pots, 
								byte currentPos, 
								int timeElapsedMs, 
								byte format, 
								long minBuyIn, 
								long maxBuyIn, 
								boolean tournamentStarted) {
		resetTableState();

		mFormat = format;
		
		NumberFormatter cf = NumberFormatter.getInstance();
        LinearLayout bl = (LinearLayout) findViewById(R.id.blinds_layout);
		// Cash tables format amounts with default 0 and hide the blinds bar; tournaments use 1 and
		// show it.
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
		
		// A fresh array sized to the current seats; growSeats enlarges it for any higher seat
		// named by the dealer or a player.
		mPlayers = new Player[mSeats];
		if (mDealerPos != -1) {
			growSeats(mDealerPos);
			// The dealer button is shown only while a hand is in play.
			if (state != STATE_IDLE) {
				mDealerButtons[mDealerPos].setVisibility(ImageView.VISIBLE);
			}
		}
		
		// prepare table cards
		mNumCards = 0;
		int length = tableCards.length;
		// Table cards fill the community slots from the first one, and mNumCards ends at their
		// count.
		for (int i = 0; i < length; i++) {
			int card = tableCards[i];
			mCommunityCards[mNumCards].setCard(new Card(card));
			mNumCards++;
		}
		
		// prepare players
		long totalPot = 0;
		// The own seat is re-derived by a case-insensitive match between player names and the
		// login alias; the first match wins.
		mMySeat = -1;
		String myUsername = LoginStore.getInstance().getAlias(this);
		for (ConfigMessage.Setting s : players) {
			Player p = new Player(s);
			growSeats(p.seat);
			mPlayers[p.seat] = p;
			if (mMySeat == -1 && p.name.equalsIgnoreCase(myUsername)) {
				mMySeat = (byte) p.seat;
			}
			playerJoined(p.seat, false);
			// Only while a hand is in play do players' stakes count toward the pot and their last
			// actions get replayed, silently.
			if (state != STATE_IDLE) {
				totalPot += p.stakeInDeal;
				onPlayerAction(p.seat, p.action, p.stakeInDeal, false);
			}
		}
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
			// Empty seats show a join button (state 1) only with enough chips and no started
			// tournament, otherwise state 0.
			boolean showJoin = mEnoughChips && !tournamentStarted;
			for (int i = 0; i < mSeats; i++) {
				if (mPlayers[i] == null) {
					mPlayerViews[i].setState((byte) (showJoin ? 1 : 0));
				}
			}
		}
		
		// prepare state
		if (state == STATE_IDLE) {
			idle();
		} else {
			// With no acting seat, the timer stops and every act flag is cleared. Otherwise the
			// timer restarts for that seat, offset by the time already used.
			if (currentPos == -1) {
				mActionTimer.stop();
				for (Player p : mPlayers) {
					if (p != null) {
						p.act = false;
					}
				}
			} else {
				if (mPlayers[currentPos] != null) {
					onActOther(currentPos, timeElapsedMs);
				}
			}
		}
	}

	private void onRejoinOther(ByteValuePacket m) {
		log(LOG_SEAT_COLOR + htmlEncode(mPlayers[m.getValue()]) + " reconnected</font>");
	}
	
	/**
	 * Seats are grown first so the seat index is in range. The seat becomes the user's own when
	 * the name matches the service username, ignoring case.
	 */
	private void onSitDown(DescriptorPacket sdm) {
		growSeats(sdm.getType3());
		mPlayers[sdm.getType3()] = new Player(sdm.getTag(), sdm.getName(), sdm.getType3(), sdm.getLevel(), sdm.getMode(), sdm.getStamp());
		
		// remember my seat if I'm the one sitting down
		if (sdm.getName().equalsIgnoreCase(mPokerService.getUsername())) {
			mMySeat = sdm.getType3();
			playerJoined(mMySeat, true);
		} else {
			playerJoined(sdm.getType3(), true);
		}
	}
	
	/**
	 * Seats not in a hand get their cards cleared. When the seat is the user's own, every empty
	 * seat switches to the invite state 2. In tournaments, sit-downs are not logged.
	 */
	private void playerJoined(int seat, boolean log) {
		mPlayerViews[seat].setPlayer(mPlayers[seat], seat == mMySeat, log);
		if (!mPlayers[seat].inHand) {
			mPlayerViews[seat].resetCards();
		}
		mPlayerViews[seat].setFrameVisible(true);
		// Seated, the empty seats offer to invite friends
		if (seat == mMySeat) {
			for (int i = 0; i < mSeats; i++) {
				if (mPlayers[i] == null) {
					mPlayerViews[i].setState((byte) 2);
				}
			}
		}
		if (log && !isTournament()) {
			log(LOG_SEAT_COLOR + htmlEncode(mPlayers[seat]) + " sat down</font>");
		}
	}
	
	/**
	 * The low bits give the seat. Flag80 marks the user's own leave: the seat is dropped, and
	 * unless the user becomes a spectator the screen closes without sending a leave.
	 */
	private void playerLeft(OptionalFieldsMessage m) {
		int seat = m.getLowBits();
		boolean toSpectator = m.isPresent();
		if (m.hasFlag80()) {
			mMySeat = -1;
			if (!toSpectator) {
				onForcedLeave();
				return;
			}
		}
		mPlayerViews[seat].clearPlayer();
		if (mPlayers[seat] != null) {
			if (m.hasFlag40()) {
				NumberFormatter cf = NumberFormatter.getInstance();
				String amountString = cf.format(m.getStamp(), 0);
				// The message value is zero-based, so a value of 2 gives "3rd".
				String rankText = getRankText(m.getValue()+1);
				log(LOG_TOURNAMENT_COLOR 
						+ htmlEncode(mPlayers[seat]) 
						+ " finished " + rankText
						+ (m.getStamp() > 0 ? ", winning " + amountString 
								: "")
						+ "</font>"
				);
				
				if (m.hasFlag80()) {
					String amountStringDialog = cf.format(m.getStamp(), 1);
					String msg = "";
					// A positive stamp is tournament winnings, added to the log line and the
					// dialog; a stamp of 0 shows the finish only.
					if (m.getStamp() > 0) {
						msg += "Congratulations! ";
					}
					msg += "You finished " + rankText;
					if (m.getStamp() > 0) {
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
		// The freed seat gets a join or invite button. If the table is now empty, the tournament
		// counts as not started and a spectator sees join buttons on every seat.
		offerSeat(seat);
		boolean empty = true;
		for (Player p : mPlayers) {
			if (p != null) {
				empty = false;
				break;
			}
		}
		if (empty) {
			mTournamentStarted = false;
			if (mMySeat == -1) {
				for (PlayerView pv : mPlayerViews) {
					if (pv != null) {
						pv.setState((byte) (mEnoughChips ? 1 : 0));
					}
				}
			}
		}
	}
	
	/**
	 * A spectator gets a join button on an empty seat unless chips are short or a tournament has
	 * started; a seated player gets an invite button.
	 */
	private void offerSeat(int seat) {
		if (mMySeat == -1) {
			if (mEnoughChips && (!isTournament() || !mTournamentStarted)) {
				mPlayerViews[seat].setState((byte) 1);
			}
		} else {
			mPlayerViews[seat].setState((byte) 2);
		}
	}

	/**
	 * Suffix by last digit: 1 gives "1st", 22 gives "22nd", 4 gives "4th".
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

	/**
	 * Adds a log separator, moves the dealer button to the message's rank value, clears community
	 * cards and resets each player. The user's hole cards, when present, are set and logged, and
	 * the pre-action toggles are re-armed.
	 */
	private void onNewHand(StatsMessage m) {
		if (isTournament()) {
			mTournamentStarted = true;
		}
		
		logBuilder.insert(0, SEPARATOR_STRING);
		trimLog();
		
		// move button
		if (mDealerPos != -1) {
			mDealerButtons[mDealerPos].setVisibility(ImageView.INVISIBLE);
		}
		mDealerPos = m.getRank();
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
		// Hole cards go to the user's own seat.
		if (m.hasHpAndMp()) {
			Card card1 = new Card(m.getHp());
			Card card2 = new Card(m.getMp());
			mPlayers[mMySeat].setHand(card1, card2);
			log("You were dealt " + CardView.formatCard(card1.toString()) + CardView.formatCard(card2.toString()));
			mPreCheckButton.setChecked(false);
			mPreCheckButton.setEnabled(true);
			mPreCheckFoldButton.setChecked(false);
			mPreCheckFoldButton.setEnabled(true);
		}
		// Redraws every seated player's cards, with animation enabled.
		for (Player p : mPlayers) {
			if (p != null) {
				mPlayerViews[p.seat].updateCards(true);
			}
		}
	}
	
	private void debugLog(String msg) {
		log("<font color='#ff0000'>" + msg + "</font>");
	}
	
	/**
	 * A live turn starts its timer from zero elapsed time.
	 */
	private void onActOther(ByteValueMessage m) {
		onActOther(m.getValue(), 0);
	}

	/**
	 * Marks the seat as active, in the hand and acting, then starts the shared timer on its view.
	 * loadTableState passes the time already used so a rejoin shows the remaining time.
	 */
	private void onActOther(int seat, int actionTimeElapsedMs) {
		Player p = mPlayers[seat];
		p.active = true;
		p.inHand = true;
		p.act = true;
		
		mActionTimer.start(mPlayerViews[seat], actionTimeElapsedMs);
		mPlayerViews[seat].refresh();
	}
	
	private void onAct(TimedFlagsMessage m) {
		onAct(m, 0);
	}
	
	/**
	 * Flag1 allows a check, flag2 a call, flag4 a bet, flag8 a raise. The end time is the starting
	 * bet or raise amount, and the start time is the amount to call to.
	 */
	private void onAct(TimedFlagsMessage m, int actionTimeElapsedMs) {
		
		mBetOrRaiseAmount = m.getEndTime();
		
		mIsCheckAvailable = m.hasFlag1();
		mIsRaiseAvailable = m.hasFlag8();
		mIsBetAvailable = m.hasFlag4();
		
		mCheckFoldButton.setText(m.hasFlag1() ? "Check" : "Fold");
		mCheckFoldButton.setEnabled(true);
		
		// act automatically if a pre-action button was checked
		if (mPreCheckButton.isChecked()) {
			mPreCheckButton.setChecked(false);
			if (mIsCheckAvailable) {
				mPokerService.sendBet(mId, 1); // check
				return;
			}
		} else if (mPreCheckFoldButton.isChecked()) {
			if (mIsCheckAvailable) {
				mPokerService.sendBet(mId, 1); // check
			} else {
				mPokerService.sendBet(mId, 0); // fold
			}
			mPreCheckFoldButton.setChecked(false);
			return;
		}
		// The pre-action toggles stay disabled while the user's own prompt is shown.
		mPreCheckButton.setEnabled(false);
		mPreCheckFoldButton.setEnabled(false);
		
		play(1);
		// In the background the turn is told by a notification
		if (!mResumed) {
			NotificationHelper.showTurnNotification(this);
		}
		
		if (mVibrate) {
			mVibrator.vibrate(200);
		}
		mCallButton.setEnabled(m.hasFlag2());
		
		boolean enableBetRaise = true;
		
		// For example, a call to 200 with 50 already in and a stack of 1000 reads "Call 150". With
		// a stack of 200 or less it reads "All in", and bet/raise is disabled.
		if (m.hasFlag2()) {
			if (m.getStartTime() >= mPlayers[mMySeat].stack) {
				mCallButton.setText("All in");
				// cannot bet anything
				enableBetRaise = false;
			} else {
				mCallButton.setText("Call " + QuatarenPoker.NR_FORMAT.format(m.getStartTime() - mPlayers[mMySeat].stakeInDeal));
			}
		}
		
		if (enableBetRaise) {
			mBetRaiseButton.setEnabled(true);
			mBetRaiseButton.setText(m.hasFlag4() ? "Bet" : "Raise");
		} else {
			mBetRaiseButton.setEnabled(false);
		}
		
		mActButtonsLayout.setVisibility(View.VISIBLE);
		// Chat is disabled during the user's turn; inactivateButtons re-enables it afterward.
		mChatButton.setEnabled(false);
		// The timer runs only when the message marks the turn active.
		if (m.isActive()) {
			mActionTimer.start(mPlayerViews[mMySeat], actionTimeElapsedMs);
		}
		mPlayers[mMySeat].act = true;
		mPlayerViews[mMySeat].refresh();
	}
	
	/**
	 * A placeholder slot means the player mucked. Otherwise the slot's two bands become the hole
	 * cards, and a trailer adds the hand name and its cards to the log. Other seats flip their
	 * cards face up; the user's seat just redraws.
	 */
	private void onShowHand(SlotArrayPacket m) {
		SlotArrayPacket.Slot[] shows = m.getSlots();
		for (SlotArrayPacket.Slot show : shows) {
			int seat = show.slot;
			Player p = mPlayers[seat];
			if (p == null) {
				continue;
			}
			if (show.placeholder) {
				log(htmlEncode(p) + " mucked");
			} else {
				p.card1 = new Card(show.bandA);
				p.card2 = new Card(show.bandB);

				if (show.hasTrailer()) {
		    		String handType = RANK_NAMES[show.bandC];
					p.actionText = handType;
			    	StringBuilder sb = new StringBuilder(" showed " + handType + " ");
					for (int i = 0; i < show.codes.length; i++) {
				    	Card card = new Card(show.codes[i]);
				    	sb.append(CardView.formatCard(card.toString()));
					}
					log(htmlEncode(p) + sb.toString());
				}
				
				if (seat != mMySeat) {
					mPlayerViews[seat].flipCards();
				} else
					mPlayerViews[seat].refresh();
			}
		}
	}
	
	/**
	 * Moves each bet into the pot: stack minus stake, stake back to 0, and action labels cleared
	 * except "Fold", so folded seats keep their label.
	 */
	private void dealCommunity(IntArrayMessage m) {
		// move bets to pot
		for (Player p : mPlayers) {
			if (p != null) {
				p.act = false;
				p.stack -= p.stakeInDeal;
				p.stakeInDeal = 0;
				if (!"Fold".equals(p.actionText)) {
					p.actionText = null;
				}
				mPlayerViews[p.seat].refresh();
			}
		}
		if (mMySeat != -1) {
			Player p = mPlayers[mMySeat];
			if (p == null) {
				String user = LoginStore.getInstance().getAlias(this);
				QuatarenPoker.sendReport("p_null_in_dealcommunity__user_" + user);
			} else {
				// The toggles are enabled only for a player still in the hand with chips left.
				boolean enablePreButtons = p.inHand && (p.stack - p.stakeInDeal != 0);
				mPreCheckButton.setEnabled(enablePreButtons);
				mPreCheckFoldButton.setEnabled(enablePreButtons);
			}
			mPreCheckButton.setChecked(false);
			mPreCheckFoldButton.setChecked(false);
		}
		StringBuilder sb = new StringBuilder(20);
		// Labels by cards already dealt: 0 Flop, 3 Turn, 4 River; other counts get no label.
		if (mNumCards == 0) {
			sb.append("Flop ");
		} else if (mNumCards == 3) {
			sb.append("Turn ");
		} else if (mNumCards == 4) {
			sb.append("River ");
		}
		int[] newCards = m.getValues();
		for (int i = 0; i < newCards.length; i++) {
			Card card = new Card(newCards[i]);
			// Cards past the fifth are counted and logged but not drawn. Each card gets its
			// position within this batch.
			if (mNumCards < 5) {
				mCommunityCards[mNumCards].dealCard(card, i);
			}
			mNumCards++;
			sb.append(CardView.formatCard(card.toString()));
		}
		log(sb.toString());
	}
	
	/**
	 * Pot i goes to controller i, and the total is replaced by their sum, so this message sets the
	 * shown total.
	 */
	private void updatePots(long[] pots) {
		long total = 0;
		for (int i = 0; i < pots.length; i++) {
			mPotManagers[i].setPot(pots[i]);
			total += pots[i];
		}
		setTotalPot(total);
	}
	
	/**
	 * Seat -1 is a spectator, who is only named in the log. A seated player also gets the amount
	 * back on their stack.
	 */
	private void returnChips(long amount, int seat, String username) {
		String logMsg = "Returned " + QuatarenPoker.NR_FORMAT.format(amount) + " to ";
		if (seat == -1) { // spectator
			log(logMsg + htmlEncode(username));
		} else {
			if (mPlayers[seat] != null) {
				log(logMsg + htmlEncode(mPlayers[seat]));
				mPlayers[seat].stack += amount;
				mPlayerViews[seat].refresh();
			}
		}
	}
	
	/**
	 * Returned chips are applied before the pots are updated.
	 */
	private void onPot(RecordListPacket m) {
		if (m.hasRecords()) {
			List<RecordListPacket.Record> crs = m.getRecords();
			for (RecordListPacket.Record cr : crs) {
				returnChips(cr.stamp, cr.kind, cr.text);
			}
		}
		
		updatePots(m.getValues());
	}

	/**
	 * Clears the action and pre-action controls. It closes the amount dialog if the user is still
	 * in the hand, logs each win, adds it to the stack and passes winners to the pot controllers.
	 * After two seconds the views refresh and the total pot clears.
	 */
	private void onHandDone(RecordListMessage m) {
		inactivateButtons();
		mPreCheckButton.setChecked(false);
		mPreCheckButton.setEnabled(false);
		mPreCheckFoldButton.setChecked(false);
		mPreCheckFoldButton.setEnabled(false);
		
		if (mAmountDialog != null && mAmountDialog.isShowing() && mMySeat != -1 && mPlayers[mMySeat].inHand) {
			mAmountDialog.dismiss();
		}
		
		// Winner slots for the current pot; entries past the last winner stay 0.
		byte[] seats = new byte[mSeats];
		long[] amounts = new long[mSeats];
		int currentPot = 0;
		int currentPos = 0;
		
		RecordListMessage.Record[] winners = m.getRecords();
		
		// The last record holds the highest pot number; above 0 means side pots exist, so pot 0
		// wins are logged as "from the main pot".
		boolean multiplePots = false;
		if (winners.length > 0) {
			if (winners[winners.length-1].id > 0) {
				multiplePots = true;
			} else {
				multiplePots = false;
			}
		}
		
		NumberFormatter cf = NumberFormatter.getInstance();
		
		for (RecordListMessage.Record winner : winners) {
			byte seat = winner.size;
			int pot = winner.id;
			long amount = winner.offset;
			
			String amountString = cf.format(amount);
			
			// Pot -1 sends everything to that seat; each visible pot controller is anchored to it,
			// stopping at the first hidden one.
			if (pot == -1) { // last man standing
				log(LOG_WIN_COLOR + htmlEncode(mPlayers[seat]) + " won " + amountString + "</font>");
				for (PotController pm : mPotManagers) {
					if (!pm.isVisible()) {
						break;
					}
					pm.setAnchor(seat);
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
					// For example, records (seat 2, pot 0, 300), (seat 5, pot 0, 300), (seat 2,
					// pot 1, 120): the third record shows pot 0 with seats 2 and 5, and after the
					// loop pot 1 shows seat 2 with 120.
					mPotManagers[currentPot].showPots(seats, amounts);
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
			
			// Every winner's amount is added to their stack, including last-man-standing wins.
			Player p;
			(p = mPlayers[seat]).stack += amount;
		}
		mHandler.postDelayed(mUpdatePlayersRunnable, 2000L);
		mPotManagers[currentPot].showPots(seats, amounts);
	}
	
	/**
	 * Live actions play their sound; replays from loadTableState do not.
	 */
	private void onPlayerAction(OptionalTimedMessage m) {
		onPlayerAction(m.getExtra(), m.getValue(), m.getStamp(), true);
	}
	
	/**
	 * Amounts are the player's total stake this round, so a raise from 50 to 200 adds 150 to the
	 * total pot. A player is all in when the amount reaches the stack while still in the hand;
	 * then the all-in label and sound replace the per-action case.
	 */
	private void onPlayerAction(int seat, int action, long amount, boolean playSound) {
		mActionTimer.stop();
		// getElapsedSinceLastAction measures from this time.
		mLastActionTime = SystemClock.elapsedRealtime();
		String amountString = QuatarenPoker.NR_FORMAT.format(amount);
		Player player = mPlayers[seat];
		int sound = -1;
		
		player.act = false;
		
		boolean allIn = false;
		if (action != 0 && action != 1) { // neither fold nor check
			addToTotalPot(amount - player.stakeInDeal);
			player.stakeInDeal = amount;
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
		// Unknown actions return here, without redrawing the seat, playing a sound or touching the
		// user's buttons.
		default:
			return;
		}
		
		// A fold shows the user's own cards revealed, and other seats' cards updated, before the
		// fold sound plays.
		if (action == 0) {
			if (seat == mMySeat) {
				mPlayerViews[seat].revealCards();
				sound = 2;
			} else {
				mPlayerViews[seat].updateCards(true);
				sound = 2;
			}
		} else {
			mPlayerViews[seat].refresh();
		}
		
		
		if (playSound && sound != -1) {
			play(sound);
		}
		
		// After the user's own action, the prompt hides, the pre-action toggles come back unless
		// the user is all in, and any open amount dialog closes.
		if (seat == mMySeat) {
			mActButtonsLayout.setVisibility(View.GONE);
			
			if (allIn) {
				mPreCheckButton.setChecked(false);
	    		mPreCheckButton.setEnabled(false);
				mPreCheckFoldButton.setChecked(false);
	    		mPreCheckFoldButton.setEnabled(false);
	    	} else {
				mPreCheckButton.setEnabled(true);
				mPreCheckFoldButton.setEnabled(true);
	    	}
			if (mAmountDialog != null) {
				mAmountDialog.dismiss();
			}
		}
	}

	/**
	 * Replaces the shown total, unlike addToTotalPot, which adds to it.
	 */
	private void setTotalPot(long amount) {
		mTotalPot = amount;
		mTotalPotView.setText(QuatarenPoker.NR_FORMAT.format(mTotalPot));
	}
	
	private void addToTotalPot(long amount) {
		mTotalPot += amount;
		mTotalPotView.setText(QuatarenPoker.NR_FORMAT.format(mTotalPot));
	}

	private AmountDialog mAmountDialog;

	/**
	 * Redraws the timer, then reposts itself every half second; once mResumed is false it stops
	 * reposting.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mResumed) {
		        mActionTimer.update();
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, ACTION_TIMER_UPDATE_INTERVAL);
			}
	    }
	};
	
	/**
	 * Posted two seconds after a hand ends, so the winnings are still visible until then.
	 */
	private final Runnable mUpdatePlayersRunnable = new Runnable() {
		public void run() {
			for (int i = 0; i < mSeats; i++) { // shared player views
				mPlayerViews[i].refresh();
			}
			mTotalPot = 0;
			mTotalPotView.setText("");
		}
	};
	
	private final void play(int sound) {
		FeedbackManager.getInstance(this).play(sound);
	}

	/**
	 * Newest entries go on top: the text, then a newline, is inserted at position 0. Markup is
	 * parsed, so callers pass user text through htmlEncode.
	 */
	private void log(String logMessage) {
		logBuilder.insert(0, "\n");
		logBuilder.insert(0, Html.fromHtml(logMessage));
		mLogView.setText(logBuilder);
	}

	/**
	 * String.valueOf lets a Player be logged through its toString, and turns null into "null".
	 */
	private static String htmlEncode(Object text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

	/**
	 * A message with an empty label is from the server, and its text is logged as given. Other
	 * chat needs chat enabled and an unmuted sender, and uses the masked text when censoring is
	 * on. A spectator's chat gets a "(spec)" prefix and no bubble. The mute notice is logged
	 * whenever the message has a stamp.
	 */
	private void onChatMessage(MaskedTextMessage m) {
		String fromUsername = m.getLabel();
		if (m.isEmptyLabel()) {
			log(LOG_CHAT_COLOR 
					+ "Server:"
					+ "<i> " + m.getText() + "</i>"
					+ "</font>");
		} else if (mChatOn && !MutedDao.getInstance().isMute(fromUsername)) {
			String msg;
			if (mChatCensored) {
				msg = m.getMaskedText();
			} else {
				msg = m.getText();
			}
			
			String text = LOG_CHAT_COLOR
					+ (m.hasLabelFlag() ? ("(spec) ") : "")
					+ htmlEncode(fromUsername) 
					+ ":"
					+ "<i> " + htmlEncode(msg) + "</i>"
					+ "</font>";
			
			if (!m.hasLabelFlag()) {
				int seat = -1;
				for (Player p : mPlayers) {
					if (p != null && p.name.equalsIgnoreCase(fromUsername)) {
						seat = p.seat;
						break;
					}
				}
	
				// display chat bubble
				if (seat != -1 && (mShowOwnChatBubble || seat != mMySeat)) {
					mPlayerViews[seat].showChat(msg);
				}
			}
			
			log(text);
		}
		
		if (m.hasStamp()) {
			log(LOG_MUTE_COLOR 
					+ htmlEncode(fromUsername) 
					+ " is now mute for " 
					+ m.getStamp() 
					+ " minutes</font>");
		}
	}
	
	/**
	 * Once past 3000 characters, only the first 1000 are kept; these are the newest entries, since
	 * log inserts at the start.
	 */
	private void trimLog() {
		if (logBuilder.length() > 3000) {
			logBuilder.delete(1000, logBuilder.length());
		}
	}
	
	/**
	 * Tells the server the user is leaving; onForcedLeave skips that because the server has
	 * already removed the user.
	 */
	private void leave() {
		leaveCleanup();
		if (mPokerService != null) {
			mPokerService.sendLeave(mId);
		}
		finish();
	}
	
	private void onForcedLeave() {
		leaveCleanup();
		finish();
	}

	private void leaveCleanup() {
		if (mAmountDialog != null) {
			mAmountDialog.dismiss();
		}
	}
	
	/**
	 * Resets the call label, hides and disables the action buttons, and gives chat back when it is
	 * enabled.
	 */
	private void inactivateButtons() {
		mCallButton.setText("Call"); // for next time
		mActButtonsLayout.setVisibility(View.GONE);
		mCheckFoldButton.setEnabled(false);
		mCallButton.setEnabled(false);
		mBetRaiseButton.setEnabled(false);
		if (mChatOn) {
			mChatButton.setEnabled(true);
		}
	}
	
	/**
	 * Clears the table between hands.
	 */
	private void idle() {
		// hide dealer (none yet at a table that has not dealt)
		if (mDealerPos != -1) {
			// The button is hidden only when a dealer is known.
			mDealerButtons[mDealerPos].setVisibility(ImageView.INVISIBLE);
		}
		
		for (Player p : mPlayers) {
			if (p != null) {
				p.card1 = null;
				p.card2 = null;
				p.actionText = null;
				p.inHand = false;
				p.act = false;
				mActionTimer.stop();
				mPlayerViews[p.seat].updateCards(true);
			}
		}
		
		// hide community cards
		mNumCards = 0;
		for (CommunityCard card : mCommunityCards) {
			card.setCard(null);
		}
		
		// hide pots
		for (int i = 0; i < 4; i++) {
			mPotManagers[i].hide();
		}
		
		inactivateButtons();
	}

	/**
	 * Shows the chip-banking toast only for cash tables with the note enabled and not closed by a
	 * tournament move. It also unbinds the service and drops the background bitmap.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
        if (!mHideDelayInfo && !isTournament() && !mClosing) {
			Toast t = Toast.makeText(getApplicationContext(), 
					"Your table chips will be banked in 0-2 minutes", 
					Toast.LENGTH_LONG);
			t.setGravity(Gravity.BOTTOM, 0, 0);
			t.show();
		}
        
        if (mPokerServiceConn != null) {
        	mPokerServiceConn.unbind();
        }
    	
        // release the background image
    	ImageView or = (ImageView) findViewById(R.id.bg_spot);
    	or.setImageBitmap(null);
    	
    	System.gc();
	}
	
	/**
	 * Mutes sounds, turns vibration off, stops the timer and its redraw loop; onResume reloads the
	 * preferences that restore sound and vibration.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        mResumed = false;
        FeedbackManager.getInstance(this).setMuted(true);
		mVibrate = false;
        mActionTimer.stop();
		mHandler.removeMessages(MSG_UPDATE_TIMER);
	}
	
	/**
	 * Cancels any pending turn notification, starts a fresh idle checker and restarts the timer
	 * loop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		loadPreferences();
		NotificationHelper.cancelTurnNotification(this);
		
		mIdleChecker = new IdleChecker();
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, ACTION_TIMER_UPDATE_INTERVAL);
	}
	
	/**
	 * Search is consumed with no action. Back closes the player info dialog if it is open, and
	 * otherwise starts the leave flow.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_BACK:
			if (mPlayerInfoView.isShowing()) {
				mPlayerInfoView.dismiss();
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

	/**
	 * A spectator leaves without being asked. In a started tournament, the question warns that the
	 * buy-in is lost.
	 */
	private void showLeaveDialog() {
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
				String amountString = NumberFormatter.getInstance().format(mMinBuyIn, 1);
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

	/**
	 * Looks up the buttons, toggles, pots, log and community cards, lays out mSeats seat views,
	 * then gives the gift animator products and anchors for all eight seat views, whatever the
	 * seat count.
	 */
	private void makeView() {
		CardView.loadCards(getApplicationContext());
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
		// Bottom padding of 2 dp, converted with the screen density.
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
		
		mPlayerInfoView = new UserInfoDialog(this, this);
		
		mAchievementPopup = new AchievementPopup((GainedAchievementView) findViewById(R.id.achievement_view));
		
		// One pot controller per pot: the main pot and three side pots. Each splits its pot among
		// its winners with pot views of its own.
		int[] potIds = { R.id.pot0, R.id.pot1, R.id.pot2, R.id.pot3 };
		mPotManagers = new PotController[4];
		{
			for (int i = 0; i < 4; i++) {
				PotController potMan = new PotController();
				// mSmallBlind is still 0 here; setSmallBlind passes the blinds on when they arrive.
				potMan.init((PotView) findViewById(potIds[i]), mSmallBlind, false);
				mPotManagers[i] = potMan;
			}
		}
		
		mPlayerViews = new PlayerView[mSeats];
		mDealerButtons = new ImageView[mSeats];
		// Tapping an empty seat as a spectator with enough chips, and no started tournament, sits
		// down and sets every view to state 0 so no second seat can be tapped. Tapping a player
		// opens their info and requests the profile. Tapping an invite seat opens the friend
		// invite.
		mPlayerViewListener = new View.OnClickListener() {
			public void onClick(View v) {
				byte seat = ((PlayerView) v).getSeat();
				if (mPlayers[seat] == null && mMySeat == -1 && mEnoughChips && (!isTournament() || !mTournamentStarted)) {
					mPokerService.sendSitDown(mId, seat);
					for (PlayerView pview : mPlayerViews) {
						pview.setState((byte) 0);
					}
				} else if (mPlayers[seat] != null) {
					// skip if user clicks own view while chat bubble visible
					if (seat != mMySeat || !((PlayerView) v).hideChatBubble()) {
						mGiftSeat = seat;
						mPlayerInfoView.showPlayer(mPlayers[seat], seat == mMySeat);
						mPokerService.sendProfileRequest(mPlayers[seat].id);
					}
				} else if (((PlayerView) v).isInvite()) {
					inviteFriends();
				}
			}
		};
		getLayoutInflater();
		int productIds[] = { R.id.product0, R.id.product1, R.id.product2, R.id.product3, R.id.product4, R.id.product5, R.id.product6, R.id.product7 };
		// Sized for all eight seat views, so gifts can fly to seats added later by growSeats.
		ImageView[] products = new ImageView[PLAYER_IDS.length];
		View[] anchors = new View[PLAYER_IDS.length];
		
		layoutSeats(0);
		for (int i = 0; i < PLAYER_IDS.length; i++) {
			products[i] = (ImageView) findViewById(productIds[i]);
			anchors[i] = findViewById(PLAYER_IDS[i]);
		}
		mProductFly = new ProductFlyAnimator(products, anchors);
	}

	/**
	 * Eight views each for players, seats and dealer buttons, indexed by seat; this bounds the
	 * seat count.
	 */
	private static final int[] PLAYER_IDS = { R.id.player0, R.id.player1, R.id.player2, R.id.player3, R.id.player4, R.id.player5, R.id.player6, R.id.player7 };
	private static final int[] SEAT_IDS = { R.id.seat0, R.id.seat1, R.id.seat2, R.id.seat3, R.id.seat4, R.id.seat5, R.id.seat6, R.id.seat7 };
	private static final int[] DEALER_IDS = { R.id.dealer0, R.id.dealer1, R.id.dealer2, R.id.dealer3, R.id.dealer4, R.id.dealer5, R.id.dealer6, R.id.dealer7 };

	/**
	 * Binds the views from seat `from` up to mSeats - 1. It is used for the first layout with 0,
	 * and by growSeats for the added seats.
	 */
	private void layoutSeats(int from) {
		for (int i = from; i < mSeats; i++) {
			PlayerView pv = (PlayerView)findViewById(PLAYER_IDS[i]);
			// The click listener reads the seat back with getSeat.
			pv.layoutSeat(mPlayerViewListener, false, true, false, false, i, findViewById(SEAT_IDS[i]));
			mPlayerViews[i] = pv;
			mDealerButtons[i] = (ImageView) findViewById(DEALER_IDS[i]);
		}
	}

	/** A table opened without "num_seats" grows its seats up to a seat it is told of, at most its 8 seat views. */
	private void growSeats(int seat) {
		// For example, with mSeats 5 and seat 6, the arrays are copied to length 7 with null new
		// slots, seats 5 and 6 are laid out, shown and offered; seat 9 stops at 8.
		if (seat < mSeats || getLaunchExtras().containsKey("num_seats")) {
			return;
		}
		int from = mSeats;
		mSeats = (byte) Math.min(seat + 1, PLAYER_IDS.length);
		mPlayers = Arrays.copyOf(mPlayers, mSeats);
		mPlayerViews = Arrays.copyOf(mPlayerViews, mSeats);
		mDealerButtons = Arrays.copyOf(mDealerButtons, mSeats);
		layoutSeats(from);
		for (int i = from; i < mSeats; i++) {
			mPlayerViews[i].setVisibility(View.VISIBLE);
			offerSeat(i);
		}
	}
	
	/**
	 * The report carries its origin tag, the alias, the seconds since the join ok and the keyboard
	 * kind.
	 */
	private void sendNoJoinOkError(String from) {
		mGotNoJoinOk = true;
		
		String user = LoginStore.getInstance().getAlias(this);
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

	public void onResult(int action, int userId, String userName) {
		switch (action) {
		case 0: // add friend
			log(FRIEND_EVENT_COLOR + "Sending friend request to " + htmlEncode(userName) + ".");
			mPokerService.sendFriendInvite(userId, userName);
			break;
		case 1: // remove friend
			log(FRIEND_EVENT_COLOR + "Removing " + htmlEncode(userName) + " as friend.");
			mPokerService.sendFriendRemove(userId, userName);
			break;
		}
	}

	/**
	 * The gift button of a player's card: the table shop; a product bought goes to that player's
	 * seat, or with "buy all" to every seat.
	 */
	public void onComplete() {
		// The seat is captured now, so later taps on other players do not redirect this purchase;
		// buy all sends seat -1.
		final int seat = mGiftSeat;
		showDialogSafely(new ShopDialog(this, new ShopDialog.ShopActionListener() {
			public void onBuyOne(ShopProduct product) {
				mPokerService.sendShopPurchaseWithSeat(product, seat, mId);
			}

			public void onBuyAll(ShopProduct product) {
				mPokerService.sendShopPurchaseWithSeat(product, -1, mId);
			}
		}));
	}

	/** The invite seat: online friends, picked in a list, are invited to this table (29/25). */
	private void inviteFriends() {
		// filterAvailable returning null means the cache is empty: the friend list is requested,
		// and the invite waits.
		ArrayList friends = LobbyCache.getInstance().filterAvailable(null, true);
		// With the cache empty, the friend list (18) fills it and onMessage then calls this again
		mInviteAsked = friends == null;
		if (mInviteAsked) {
			mPokerService.sendFriendListRequest();
			return;
		}
		// The chosen friends are sent as invites to this table.
		Dialog d = DialogFactory.createInviteFriendsDialog(this, friends, new DialogFactory.InviteSelectionListener() {
			public void onSelected(List invitees) {
				mPokerService.sendTableInvites(invitees, mId, true);
			}
		});
		showDialogSafely(d);
	}

	/**
	 * Records in preferences that the notice was accepted, then closes it.
	 */
	public void onAccept() {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("attention_shown", true).commit();
		attentionDialog.dismiss();
	}

	public int getTableId() {
		return mId;
	}

	/**
	 * Before any action is seen, mLastActionTime is 0, so this returns the time since boot.
	 */
	public long getElapsedSinceLastAction() {
		return SystemClock.elapsedRealtime() - mLastActionTime;
	}

	/** An MTT move closes this table after a delay; it keeps no chips to bank. */
	public void markClosing() {
		mClosing = true;
	}
	
	/**
	 * Keeps the service when bound. On login, it replays messages kept in PendingMessageQueue
	 * before joining, and forwards every later message to the activity.
	 */
	final class MyPokerServiceListener extends BaseConnectionListener {
		public MyPokerServiceListener() {
			super(TableActivity.this);
		}
		public void onServiceBound(PokerService pokerService) {
			super.onServiceBound(pokerService);
			mPokerService = pokerService;
		}
		public void onLoggedIn() {
			// Messages kept while this screen started (a rejoin) come first
			ArrayList pending = PendingMessageQueue.drainAll();
			if (pending != null) {
				for (Object m : pending) {
					TableActivity.this.onMessage((Message2) m);
				}
			}
			mPokerService.sendJoinTable(mId);
		}
		public void onMessage(Message2 m) {
			super.onMessage(m);
			TableActivity.this.onMessage(m);
		}
	}

	// pre-check and pre-check/fold exclude each other
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		// Checking one toggle unchecks the other; unchecking does nothing further.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
	
	/**
	 * The big blind comes from TableNameFormatter, and the bar shows "small/big". Blind raises are
	 * logged only when marked as changed and a tournament has started.
	 */
	private void setSmallBlind(int smallBlind, boolean changed) {
		mSmallBlind = smallBlind;
		int bb = TableNameFormatter.getBigBlind(mSmallBlind);
		for (PotController pm : mPotManagers) {
			pm.setBigBlind(mSmallBlind);
		}
		mBlindView.setText(QuatarenPoker.NR_FORMAT.format(mSmallBlind) + "/" + QuatarenPoker.NR_FORMAT.format(bb));
		
		if (changed) {
			if (mTournamentStarted) {
				log("Blinds raised to " + this.mSmallBlind + "/" + bb);
			}
		}
	}
	
	/**
	 * A name from the launch extras wins; otherwise one is built from the table's number, buy-in
	 * and format.
	 */
	private void setName(int name, long minBuyIn, byte format) {
		if (mName == null) {
			mName = TableNameFormatter.formatName(this, (short) name, minBuyIn, format, false, false, (byte) 0, false);
		}
	}

	/**
	 * Logs the result of a mute command in the mute color.
	 */
	public void onMute(String playerName) {
		log(LOG_MUTE_COLOR + "Muted " + htmlEncode(playerName) +"</font>");
	}

	public void onUnmute(String playerName) {
		log(LOG_MUTE_COLOR + "Unmuted " + htmlEncode(playerName) +"</font>");
	}
}
