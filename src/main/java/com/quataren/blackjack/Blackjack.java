/*
 * Custom table view that turns blackjack round states from the game service into dealt cards,
 * panel switches and button states. Clicking deal, double, split, hit or stand disables every
 * action button and sends a request through PokerService. The buttons come back only when
 * onRoundState applies the next state. onRoundState uses roundId, the challenge of the last
 * applied state, to choose between a button refresh, a redraw without animation and staggered card
 * animations, and then it acknowledges the state. The bet is stored in a preference that
 * onFinishInflate reads and setBet writes.
 */
package com.quataren.blackjack;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.widget.AmountChooser;

import java.util.List;

import com.quataren.poker.server.game.card.Card;
import app.protocol.BlackjackResult;
import app.support.BitmapResources;
import app.support.FeedbackManager;

public class Blackjack extends FrameLayout implements View.OnClickListener, AmountChooser.AmountListener {
    static final String TAG = Blackjack.class.getSimpleName();
    private View playPanel;
    private View betPanel;
    /**
     * The panel shown last. showPanel(null) leaves it unchanged, so showCurrentPanel can bring it
     * back after the bet chooser closes.
     */
    private View currentPanel;
    private HandView dealerHand;
    private HandView firstHand;
    private HandView secondHand;
    private ImageView soundIcon;
    private AmountChooser amountChooser;

    private BlackjackResultView resultView;

    private TextView betText;
    private long bet;
    private boolean soundOn;

    private View infoView;
    private View betButton;
    private View dealButton;
    private View doubleButton;
    private View splitButton;
    private View hitButton;
    private View standButton;
    private SharedPreferences prefs;
    private FeedbackManager client;
    /**
     * Challenge of the last round state applied. The deal click resets it to 0, so the next state
     * is treated as a fresh round.
     */
    private long roundId;
    /**
     * Set by markResultPending. The next unacknowledged result that is shown plays the result
     * sound once and clears this flag.
     */
    private boolean resultPending;
    private Listener listener;

    public interface Listener {
        void onBackPressed();

        void onBetChanged(long bet);

        void onClose();
    }

    /**
     * Plays the given feedback only while the sound toggle is on.
     */
    private void playSound(int which) {
        if (soundOn) {
            client.playFeedback(which, true);
        }
    }

    private void showCurrentPanel() {
        showPanel(currentPanel);
    }

    /**
     * The action is tagged with roundId, so it targets the last state this view applied.
     */
    private void sendAction(byte action) {
        PokerService.getInstance().sendBlackjackAction(roundId, action);
    }

    public void markResultPending() {
        resultPending = true;
    }

    /**
     * Chooser callback: closing without a choice leaves the bet unchanged and restores the panel
     * that openBetChooser hid.
     */
    @Override
    public void onCancel() {
        showCurrentPanel();
        amountChooser.hide();
    }

    /**
     * Applies and saves the chosen amount, then restores the panel that was showing before the
     * chooser opened.
     */
    @Override
    public void onConfirm(long amount) {
        setBet(amount, true);
        showCurrentPanel();
        amountChooser.hide();
    }

    /**
     * save is false only at startup, so loading the stored bet neither rewrites the preference nor
     * plays a sound. A user's choice commits the value that onFinishInflate reads on the next
     * inflation.
     */
    private void setBet(long bet, boolean save) {
        this.bet = bet;
        betText.setText(QuatarenPoker.NR_FORMAT.format(bet));
        if (save) {
            prefs.edit().putLong("blackjack_bet", bet).commit();
            playSound(5);
        }
    }

    public long getBet() {
        return bet;
    }

