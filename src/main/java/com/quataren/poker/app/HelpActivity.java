/*
 * Shows two help pages in one screen, switched by a tab bar over a ViewSwitcher: a FAQ page loaded
 * from the web into a WebView at child 0, and built-in hold 'em rules in a TextView at child 1.
 * The FAQ load starts as soon as the screen is created, and the WebViewClient callbacks drive the
 * loading indicator and the faqLoaded and loadError flags. A failed load hides the page and, if
 * the FAQ tab is showing, opens a dialog whose retry or cancel either reloads or clears the page.
 * The rules text is built only the first time its tab is chosen, and an intent extra can open the
 * screen straight on the rules tab.
 */
package com.quataren.poker.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.dialog.DialogListenerAdapter;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.widget.LoadingView;
import com.quataren.poker.widget.TabLayout;

import app.support.DeviceUtils;

public class HelpActivity extends BaseActivity {

	/**
	 * Dialog id handled by onCreateDialog; any other id goes to the superclass.
	 */
	private static final int DIALOG_FAQ_LOAD_FAILED = 2;

	// FAQ
	private WebView faqWebView;
	private LoadingView loadingView;

	// Rules
	private TextView rulesText;

	private TabLayout tabLayout;
	private ViewSwitcher viewSwitcher;

	/**
	 * Set only by a finished load with no error, and never cleared here, so once true the FAQ tab
	 * stops reloading the page.
	 */
	private boolean faqLoaded;
	private boolean rulesLoaded;
	/**
	 * Raised by onReceivedError and cleared by loadFaq and by cancelling the dialog; while it is
	 * set, a finish callback for the failed URL cannot mark the FAQ as loaded.
	 */
	private boolean loadError;

	/**
	 * Resets the error flag before anything else, so a new attempt is judged only on its own
	 * callbacks.
	 */
	private void loadFaq() {
		loadError = false;
		// Blanks the view first, so whatever it showed before, such as an earlier error page, is
		// replaced while the new request runs; onPageFinished ignores this blank URL.
		faqWebView.loadUrl("about:blank");
		// Undoes the INVISIBLE set by onFaqLoadFailed after an earlier failure.
		faqWebView.setVisibility(View.VISIBLE);
		// The language code is lowercased before it goes into the query, so a code such as EN is
		// sent as en.
		faqWebView.loadUrl(String.format("https://help.example/faq/?app=1&lang=%s", QuatarenPoker.getLanguageCode().toLowerCase()));
	}

