/*
 * Runs the main menu screen. It binds to the poker service through ServiceConnector. The inner
 * listener stores the bound PokerService, switches between the online menu, the offline menu and
 * the logo as connection, state and login callbacks arrive, and fills in the avatar, chips and
 * online counts from server messages. Menu clicks open other activities or the slot, blackjack and
 * play-now dialogs, passing on the last known chip count. Those dialogs call back into this class,
 * which forwards spins, profile requests and purchases to the service. mPokerService stays null
 * until onServiceBound runs, so onResume, onActivityResult and onPurchaseCompleted check it before
 * use.
 */
package com.quataren.poker.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.quataren.AlarmReceiver;
import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.view.LicenseAgreementActivity;
import com.quataren.poker.view.dialog.AboutDialog;
import com.quataren.poker.view.dialog.ShareDialog;
import com.quataren.blackjack.Blackjack;
import com.quataren.blackjack.BlackjackDialog;
import com.quataren.slot.SlotDialog;
import com.quataren.slot.SlotMachine;

import app.client.state.AvatarResources;
import app.client.state.LoginStore;
import app.data.cache.SyncState;
import app.dialog.DailyBonusDialog;
import app.dialog.DialogFactory;
import app.dialog.PlayNowDialog;
import app.net.BaseConnectionListener;
import app.protocol.GameEvent;
import app.wire.Message2;

import billing.BillingManager;
import packet.ChatMessage2;
import packet.RawMessage;
import packet.StatsMessage;
import packet.StatusMessage;