    @Override
    public void onClick(View view) {
        // Without a listener every click is ignored, game actions included.
        if (listener == null) return;
        switch (view.getId()) {
            case R.id.btn_back:
                // Back closes the info overlay first. Only when the overlay is hidden does the
                // press reach the listener.
                if (isInfoShowing()) hideInfo();
                else listener.onBackPressed();
                break;
            case R.id.btn_info:
                infoView.setVisibility(View.VISIBLE);
                resultView.hide(true);
                break;
            case R.id.btn_sound:
                toggleSound();
                break;
            case R.id.btn_bet:
                openBetChooser();
                break;
            case R.id.btn_deal:
                // Each game action disables all buttons so it cannot be sent twice. onRoundState
                // re-enables them from the next state.
                disableActions();
                showPanel(playPanel);
                // With roundId at 0, the next state fails the same-round check in onRoundState and
                // is animated whatever its challenge.
                roundId = 0;
                PokerService.getInstance().sendBlackjackDeal(System.currentTimeMillis(), bet);
                break;
            case R.id.btn_double:
                disableActions();
                sendAction((byte) 6);
                break;
            case R.id.btn_split:
                disableActions();
                sendAction((byte) 7);
                break;
            case R.id.btn_hit:
                disableActions();
                sendAction((byte) 4);
                break;
            case R.id.btn_stand:
                disableActions();
                sendAction((byte) 5);
                break;
        }
    }

    /**
     * Brings the dealer view in line with the state's dealer cards and returns the delay of the
     * last dealer card. For example, with totalDelay 1500 and two new cards, the cards are dealt
     * at 1500 and 2250 and 2250 is returned. With no new cards, the incoming delay is returned
     * unchanged.
     */
    private int dealDealerHand(BlackjackResult state, boolean animate, int totalDelay) {
        int[] dc = state.getDealerHand().getCards();
        int newCards = dc.length - dealerHand.getCardCount();
        // Fewer cards in the state than on screen means the view is out of date, so it is rebuilt
        // instead of animated.
        if (newCards < 0) {
            Log.e(TAG, "newCards=" + newCards);
            animate = false;
        }
        if (!animate) {
            // Without animation the hand is rebuilt in one pass and no card sound plays.
            dealerHand.clearHand();
            for (int c : dc) dealCard(dealerHand, new Card(c));
        } else if (newCards > 0) {
            // each new card is dealt 750 ms after the previous one
            for (int i = dc.length - newCards; i < dc.length; i++) {
                dealCardDelayed(dealerHand, new Card(dc[i]), totalDelay);
                totalDelay += 750;
            }
            // Undoes the last step so the return value is the last card's own delay, not one step
            // past it.
            totalDelay -= 750;
        }
        return totalDelay;
    }

    /**
     * Updates at most two player hand views in order and returns the delay one step past the last
     * animated card; dealDealerHand starts from that delay. For example, two new cards on the
     * first hand are dealt at 0 and 750 and 1500 is returned, so the dealer's first new card
     * follows 750 ms later. When no card is animated, 0 is returned.
     */
    private int dealPlayerHands(BlackjackResult state, boolean animate) {
        List<BlackjackResult.HandResult> hands = state.getHands();
        state.getActiveHand();
        int totalDelay = 0;
        int numHands = hands.size();
        // Only two hand views exist, so extra hands are logged and ignored.
        if (numHands > 2) {
            Log.e(TAG, "numHands=" + numHands);
            numHands = 2;
        }
        for (int handIndex = 0; handIndex < numHands; handIndex++) {
            int[] cards = hands.get(handIndex).getCards();
            HandView hv = handIndex == 0 ? firstHand : secondHand;
            int newCards = cards.length - hv.getCardCount();
            // A hand whose card count already matches the state is skipped, except in the case
            // handled below.
            if (hv.getCardCount() == cards.length) {
                // This case needs two hands in the state, two cards on the first view and an empty
                // second view. The first view is emptied, and the second hand's first card goes
                // straight onto the second view with no sound. newCards 2 then makes the first
                // hand's two cards be dealt again. On the next pass the second hand deals only the
                // cards after the one just placed.
                if (numHands >= 2 && handIndex == 0 && cards.length == 2 && hv.getCardCount() == 2 && secondHand.getCardCount() < 1) {
                    hv.clearHand();
                    int[] cards2 = hands.get(1).getCards();
                    secondHand.addCard(new Card(cards2[0]));
                    newCards = 2;
                } else {
                    continue;
                }
            }
            // A view holding more cards than the state is rebuilt, and the flag stays off for the
            // remaining hand as well. A mismatch on a single-card hand is not logged.
            if (newCards < 0) {
                if (cards.length != 1) {
                    Log.e(TAG, "setPlayerHand: newCards=" + newCards + " cards.length=" + cards.length + " hv=" + hv.getCardCount());
                }
                animate = false;
            }
            if (!animate) {
                hv.clearHand();
                for (int c : cards) {
                    dealCard(hv, new Card(c));
                }
            } else if (newCards > 0) {
                for (int i = cards.length - newCards; i < cards.length; i++) {
                    dealCardDelayed(hv, new Card(cards[i]), totalDelay);
                    totalDelay += 750;
                }
            }
        }
        return totalDelay;
    }