	/**
	 * Html.fromHtml turns the markup into styled text: br tags become line breaks, b and i set
	 * bold and italic, font tags colour spades and clubs grey (#676767) and hearts and diamonds
	 * red (#ba333c), and the suit entities render as suit symbols. In the side-pot example, B's
	 * 3,000 all-in caps the main pot at 3 × 3,000 = 9,000, and the 4,000 that A and C each put in
	 * above that forms the 8,000 side pot, 17,000 in all.
	 */
	private void setRulesText() {
		rulesText.setText(Html.fromHtml(
				"Texas hold 'em is a variation of the standard card game of poker. The game consists of two cards being dealt face down to each player and then five community cards being placed by the dealer \u2014 a series of three (\"the flop\") then two additional single cards (\"the turn\" and \"the river\"), with players having the option to check, bet or fold after each deal, i.e. betting may occur prior to the flop, \"on the flop,\" \"on the turn,\" and \"on the river.\"<br/><br/>"
				+ "Before any cards are dealt, two players to the left of the dealer make bets which are called the \"Small Blind\" and \"Big Blind\". These forced bets must be at least matched by the other players in order to keep their hands. The big blind is twice as much as the small blind. If the big blind was 1,000, then it is said that the blinds are 500 and 1,000. This money is put into a place in the center of the table that is called the \"pot\".<br/><br/>"
				+ "Each player is given two cards face down. These are called the player's \"Hole Cards\" or what the player has \"in the hole\". Once all the players have their hole cards, the betting starts. The player to the left of the Big Blind player starts the betting. The lowest amount that can be bet is the amount of the big blind. Players can bet more than the minimum. This is called \"Raising\". If a player raises, the amount he raised the bet to is the new minimum. Each player in turn may either \"Call\" (pay the current bet amount), Raise, or \"Fold\" (quit the hand). This action keeps going around the table until each player has called or folded his hand.<br/><br/>"
				+ "After the first turn of betting is over, the dealer lays three cards face up on the table. This is called the \"Flop\". These three cards are \"community cards\". This means they are used by every player in the game along with the two hole cards each player has. After the flop, another turn of betting takes place. There is no starting bet in this turn (no blinds) unless a player makes a bet. Players may \"Check\" or bet nothing if no player before them in the turn has bet. If everyone checks, or if a player bets and all the others call or fold, then the round of betting is over.<br/><br/>"
				+ "Next the dealer lays another community card face up. This card is called \"the turn\" (or 4th Street). Another series of betting comes after this. This betting is the same as after the Flop.<br/><br/>"
				+ "Finally the dealer lays the last community card know as \"the river\" (or 5th Street). This card is again followed by a turn of betting, calling and folding by the players.<br/><br/>"
				+ "With the five community cards and their two hole cards, each player makes the best 5 card poker hand he can. The player with the best poker hand wins the round and the pot. If two or more players have the same hand, those players split the pot evenly. If one person bets and all other players have folded, the hand ends then and that player wins.<br/><br/>"
				+ "<b>Example</b><br/><br/>"
				+ "Player A bets 5,000. Player B only has 3,000. He goes All In. Player C Raises 2,000 (puts in a total of 7,000). Player A calls (puts in 2,000). At this point, the main pot is worth 9,000 (3,000 from each player). The side pot is worth 8,000 (7,000 - 3,000 from Players A and C)<br/><br/>"
				+ "If player A or C wins, he wins both the main pot and the side pot (17,000) and Player B is out of the game since he is out of money. If player B wins, he wins the main pot and the side pot goes to which ever player has the best hand between players A and C.<br/><br/>"
				+ "<b>Poker hands</b><br/><br/>"
				+ "A hand always consists of <b>five cards</b>. The best five-card combination of the available cards must be played. Any cards not included in the hand do not affect its ranking. For example, if player A holds <b><font color='#676767'>3&spades;</font> <font color='#ba333c'>Q&diams;</font></b> and player B holds <b><font color='#676767'>3&clubs;</font> <font color='#676767'>A&clubs;</font></b>, and five cards <b><font color='#676767'>4&clubs;</font> <font color='#ba333c'>5&diams;</font> <font color='#ba333c'>6&diams;</font> <font color='#676767'>7&spades;</font> <font color='#ba333c'>10&hearts;</font></b> are available to both players, the players hold equally ranking <b>3-4-5-6-7</b> straights despite the fact that the player B's ace ranks higher than the player A's queen.<br/><br/>"
				+ "<b>Individual cards</b> are ranked <b>A</b> (highest), <b>K, Q, J, 10, 9, 8, 7, 6, 5, 4, 3, 2</b> (lowest). Aces can appear low when part of an <b>A-2-3-4-5</b> straight or straight flush.<br/><br/>"
				+ "<b>The suits</b> of the cards are used to determine whether a hand forms a flush or straight flush.<br/><br/>"
				+ "<b>Hands</b> are ranked first by category, then by individual card ranks; even the lowest hand that qualifies in a certain category defeats all hands in all lower categories. Only between two hands in the same category are card ranks used to break ties.<br/><br/>"
				+ "Royal flush<br><b><font color='#676767'>10&spades;</font>&nbsp;&nbsp;<font color='#676767'>J&spades;</font>&nbsp;&nbsp;<font color='#676767'>Q&spades;</font>&nbsp;&nbsp;<font color='#676767'>K&spades;</font>&nbsp;&nbsp;<font color='#676767'>A&spades;</font></b><br/><br/>"
				+ "Straight flush<br><b><font color='#676767'>6&clubs;</font>&nbsp;&nbsp;<font color='#676767'>7&clubs;</font>&nbsp;&nbsp;<font color='#676767'>8&clubs;</font>&nbsp;&nbsp;<font color='#676767'>9&clubs;</font>&nbsp;&nbsp;<font color='#676767'>10&clubs;</font></b><br/><br/>"
				+ "Four of a kind<br><b><font color='#ba333c'>9&hearts;</font>&nbsp;&nbsp;<font color='#ba333c'>9&diams;</font>&nbsp;&nbsp;<font color='#676767'>9&spades;</font>&nbsp;&nbsp;<font color='#676767'>9&clubs;</font>&nbsp;&nbsp;<font color='#ba333c'>7&diams;</font></b><br/><br/>"
				+ "Full house<br><b><font color='#ba333c'>10&diams;</font>&nbsp;&nbsp;<font color='#676767'>10&clubs;</font>&nbsp;&nbsp;<font color='#ba333c'>10&hearts;</font>&nbsp;&nbsp;<font color='#676767'>7&clubs;</font>&nbsp;&nbsp;<font color='#ba333c'>7&diams;</font></b><br/><br/>"
				+ "Flush<br><b><font color='#ba333c'>2&diams;</font>&nbsp;&nbsp;<font color='#ba333c'>4&diams;</font>&nbsp;&nbsp;<font color='#ba333c'>6&diams;</font>&nbsp;&nbsp;<font color='#ba333c'>9&diams;</font>&nbsp;&nbsp;<font color='#ba333c'>10&diams;</font></b><br/><br/>"
				+ "Straight<br><b><font color='#676767'>2&spades;</font>&nbsp;&nbsp;<font color='#676767'>3&clubs;</font>&nbsp;&nbsp;<font color='#ba333c'>4&hearts;</font>&nbsp;&nbsp;<font color='#676767'>5&spades;</font>&nbsp;&nbsp;<font color='#ba333c'>6&hearts;</font></b><br/><br/>"
				+ "Three of a kind<br><b><font color='#ba333c'>9&diams;</font>&nbsp;&nbsp;<font color='#676767'>9&spades;</font>&nbsp;&nbsp;<font color='#676767'>9&clubs;</font>&nbsp;&nbsp;<font color='#676767'>7&clubs;</font>&nbsp;&nbsp;<font color='#ba333c'>A&hearts;</font></b><br/><br/>"
				+ "Two pairs<br><b><font color='#676767'>10&clubs;</font>&nbsp;&nbsp;<font color='#ba333c'>10&diams;</font>&nbsp;&nbsp;<font color='#ba333c'>2&diams;</font>&nbsp;&nbsp;<font color='#676767'>2&spades;</font>&nbsp;&nbsp;<font color='#676767'>8&spades;</font></b><br/><br/>"
				+ "One pair<br><b><font color='#676767'>5&spades;</font>&nbsp;&nbsp;<font color='#676767'>5&clubs;</font>&nbsp;&nbsp;<font color='#ba333c'>9&diams;</font>&nbsp;&nbsp;<font color='#676767'>6&spades;</font>&nbsp;&nbsp;<font color='#ba333c'>8&hearts;</font></b><br/><br/>"
				+ "High card<br><b><font color='#676767'>10&clubs;</font>&nbsp;&nbsp;<font color='#ba333c'>8&diams;</font>&nbsp;&nbsp;<font color='#ba333c'>6&diams;</font>&nbsp;&nbsp;<font color='#ba333c'>4&diams;</font>&nbsp;&nbsp;<font color='#676767'>2&spades;</font></b><br/><br/>"
				+ "<i>From Wikipedia</i><br/>"
				+ "http://en.wikipedia.org/wiki/Texas_Hold_%27em <br/>"
				+ "http://simple.m.wikipedia.org/wiki/Texas_hold_%27em <br/>"
				+ "http://en.wikipedia.org/wiki/List_of_poker_hands <br/>"));

		// The source URLs at the end are plain text rather than anchor tags, so Linkify has to
		// turn them into clickable links after the text is set.
		Linkify.addLinks(rulesText, Linkify.WEB_URLS);
	}

