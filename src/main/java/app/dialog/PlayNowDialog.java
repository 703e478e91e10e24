/*
 * Lets the player pick a table type, a buy-in from a fixed step ladder, a player count and an auto
 * max buy-in option, then reports the choice to a PlayNowCallback. The seek bar moves 100 units
 * per step, and onProgressChanged turns its position into buyIn and fee. setBuyIn and
 * setChipBalance snap amounts back onto the ladder. setTableType swaps between the cash ladder and
 * the shorter ladder for other tables and dims rows that do not apply. Choices are read from
 * default SharedPreferences on creation and written back when play is pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.app.MainActivity;

import app.support.AnalyticsEvent;
import app.support.NumberFormatter;

public class PlayNowDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Cash-table buy-ins; 16 steps give a slider maximum of 1500.
     */
    private static final int[] MAX_BUYIN_STEPS = {80, 400, 800, 2000, 4000, 8000, 20000, 40000, 80000, 200000, 400000, 800000, 2000000, 4000000, 8000000, 20000000};
    /**
     * Buy-ins for every non-cash table; 6 steps give a slider maximum of 500.
     */
    private static final int[] BUYIN_STEPS = {400, 4000, 40000, 400000, 2000000, 10000000};
    // Cash (-1), sit & go long (0), bingo bango (1), double up (2)
    private static final int[] TABLE_TYPES = {-1, 0, 1, 2};
    private PlayNowCallback listener;
    private TextView buyInText;
    private TextView tableTypeText;
    private TextView playNowButton;
    private CheckBox buyInMaxCheckbox;
    private View buyInMaxRow;
    private View playersTitleView;
    private View fivePlayersButton;
    private View eightPlayersButton;
    private SeekBar buyInSlider;
    private boolean playersSelectable;
    private boolean buyInMaxAllowed;
    private int tableType = TABLE_TYPES[0];
    private int buyIn;
    private int fee;
    /**
     * Stays zero until setChipBalance is called, so before that every buy-in counts as
     * unaffordable.
     */
    private long chipBalance;

    public PlayNowDialog(Context context, PlayNowCallback listener) {
        super(context, R.style.Dialog_PlayNow);
        playersSelectable = true;
        buyInMaxAllowed = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_play_now);
        //noinspection ConstantConditions
        findViewById(R.id.frame).setOnClickListener(this);
        findViewById(R.id.bg).setOnClickListener(this);
        findViewById(R.id.btn_table_type_down).setOnClickListener(this);
        findViewById(R.id.btn_table_type_up).setOnClickListener(this);
        final TextView title = findViewById(R.id.txt_title);
        // Titles longer than 7 characters, and any Russian-language title, shrink to 60% of their
        // current pixel size; unit 0 is TypedValue.COMPLEX_UNIT_PX.
        if (title.getText().length() > 7 || QuatarenPoker.getLanguageCode().startsWith("ru"))
            title.setTextSize(0, title.getTextSize() * 0.6f);
        buyInText = findViewById(R.id.txt_buyin);
        playNowButton = findViewById(R.id.btn_play_now);
        playNowButton.setOnClickListener(this);
        tableTypeText = findViewById(R.id.txt_table_type);
        buyInMaxCheckbox = findViewById(R.id.checkbox_buyin_max);
        buyInMaxRow = findViewById(R.id.btn_buyin_max);
        buyInMaxRow.setOnClickListener(this);
        playersTitleView = findViewById(R.id.txt_title_players);
        fivePlayersButton = findViewById(R.id.btn_5_players);
        eightPlayersButton = findViewById(R.id.btn_8_players);
        fivePlayersButton.setOnClickListener(this);
        eightPlayersButton.setOnClickListener(this);
        buyInSlider = findViewById(R.id.amount_slider);
        buyInSlider.setOnSeekBarChangeListener(this);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        selectPlayerCount(prefs.getInt("pn_players", 5));
        buyInMaxCheckbox.setChecked(prefs.getBoolean("pn_auto_buyin_max", true));
        // The table type is applied before the saved buy-in so that the buy-in snaps to that
        // type's ladder. The defaults are five players, max buy-in on, cash and 2000.
        setTableType(prefs.getInt("pn_type", TABLE_TYPES[0]));
        setBuyIn(prefs.getInt("pn_buyin", 2000));
        if (context instanceof MainActivity) {
            ((MainActivity) context).crossPromo.logEvent(AnalyticsEvent.table_search_settings_screen_shown.getValue());
        }
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_5_players:
                if (playersSelectable)
                    selectPlayerCount(5);
                break;
            case R.id.btn_8_players:
                if (playersSelectable)
                    selectPlayerCount(8);
                break;
            case R.id.btn_buyin_max:
                if (buyInMaxAllowed)
                    buyInMaxCheckbox.setChecked(!buyInMaxCheckbox.isChecked());
                break;
            case R.id.btn_table_type_down:
                changeTableType(true);
                break;
            case R.id.btn_table_type_up:
                changeTableType(false);
                break;
            case R.id.frame:
                cancel();
                break;
            case R.id.btn_play_now:
                if (listener != null) {
                    // Cash tables need only the buy-in; other tables need the buy-in plus the fee.
                    // For example, a sit & go at 4000 has a fee of 400, so a balance of 4300 leads
                    // to onBuyInRequired(4000).
                    final boolean enoughChips = chipBalance >= buyIn + (tableType == TABLE_TYPES[0] ? 0 : fee);
                    int players = fivePlayersButton.isSelected() ? 5 : 8;
                    final boolean buyInMax = buyInMaxCheckbox.isChecked();
                    // Bingo bango always uses 5 players and double up always uses 8, whatever
                    // button is selected.
                    if (tableType == 2)
                        players = 8;
                    else if (tableType == 1)
                        players = 5;
                    if (enoughChips)
                        listener.onPlayNow(buyIn, players, buyInMax, tableType);
                    else
                        listener.onBuyInRequired(buyIn);
                    // Preferences are saved and the dialog closes in both outcomes; without a
                    // listener the button does nothing.
                    savePreferences(buyIn, players, buyInMax);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void selectPlayerCount(int playerCount) {
        final boolean five = playerCount == 5;
        fivePlayersButton.setSelected(five);
        eightPlayersButton.setSelected(!five);
    }

    private void changeTableType(boolean moveDown) {
        // Steps wrap around the four types: down from cash (-1) gives double up (2), and up from 2
        // gives -1.
        int newType = tableType + (moveDown ? -1 : 1);
        if (newType < TABLE_TYPES[0])
            newType = TABLE_TYPES[TABLE_TYPES.length - 1];
        else if (newType > TABLE_TYPES[TABLE_TYPES.length - 1])
            newType = TABLE_TYPES[0];
        setTableType(newType);
    }

    /**
     * Any unknown value, such as a bad stored preference, falls to the default branch and becomes
     * cash.
     */
    private void setTableType(int tableType) {
        final int prevTableType = this.tableType;
        final boolean playersSelectable;
        final boolean buyInMaxAllowed;
        int textRes;
        switch (tableType) {
            case 2:
                playersSelectable = false;
                buyInMaxAllowed = false;
                textRes = R.string.table_type_double_up;
                break;
            case 1:
                playersSelectable = false;
                buyInMaxAllowed = false;
                textRes = R.string.table_type_bingo_bango;
                break;
            case 0:
                playersSelectable = true;
                buyInMaxAllowed = false;
                textRes = R.string.table_type_sng_long;
                break;
            default:
                playersSelectable = true;
                buyInMaxAllowed = true;
                textRes = R.string.table_type_cash;
                tableType = TABLE_TYPES[0];
                break;
        }
        this.tableType = tableType;
        // The slider steps differ between cash and other tables
        if (tableType == TABLE_TYPES[0] || prevTableType == TABLE_TYPES[0]) {
            // The amount is kept before setMax so that the re-snap uses the old buy-in on the new
            // ladder. For example, 20000 on the cash ladder becomes 4000 on the other ladder.
            int currentBuyIn = buyIn;
            buyInSlider.setMax((currentBuyInSteps().length - 1) * 100);
            setBuyIn(currentBuyIn);
        }
        this.buyInMaxAllowed = buyInMaxAllowed;
        this.playersSelectable = playersSelectable;
        setRowEnabled(fivePlayersButton, playersSelectable);
        setRowEnabled(eightPlayersButton, playersSelectable);
        setRowEnabled(playersTitleView, playersSelectable);
        setRowEnabled(buyInMaxRow, buyInMaxAllowed);
        tableTypeText.setText(textRes);
    }

    /**
     * The fivePlayers argument holds the player count, 5 or 8; commit writes synchronously.
     */
    private void savePreferences(int buyIn, int fivePlayers, boolean buyInMax) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.edit()
                .putInt("pn_buyin", buyIn)
                .putInt("pn_players", fivePlayers)
                .putBoolean("pn_auto_buyin_max", buyInMax)
                .putInt("pn_type", tableType)
                .commit();
    }

    /**
     * A zero-length AlphaAnimation with fillAfter holds the view at full or 30% opacity, while
     * setEnabled sets the view's enabled state separately.
     */
    private void setRowEnabled(View row, boolean enabled) {
        row.setEnabled(enabled);
        final float alpha = enabled ? 1f : 0.3f;
        Animation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0L);
        alphaAnimation.setFillAfter(true);
        row.startAnimation(alphaAnimation);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final int[] buyinSteps = currentBuyInSteps();
        // Positions between steps fall to the lower step, so 250 selects index 2. The fee is 10%
        // truncated, so 4000 gives 400, and nothing updates unless the step changes.
        final int buyIn = buyinSteps[progress / 100];
        if (this.buyIn != buyIn) {
            this.buyIn = buyIn;
            fee = (int) (buyIn * 0.1f);
            updateBuyInText();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void updateBuyInText() {
        // Cash shows the buy-in and 2.5 times it, for example 2000 / 5000, and selects play when
        // the balance covers the buy-in. Other tables show "buy-in + fee" and need both covered.
        if (tableType == TABLE_TYPES[0]) {
            final String buyIn = NumberFormatter.getInstance().format(this.buyIn, 1, true);
            final String fee = NumberFormatter.getInstance().format((int) (this.buyIn * 2.5), 1, true);
            buyInText.setText(buyIn + " / " + fee);
            playNowButton.setSelected(chipBalance >= this.buyIn);
        } else {
            final String buyIn = NumberFormatter.getInstance().format(this.buyIn, 1, true);
            final String fee = NumberFormatter.getInstance().format(this.fee, 1, true);
            buyInText.setText(buyIn + " + " + fee);
            playNowButton.setSelected(chipBalance >= this.buyIn + this.fee);
        }
    }

    private int[] currentBuyInSteps() {
        return tableType == TABLE_TYPES[0] ? MAX_BUYIN_STEPS : BUYIN_STEPS;
    }

    private void setBuyIn(int buyIn) {
        // Finds the largest step not above buyIn. On the non-cash ladder, 5000 passes 400 and
        // 4000, stops at 40000 and steps back to 4000. Amounts below the first step give step 0,
        // and amounts above every step give an index past the end, which the seek bar clamps to
        // its maximum.
        int step = 0;
        for (int step_amount : currentBuyInSteps()) {
            if (buyIn > step_amount) {
                step++;
                continue;
            }
            if (buyIn < step_amount && step > 0)
                step--;
            break;
        }
        buyInSlider.setProgress(step * 100);
        // Reads the progress back after clamping and calls the handler directly, so buyIn and fee
        // are set even when the progress value did not change.
        onProgressChanged(buyInSlider, buyInSlider.getProgress(), false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the text and reapplies the table type so that the row states match the fields
        // when the dialog is shown.
        updateBuyInText();
        setTableType(tableType);
    }

    public void setChipBalance(long chipBalance) {
        this.chipBalance = chipBalance;
        // Only lowers the buy-in, to the largest step the balance reaches. On non-cash tables the
        // fee can still exceed the balance, so it drops one more step unless already on the
        // lowest. For example, a balance of 4200 on sit & go snaps to 4000 and needs 4400, so
        // buyIn - 1 then snaps to 400.
        if (chipBalance < buyIn + (tableType == TABLE_TYPES[0] ? 0 : fee)) {
            setBuyIn((int) chipBalance);
            if (tableType != TABLE_TYPES[0] && chipBalance < buyIn + fee && buyInSlider.getProgress() >= 100)
                setBuyIn(buyIn - 1);
        }
    }

    /**
     * onBuyInRequired receives the unaffordable buy-in in place of onPlayNow.
     */
    public interface PlayNowCallback {
        void onPlayNow(int buyIn, int maxPlayers, boolean buyInMax, int tableType);

        void onBuyInRequired(int buyIn);
    }
}