    /**
     * Shows only the given panel and hides the other; null hides both but keeps currentPanel.
     * Showing the bet panel also re-enables bet and deal, which disableActions switches off.
     */
    private void showPanel(View panel) {
        playPanel.setVisibility(panel == playPanel ? View.VISIBLE : View.INVISIBLE);
        betPanel.setVisibility(panel == betPanel ? View.VISIBLE : View.INVISIBLE);
        if (panel != null) currentPanel = panel;

        if (panel == betPanel) {
            betButton.setEnabled(true);
            dealButton.setEnabled(true);
        }
    }

    /**
     * Hides both panels while the chooser is open. onConfirm and onCancel restore currentPanel.
     */
    private void openBetChooser() {
        amountChooser.setVisibility(View.VISIBLE);
        hidePanels();
    }

    private void toggleSound() {
        soundOn = !soundOn;
        updateSoundIcon();
        // Stored under the key that onFinishInflate reads. If no value is stored, sound defaults
        // to on.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_blackjack", soundOn).commit();
    }

    /**
     * Passes true to the first view when hand 0 is active and to the second view when hand 1 is
     * active. Any other index passes false to both.
     */
    private void updateSplitHighlights(BlackjackResult state) {
        int activeHand = state.getActiveHand();
        firstHand.setDimmed(activeHand == 0);
        secondHand.setDimmed(activeHand == 1);
    }