	/**
	 * Called from onReceivedError. It hides the WebView so a failed page is not left on screen,
	 * and stops the loading indicator that onPageStarted showed.
	 */
	private void onFaqLoadFailed() {
		faqWebView.setVisibility(View.INVISIBLE);
		loadingView.hide();

		// The FAQ load also runs while the rules tab is showing, for example when the screen opens
		// on rules, so the error dialog appears only when tab 0, the FAQ, is selected.
		if (tabLayout.getSelectedIndex() != 0) {
			return;
		}

		showDialogSafely(DIALOG_FAQ_LOAD_FAILED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		faqWebView = (WebView) findViewById(R.id.faq_web_view);
		rulesText = (TextView) findViewById(R.id.txt_rules);
		loadingView = (LoadingView) findViewById(R.id.loading_view);

		// A colour value of 0 is fully transparent, so the activity background shows behind the
		// page.
		faqWebView.setBackgroundColor(0);

		// On layouts where the isTablet resource is true, the FAQ text is drawn one size larger.
		if (getResources().getBoolean(R.bool.isTablet)) {
			faqWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		}

		DeviceUtils.setSoftwareLayer(faqWebView);

		faqWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The blank page loaded first by loadFaq and by the dialog's cancel also reaches
				// this callback, so its URL is excluded, as is any load that reported an error.
				if (!loadError && !"about:blank".equals(url)) {
					faqLoaded = true;
				}

				// Hidden for every finished page, failed or blank included, so the indicator never
				// stays up after a load ends.
				loadingView.hide();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown for every page start, the about:blank step included.
				loadingView.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The flag is set before onFaqLoadFailed runs, so it is already raised when the
				// finish callback for the failed URL arrives.
				loadError = true;
				onFaqLoadFailed();
			}
		});

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				// The rules markup is parsed only on the first visit to this tab; rulesLoaded
				// keeps later visits from rebuilding it.
				case R.id.tab_rules: {
					if (!rulesLoaded) {
						setRulesText();
						rulesLoaded = true;
					}

					viewSwitcher.setDisplayedChild(1);
					// The loading indicator belongs to the FAQ load, so it is hidden when the
					// rules view is shown even if that load is still running.
					loadingView.hide();

					break;
				}
				case R.id.tab_faq: {
					viewSwitcher.setDisplayedChild(0);

					// After a failure, or after the dialog was cancelled, faqLoaded is still
					// false, so coming back to the FAQ tab starts a fresh load.
					if (!faqLoaded) {
						loadFaq();
					}
				}
				}
			}
		});

		// The FAQ load starts before the rules tab can be selected, so it runs in the background
		// even when the screen opens on rules.
		loadFaq();
		// Rules (main screen) opens on the rules tab.
		if (getIntent().getBooleanExtra("rules", false)) {
			tabLayout.selectTab(1);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the FAQ failure dialog is built here.
		if (id != DIALOG_FAQ_LOAD_FAILED) {
			return super.onCreateDialog(id);
		}

		// One listener serves as the cancel handler and as the click handler for both buttons.
		DialogListenerAdapter listener = new DialogListenerAdapter() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Clearing the error and blanking the page leaves faqLoaded false, so the next tap
				// on the FAQ tab tries the load again.
				loadError = false;
				faqWebView.loadUrl("about:blank");
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive Retry button reloads the FAQ. Any other button, which here is the
				// negative Cancel button, takes the same path as a back-press cancel.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					loadFaq();
					break;
				default:
					onCancel(dialog);
				}
			}
		};

		return new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_error)
				.setMessage(R.string.dialog_message_faq_load_failed)
				.setCancelable(true)
				.setNegativeButton(R.string.dialog_btn_cancel, listener)
				.setPositiveButton(R.string.dialog_btn_retry, listener)
				.setOnCancelListener(listener).create();
	}
}