/**
 * The slot, blackjack and play-now dialogs are each built with this activity as their listener, so
 * all of their callbacks land in the methods below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener,
		SlotMachine.SlotListener, Blackjack.Listener, PlayNowDialog.PlayNowCallback {
	static final String TAG = "MainActivity";
	private ServiceConnector mPokerServiceConnection;
	private PokerService mPokerService;
	private MyPokerServiceListener mListener;
	private ViewGroup mUserInfo;
	private TextView mOnlineCount;
	private LinearLayout mOnlineMenu;
	private LinearLayout mOfflineMenu;
	private View mQuatarenLogo;
	/**
	 * Holds Long.MAX_VALUE until a type 7 message sets the real balance. The lobby, duels and
	 * play-now dialog get that value if they are opened before the profile arrives.
	 */
	private long mChips = Long.MAX_VALUE;
	private int mCountry;
	/**
	 * Set when registration succeeds before the service is bound; onConnected then shows the
	 * welcome text, and showSignedUpMessage clears the flag.
	 */
	private boolean mShowSignedUpMessage;
	/**
	 * Only the most recently created slot and blackjack dialogs are kept. onGameEvent and
	 * onBackPressed also check isShowing, so a dismissed dialog left here gets no events.
	 */
	private SlotDialog mSlotDialog;
	private BlackjackDialog mBlackjackDialog;
	/**
	 * Ids passed to showDialog; onCreateDialog turns them into the about or share dialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_SHARE = 1;
	/**
	 * Every other startActivityForResult here uses request code 0, so only the registration
	 * screen's result can trigger the signed-up message.
	 */
	static final int REGISTRATION_REQUEST = 1;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// The content versions and the survey address; changed versions load the levels and the shop.
		SyncState.init(this);
		mUserInfo = (ViewGroup) findViewById(R.id.user_info);
		mOnlineCount = (TextView) findViewById(R.id.online_count);
		mQuatarenLogo = findViewById(R.id.logo);
		mOnlineMenu = (LinearLayout) findViewById(R.id.menu_online);
		mOfflineMenu = (LinearLayout) findViewById(R.id.menu_offline);

		// Listen for onClicks
		findViewById(R.id.menu_on_logout).setOnClickListener(this);
		findViewById(R.id.menu_on_friends).setOnClickListener(this);
		findViewById(R.id.menu_on_leaderboard).setOnClickListener(this);
		findViewById(R.id.menu_on_play).setOnClickListener(this);
		findViewById(R.id.menu_on_play_now).setOnClickListener(this);
		findViewById(R.id.menu_on_duels).setOnClickListener(this);
		findViewById(R.id.menu_on_slots).setOnClickListener(this);
		findViewById(R.id.menu_on_blackjack).setOnClickListener(this);
		findViewById(R.id.menu_off_quit).setOnClickListener(this);
		findViewById(R.id.menu_off_register).setOnClickListener(this);
		findViewById(R.id.menu_off_login).setOnClickListener(this);
		findViewById(R.id.menu_off_guest).setOnClickListener(this);
		findViewById(R.id.bottom_lost_password).setOnClickListener(this);
		findViewById(R.id.bottom_settings).setOnClickListener(this);
		findViewById(R.id.bottom_payments).setOnClickListener(this);
		findViewById(R.id.bottom_website).setOnClickListener(this);
		findViewById(R.id.bottom_faq).setOnClickListener(this);
		findViewById(R.id.bottom_rules).setOnClickListener(this);
		findViewById(R.id.bottom_more).setOnClickListener(this);
		findViewById(R.id.donate).setOnClickListener(this);
		mUserInfo.setOnClickListener(this);

		// Set up a service connection
		mListener = new MyPokerServiceListener();
		// ServiceConnector binds to the poker service; the listener's onServiceBound hands over
		// the PokerService instance later.
		mPokerServiceConnection = new ServiceConnector(this, mListener);

		// Asks for a 32-bit window format with dithering for the screen's graphics.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		// Until the license is accepted, the agreement screen is started over this one. Its result
		// arrives in onActivityResult with request code 0, like the other child screens.
		if (!LicenseAgreementActivity.isAccepted(this)) {
			Intent i = new Intent(this, LicenseAgreementActivity.class);
			startActivityForResult(i, 0);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The come-back notice (AlarmReceiver) a day after the main screen is left; the same
		// PendingIntent replaces the alarm set before.
		PendingIntent alarm = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only unbinds and leaves the service running; the quit and logout paths use
		// stopAndUnbind instead.
		if(mPokerServiceConnection != null) { mPokerServiceConnection.unbind(); }

		// Dropping the background bitmap and then requesting a garbage collection lets that image
		// memory be reclaimed once the activity is gone.
		ImageView im = (ImageView) findViewById(R.id.bg_spot);
		im.setImageBitmap(null);
		
		System.gc();
	}

	protected void onResume() {
		super.onResume();
		// mPokerService is null until the listener's onServiceBound runs, so the first resume skips
		// this. Only later resumes call addListener.
		if(mPokerService != null) {
			mPokerService.addListener(mListener);	
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.donate:
			showPaymentPage();
			break;

		// Logout and quit both stop the service rather than just unbinding, then close this
		// screen.
		case R.id.menu_on_logout:
		case R.id.menu_off_quit:
			mPokerServiceConnection.stopAndUnbind();
			finish();
			break;

		// The lobby gets the last known chip count. It is started for a result, so if it returns
		// result code 100, onActivityResult closes this screen as well.
		case R.id.menu_on_play:
			Intent k = new Intent(this, LobbyActivity.class);
			k.putExtra("chips_count", mChips);
			startActivityForResult(k, 0);
			break;

		case R.id.menu_on_play_now:
			// The dialog gets the chip balance and reports back through onPlayNow or
			// onBuyInRequired.
			PlayNowDialog playNow = new PlayNowDialog(this, this);
			playNow.setChipBalance(mChips);
			showDialogSafely(playNow);
			break;

		case R.id.menu_on_duels:
			Intent d = new Intent(this, DuelActivity.class);
			d.putExtra("chips_count", mChips);
			d.putExtra("country_id", mCountry);
			startActivity(d);
			break;

		case R.id.menu_on_slots:
			// A new dialog is built on each click; the field keeps it so onGameEvent can route
			// server events to it.
			mSlotDialog = new SlotDialog(this, this);
			showDialogSafely(mSlotDialog);
			break;

		case R.id.menu_on_blackjack:
			mBlackjackDialog = new BlackjackDialog(this, this);
			showDialogSafely(mBlackjackDialog);
			break;

		case R.id.menu_on_friends:
			startActivity(new Intent(this, FriendsActivity.class));
			break;

		case R.id.menu_on_leaderboard:
			startActivity(new Intent(this, LeaderboardActivity.class));
			break;

		case R.id.user_info:
			startActivity(new Intent(this, UserInfoActivity.class));
			break;

		case R.id.menu_off_register:
			Intent l = new Intent(this, UserRegisterActivity.class);
			startActivityForResult(l, REGISTRATION_REQUEST);
			break;

		case R.id.menu_off_login:
			Intent m = new Intent(this, SettingsActivity.class);
			m.putExtra("editable", true);
			startActivity(m);			
			break;

		case R.id.menu_off_guest:
			// Switches the service to anonymous login and registers the listener with it again.
			mPokerService.setAnonymousLogin(true);
			mPokerService.addListener(mListener);
			break;

		case R.id.bottom_lost_password:
			showPasswordResetPage();
			break;

		case R.id.bottom_payments:
			showPayments();
			break;

		case R.id.bottom_faq:
			showFAQ();
			break;

		case R.id.bottom_settings:
			showSettings();
			break;

		case R.id.bottom_website:
			showWebsite();
			break;

		case R.id.bottom_rules:
			showRules();
			break;

		case R.id.bottom_more:
			// Opens the same options menu as the menu key; the case then falls into default, which
			// does nothing.
			openOptionsMenu();

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child that returns result code 100 closes this screen too, whatever the request
		// code.
		if(resultCode == 100) {
			finish();
		}
		// Registration answer?
		if (requestCode == REGISTRATION_REQUEST && resultCode == RESULT_OK) {
			// If the service is not bound yet, the welcome text waits in mShowSignedUpMessage
			// until onConnected finds a stored login.
			if(mPokerService != null) {
				showSignedUpMessage();
			}
			else {
				mShowSignedUpMessage = true;
			}			
		}
		
		// After every child result, sendRequest21 goes to the server, provided the service is
		// bound.
		if(mPokerService != null) {
			mPokerService.sendRequest21();
		}
	}

	private void showSignedUpMessage() {
		// The flag is cleared first, so a deferred message is shown only once.
		mShowSignedUpMessage = false;
		showAlertdialog("Registered", "Welcome to Sample Card Room!\n\nYou now have 5000 chips to play with. Every day you log in you get 1000 chips.\n\nIf you are new to Texas hold'em, please read the rules by pressing the menu button.");
	}

	private void setLoggedIn() {
		// The name shown comes from the stored login, not from a server message.
		String userName = LoginStore.getInstance().getAlias(getApplicationContext());
		((TextView)findViewById(R.id.user_name)).setText(userName);
		
		findViewById(R.id.donate).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom_payments).setVisibility(View.VISIBLE);
		mOnlineMenu.setVisibility(View.VISIBLE);
		mOfflineMenu.setVisibility(View.INVISIBLE);
		mQuatarenLogo.setVisibility(View.INVISIBLE);
	}

	private void setLoggedIn(boolean gotBonus) {
		setLoggedIn();
	}

	private void setOnlineCount(int players, int tables) {
		// Players are formatted with NR_FORMAT and tables are written as a plain int; for example,
		// 4 tables ends the text with ", 4 tables".
		mOnlineCount.setText(QuatarenPoker.NR_FORMAT.format(players) + " players, " + tables + " tables");
		mOnlineCount.setVisibility(View.VISIBLE);
	}

	private void setLoggedOut() {
		// BUTTON2 is the negative button (Preferences) and BUTTON3 the neutral one (Reset
		// password). OK has no listener and only closes the dialog.
		DialogInterface.OnClickListener c = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON2) {
					Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
					i.putExtra("editable", true);
					startActivity(i);
				}
				if(which == DialogInterface.BUTTON3) {
					showPasswordResetPage();
				}
			}
		};
		
		// An exception while showing the dialog is dropped, so the offline menu below is still
		// switched on.
		try {
			new AlertDialog.Builder(this)
			.setTitle("Log in failed")
			.setMessage("Please check your user name and password.")
			.setPositiveButton("OK", null)
			.setNegativeButton("Preferences", c)
			.setNeutralButton("Reset password", c)
			.create()
			.show();
		}
		catch(Exception e) {}

		mOnlineMenu.setVisibility(View.INVISIBLE);
		mOfflineMenu.setVisibility(View.VISIBLE);
		mQuatarenLogo.setVisibility(View.INVISIBLE);
		findViewById(R.id.donate).setVisibility(View.INVISIBLE);
		findViewById(R.id.bottom_payments).setVisibility(View.GONE);
		findViewById(R.id.bottom_lost_password).setVisibility(View.VISIBLE);
	}

	private void showPaymentPage() {
		// Shows only a notice and starts no purchase; the chips shop is reached through
		// bottom_payments instead.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Back soon")
			.setMessage("Sorry, we are moving to Google Checkout.\nThe purchase feature will return soon.")
			.setCancelable(true)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception e) {}
	}

	private void showPasswordResetPage() {
		startActivityForResult(new Intent(this, PasswordResetActivity.class), 0);
	}

	private void showWebsite() {
		openUrl("http://cardgame.example/");	
	}

	private void showFAQ() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	private void openUrl(String url) {
		// Whichever app handles ACTION_VIEW for the parsed URI opens the page.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_rules:
			showRules();
			break;

		case R.id.menu_settings:
			showSettings();
			break;

		case R.id.menu_survey:
			startActivity(new Intent(this, SurveyActivity.class));
			break;

		case R.id.menu_website:
			showWebsite();
			break;

		case R.id.menu_password:
			showPasswordResetPage();
			break;

		case R.id.menu_share:
			// showDialog builds the dialog through onCreateDialog the first time and reuses it
			// afterwards.
			showDialog(DIALOG_SHARE);
			break;

		case R.id.menu_about:
			showDialog(DIALOG_ABOUT);
			break;

		default:
			break;
		}
		// Every item, including unknown ones, is reported as handled.
		return true;
	}

	private void showPayments() {
		Intent i = new Intent(this, GetChipsActivity.class);
		startActivityForResult(i, 0);	
	}

	private void showRules() {
		Intent i = new Intent(this, HelpActivity.class);
		i.putExtra("rules", true);
		startActivity(i);
	}

	private void showSettings() {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivityForResult(i, 0);
	}

	/** Called by BaseConnectionListener when the daily bonus dialog is closed. */
	public void onDailyBonusDismissed(boolean purchased) {
		// The welcome offer follows the daily bonus notice.
		final DailyBonusDialog[] offer = new DailyBonusDialog[1];
		// A one-element array lets the anonymous callback reach the dialog it is passed to,
		// because the dialog reference is not yet assigned when the callback is built.
		offer[0] = new DailyBonusDialog(this, new DailyBonusDialog.Callback() {
			@Override
			public void onBillingReady(BillingManager billingManager) {
				offer[0].dismiss();
				// If startPurchase returns false for the welcome offer product, a
				// billing-not-supported dialog is shown instead.
				if (!billingManager.startPurchase(MainActivity.this, "com.quataren.poker.chips.welcome.offer.1000k")) {
					showDialogSafely(DialogFactory.createBillingNotSupportedDialog(MainActivity.this, null));
				}
			}

			@Override
			public void onClose() {
				offer[0].dismiss();
			}
		});
		showDialogSafely(offer[0]);
	}

	/** A welcome offer bought: the receipt goes to the server, which credits the chips. */
	@Override
	public void onPurchaseCompleted(Purchase purchase) {
		if (mPokerService != null) {
			// The purchase JSON and its signature go out through sendFriendRequest; nothing is
			// sent while the service is unbound.
			mPokerService.sendFriendRequest(purchase.getOriginalJson(), purchase.getSignature());
		}
	}

	/** Called by BaseConnectionListener with a slot or blackjack event: the game showing gets it. */
	public void onGameEvent(GameEvent event) {
		// If both dialogs are showing, only the slot dialog gets the event; if neither is showing,
		// the event is dropped.
		if (mSlotDialog != null && mSlotDialog.isShowing()) {
			mSlotDialog.handleEvent(event);
		} else if (mBlackjackDialog != null && mBlackjackDialog.isShowing()) {
			mBlackjackDialog.onServerMessage(event);
		}
	}

	/** Play now: PlayNowActivity looks for a table of this kind and opens it. */
	public void onPlayNow(int buyIn, int maxPlayers, boolean buyInMax, int tableType) {
		Intent i = new Intent(this, PlayNowActivity.class);
		i.putExtra("pn_buyin", buyIn);
		i.putExtra("pn_num_players", maxPlayers);
		i.putExtra("pn_buyinmax", buyInMax);
		i.putExtra("pn_tournamenttype", tableType);
		startActivity(i);
	}

	/** Play now without the chips for the buy-in: the chips shop opens. */
	public void onBuyInRequired(int buyIn) {
		onBuyChips();
	}

	public boolean canSpin() {
		// Spinning is allowed only once the service is bound, because the spin callbacks below
		// send through mPokerService.
		return mPokerService != null;
	}

	public void onBuyChips() {
		startActivity(new Intent(this, GetChipsActivity.class));
	}

	/** The free spin declined: too few chips to play on, so the chips shop opens. */
	public void onLowChipsConfirmed(long refill) {
		onBuyChips();
	}

	/** The pay table is asked for. */
	public void onReady() {
		// Uses mPokerService without a null check, so it expects the bound service that canSpin
		// reports.
		mPokerService.sendSyncRequest();
	}

	/** The server has settled the spin: the chips shown are asked for again. */
	public void onSpinFinished(int totalBet, long won) {
		mPokerService.sendOwnProfileRequest();
	}

	public void onSpinRequested(int betPerLine, byte lines, boolean freeSpin) {
		// The bet per line, the line count and the free-spin flag go to the server through
		// sendTableSeat.
		mPokerService.sendTableSeat(betPerLine, lines, freeSpin);
	}

	/** A blackjack round settled: the chips shown are asked for again. */
	public void onBetChanged(long net) {
		mPokerService.sendOwnProfileRequest();
	}

	/** Blackjack's "Get chips". */
	public void onClose() {
		// Blackjack is dismissed first, so it is closed when the chips shop opens.
		mBlackjackDialog.dismiss();
		onBuyChips();
	}

	/** Blackjack's back button closes blackjack. */
	@Override
	public void onBackPressed() {
		if (mBlackjackDialog != null && mBlackjackDialog.isShowing()) {
			mBlackjackDialog.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_ABOUT) {
			return new AboutDialog(this);
		} else if (id == DIALOG_SHARE) {
			return new ShareDialog(this);
		}
		// Ids other than DIALOG_ABOUT and DIALOG_SHARE get no dialog.
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key press stops and unbinds the service and closes the screen. Because super
		// is not called, other keys get no default handling from Activity.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mPokerServiceConnection.stopAndUnbind();
			finish();
		}
		return false;
	}
	
	private void showAlertdialog(String title, String message) {
		// Shows a one-button alert; any exception from showing it is dropped.
		try {
		    new AlertDialog.Builder(this)
		    .setTitle(title)
		    .setMessage(message)
		    .setPositiveButton("OK", null)
		    .create()
		    .show();
		}
		catch(Exception e) {}
	}

	/**
	 * Receives service callbacks for this screen and keeps the service reference handed over in
	 * onServiceBound.
	 */
	final class MyPokerServiceListener extends BaseConnectionListener {
		public MyPokerServiceListener() {
			super(MainActivity.this);
		}

		public void onServiceBound(PokerService pokerService) {
			// super runs first, then the reference is kept; later resumes use it to add the
			// listener again.
			super.onServiceBound(pokerService);
			mPokerService = pokerService;
		}

		public void onConnected() {
			super.onConnected();
			// With a stored login, the online menu is left for onLoggedIn to show. Without one,
			// the offline menu appears so the player can register, log in or play as a guest.
			if(LoginStore.getInstance().hasLogin(MainActivity.this)) {
				if(mShowSignedUpMessage)
					showSignedUpMessage();
				findViewById(R.id.bottom_lost_password).setVisibility(View.GONE);
			}
			else {
				mOnlineMenu.setVisibility(View.INVISIBLE);
				mOfflineMenu.setVisibility(View.VISIBLE);
				mQuatarenLogo.setVisibility(View.INVISIBLE);
				findViewById(R.id.bottom_lost_password).setVisibility(View.VISIBLE);
			}
		}

		public void onLoggedIn() {
			super.onLoggedIn();
			setLoggedIn();
			// The player's own profile is requested once the online menu is shown.
			mPokerService.sendOwnProfileRequest();
		}

		public void onStateChanged(int state) {
			super.onStateChanged(state);

			// Any nonzero state hides both menus and the user info and shows the logo. State 0
			// leaves the views as they are for the other callbacks to set.
			if (state != 0) {
				mOfflineMenu.setVisibility(View.INVISIBLE);
				mOnlineMenu.setVisibility(View.INVISIBLE);
				mUserInfo.setVisibility(View.INVISIBLE);
				mQuatarenLogo.setVisibility(View.VISIBLE);
			}
		}
		
		public void onMessage(Message2 m) {
			super.onMessage(m);
			// Message types not listed here are handled only by super.onMessage.
			switch (m.getType()) {
			case 1:
                // Only a level 1 status message shows the log-in-failed dialog and the offline
                // menu.
                if (((StatusMessage) m).getLevel() == 1) {
					setLoggedOut();
                }
				break;

			case 7:
				// Type 7 messages carry the avatar id, chips and country. Chips and country are
				// kept for the lobby, duels and play-now screens.
				ChatMessage2 uim = (ChatMessage2) m;
				((ImageView) findViewById(R.id.user_avatar))
						.setImageResource(AvatarResources.getAvatarResource(uim
								.getAvatarId()));
				mChips = uim.getChips();
				mCountry = uim.getCountry();
				TextView chipsView = (TextView) findViewById(R.id.user_chips);
				chipsView.setTypeface(QuatarenPoker.font);
				// The pound sign is put in front of the formatted chip count.
				chipsView.setText("\u00a3" + QuatarenPoker.NR_FORMAT.format(uim.getChips()));
				mUserInfo.setVisibility(View.VISIBLE);
				break;

			case 13:
				StatsMessage lom = (StatsMessage)m;
				// A type 13 message switches the screen to the logged-in menu.
				setLoggedIn(lom.hasExtra2());
				break;

			case 22:
				RawMessage sm = (RawMessage) m;
				// Type 22 messages give the player and table counts for the online line.
				setOnlineCount(sm.getPlayers(), sm.getTables());
				break;
			}
		}
	}
}