    private void updateSoundIcon() {
        soundIcon.setImageResource(soundOn ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
    }

    private void dealCard(HandView handView, Card card) {
        addCard(handView, card, false);
    }

    /**
     * A delay of 0 or less adds the card at once. Otherwise the add is posted to run on this view
     * after the delay.
     */
    private void dealCardDelayed(final HandView hv, final Card card, int delay) {
        if (delay <= 0) {
            addCard(hv, card, true);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    addCard(hv, card, true);
                }
            }, delay);
        }
    }

    /**
     * Only animated adds play the card sound, so rebuilds stay silent.
     */
    private void addCard(HandView handView, Card card, boolean animate) {
        handView.addCard(card);
        if (animate) playSound(7);
    }

    /**
     * Empties all three hands and hides the result. This runs before a rebuild from a distant
     * challenge and when no round is in progress.
     */
    private void clearTable() {
        Log.d(TAG, "clearing table");
        dealerHand.clearHand();
        firstHand.clearHand();
        secondHand.clearHand();
        resultView.hide(true);
    }

    /**
     * Turns off all six buttons across both panels. showPanel(betPanel) and the state updates in
     * onRoundState turn them back on.
     */
    private void disableActions() {
        betButton.setEnabled(false);
        dealButton.setEnabled(false);
        doubleButton.setEnabled(false);
        splitButton.setEnabled(false);
        hitButton.setEnabled(false);
        standButton.setEnabled(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        BitmapResources.setImageResourceHighDpi((ImageView) findViewById(R.id.table_middle_bottom), R.drawable.table_middle_bottom);
        BitmapResources.setImageResourceHighDpi((ImageView) findViewById(R.id.table_middle_middle), R.drawable.table_middle_middle);
        BitmapResources.setImageResourceHighDpi((ImageView) findViewById(R.id.table_glow_left), R.drawable.table_glow_right);
        BitmapResources.setImageResourceHighDpi((ImageView) findViewById(R.id.table_glow_right), R.drawable.table_glow_right);

        // prefs is already set here because both constructors call initPreferences. Bets are
        // limited to 100 through 100000, and the stored bet is the starting value, or 100 when
        // none is stored.
        long initialBet = 100L;
        long minStake = 100L;
        long maxStake = 100L * 1000L;
        initialBet = prefs.getLong("blackjack_bet", initialBet);
        amountChooser = (AmountChooser) findViewById(R.id.amount_chooser);
        amountChooser.setListener(this);
        amountChooser.configure(1, minStake, maxStake, initialBet);

        betText = (TextView) findViewById(R.id.txt_bet);
        dealerHand = (HandView) findViewById(R.id.hand_dealer);
        firstHand = (HandView) findViewById(R.id.hand_first);
        secondHand = (HandView) findViewById(R.id.hand_second);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_info).setOnClickListener(this);
        soundIcon = (ImageView) findViewById(R.id.btn_sound);
        soundIcon.setOnClickListener(this);
        infoView = findViewById(R.id.info_view);

        playPanel = findViewById(R.id.act_play);
        betPanel = findViewById(R.id.act_bet);
        doubleButton = playPanel.findViewById(R.id.btn_double);
        doubleButton.setOnClickListener(this);
        splitButton = playPanel.findViewById(R.id.btn_split);
        splitButton.setOnClickListener(this);
        hitButton = playPanel.findViewById(R.id.btn_hit);
        hitButton.setOnClickListener(this);
        standButton = playPanel.findViewById(R.id.btn_stand);
        standButton.setOnClickListener(this);
        betButton = betPanel.findViewById(R.id.btn_bet);
        betButton.setOnClickListener(this);
        dealButton = betPanel.findViewById(R.id.btn_deal);
        dealButton.setOnClickListener(this);

        resultView = (BlackjackResultView) findViewById(R.id.result_view);

        dealerHand.markFinished();
        dealerHand.clearHand();
        firstHand.clearHand();
        secondHand.enableHideWhenEmpty();
        secondHand.clearHand();

        soundOn = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("sound_blackjack", true);
        updateSoundIcon();

        // showPanel enables bet and deal, but disableActions then turns them off. The view
        // therefore starts with no usable button until a round state brings the bet panel back.
        showPanel(betPanel);
        setBet(initialBet, false);
        disableActions();
    }

    private void hidePanels() {
        showPanel(null);
    }

    /**
     * client stays null in the layout editor. prefs is read by onFinishInflate, so both
     * constructors set it first.
     */
    private void initPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (!isInEditMode()) {
            client = FeedbackManager.getInstance(getContext());
        }
    }

    public Blackjack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPreferences();
    }

    public Blackjack(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreferences();
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public void hideInfo() {
        if (infoView != null && infoView.getVisibility() == View.VISIBLE) {
            infoView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isInfoShowing() {
        return infoView.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the info overlay and asks each hand view to refresh its dimming. The null checks
     * allow this call before inflation finishes.
     */
    public void resetHands() {
        hideInfo();
        if (firstHand != null) firstHand.refreshDimmed();
        if (secondHand != null) secondHand.refreshDimmed();
    }

    /**
     * Applies one round state from the game service. If the state has the current challenge and is
     * still in progress, only the buttons and hand highlights are refreshed. Any other state
     * disables the play buttons. If the round is over, the table is cleared. Otherwise the hands
     * are redrawn, animated when the challenge is one past roundId or roundId is 0, and only if
     * the state is not yet acknowledged. The final panel and buttons are applied after the card
     * delays, and the acknowledgement is sent at once.
     */
    public void onRoundState(final BlackjackResult state) {
        Log.d(TAG, "onState, challenge=" + state.getChallenge());
        if (state.getChallenge() != roundId || !state.isInProgress()) {
            doubleButton.setEnabled(false);
            splitButton.setEnabled(false);
            hitButton.setEnabled(false);
            standButton.setEnabled(false);
        } else {
            Log.d(TAG, "onState, challenge same as before, returning");
            updateSplitHighlights(state);
            doubleButton.setEnabled(state.canDouble());
            splitButton.setEnabled(state.canSplit());
            hitButton.setEnabled(state.canHit());
            standButton.setEnabled(state.canStand());
            return;
        }

        final boolean animate;
        if (!state.isInProgress()) {
            Log.w(TAG, "onState: round not in progress");
            clearTable();
            showPanel(betPanel);
            return;
        }
        // Example: with roundId 3, challenge 4 animates the change, while challenge 6 clears the
        // table and redraws it without animation. After a deal, roundId is 0: challenge 1 animates
        // onto the table as it stands, and any other challenge clears the table first but is still
        // animated.
        if (state.getChallenge() != (roundId + 1)) {
            clearTable();
            if (roundId != 0) {
                Log.w(TAG, "onState: too many changes? skipping animation");
                animate = false;
            } else {
                animate = true;
            }
        } else {
            Log.d(TAG, "onState: only 1 change, good.");
            animate = true;
        }
        boolean ackedByClient = state.isAcked();
        if (ackedByClient) {
            Log.d(TAG, "onState: ackedbyclient, disabling animation.");
        }
        // A state that is already acknowledged is drawn without animation.
        final boolean animateNow = ackedByClient ? false : animate;

        // roundId moves to this challenge before dealing, so the acknowledgement below and later
        // actions use the new value.
        roundId = state.getChallenge();
        Log.d(TAG, "onState: hasRound() true");


        int totalDelay = 0;
        // Player cards are dealt first, and the dealer's new cards continue from the delay those
        // cards return.
        totalDelay = dealPlayerHands(state, animateNow);
        Log.d(TAG, "after setPlayerHand, totalDelay=" + totalDelay);

        totalDelay = dealDealerHand(state, animateNow, totalDelay);
        Log.d(TAG, "after setDealerHand, totalDelay=" + totalDelay);

        // When nothing is animated, the final update runs on the next message instead of waiting.
        int finalTotalDelay = (!animateNow || totalDelay < 0) ? 0 : totalDelay;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The result view appears only for a settled state that is not yet acknowledged.
                // Either way, a settled round returns to the bet panel, which re-enables bet and
                // deal.
                if (state.isSettled()) {
                    if (!state.isAcked()) {
                        resultView.showResult(state);
                        if (resultPending) {
                            playSound(10);
                            resultPending = false;
                        }
                    }
                    showPanel(betPanel);
                } else {
                    showPanel(playPanel);
                }

                // These flags are applied only after the delay, so the play buttons stay disabled
                // while cards are still being dealt.
                doubleButton.setEnabled(state.canDouble());
                splitButton.setEnabled(state.canSplit());
                hitButton.setEnabled(state.canHit());
                standButton.setEnabled(state.canStand());
                updateSplitHighlights(state);
            }
        }, finalTotalDelay);

        // The acknowledgement is sent right away, not after the delayed update, and carries the
        // new roundId.
        if (!state.isAcked()) {
            Log.d(TAG, "acking challenge=" + roundId);
            PokerService.getInstance().sendBlackjackAck(roundId);
        }
    }
}
