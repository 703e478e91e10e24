/*
 * A popup panel shows a player's profile at the table and is filled in two stages. First, a
 * prepare call makes it visible with the locally known name, and for a Player also the avatar,
 * while blanking the other fields. Then show fills in age, chips, country, gender and the friend
 * heart from a UserInfoMessage. init must run before the other methods, since they all use the
 * views it looks up. The name kept by prepare is the key for mute state in MutedDao and is what
 * the friend and mute listeners receive.
 */
package com.quataren.poker.view.table;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.database.AvatarDao;
import com.quataren.poker.database.CountryDao;
import com.quataren.poker.database.MutedDao;
import com.quataren.poker.model.Player;
import com.quataren.poker.net.messages.FriendListMessage;
import com.quataren.poker.net.messages.UserInfoMessage;

public class UserInfoView extends RelativeLayout {

    static final String TAG = "UserInfoView";

    private ImageView mAvatar;
    private TextView mUsername;
    private TextView mGender;
    private TextView mCountry;
    private TextView mAge;
    private TextView mChips;
    private CheckBox mAddAsFriendBtn;
    /**
     * Set only by the Player overload of prepare; the Friend overload leaves the previous id in
     * place.
     */
    private int mPlayerId;
    private String mPlayerName;
    private TextView mMuteButton;
    private MuteListener mMuteListener;
    /**
     * When true, prepare hides the mute button and show leaves the heart as prepare left it.
     */
    private boolean mIsMe;

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null friend listener hides the heart. A null mute listener leaves the mute button without
     * a click handler, so toggleMute, which calls that listener, cannot be reached.
     */
    public void init(final AddAsFriendListener listener, MuteListener muteListener) {
        mAvatar = (ImageView) findViewById(R.id.info_avatar);
        mUsername = (TextView) findViewById(R.id.info_name);
        mChips = (TextView) findViewById(R.id.info_chips);
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/QuatarenPoker.ttf");
        mChips.setTypeface(typeFace);
        mAge = (TextView) findViewById(R.id.info_age);
        mGender = (TextView) findViewById(R.id.info_gender);
        mCountry = (TextView) findViewById(R.id.info_country);
        mAddAsFriendBtn = (CheckBox) findViewById(R.id.btn_add_friend);
        if (listener != null) {
            mAddAsFriendBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // action 0 when the heart gets checked, 1 when it gets unchecked
                    if (mAddAsFriendBtn.isChecked()) {
                        listener.onFriendAction(0, mPlayerId, mPlayerName);
                    } else {
                        listener.onFriendAction(1, mPlayerId, mPlayerName);
                    }
                }
            });
        } else {
            mAddAsFriendBtn.setVisibility(View.GONE);
        }
        // Taps on the panel that no child handles hide it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        mMuteListener = muteListener;
        mMuteButton = (TextView) findViewById(R.id.info_mute);
        if (mMuteListener != null) {
            mMuteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleMute();
                }
            });
        }

    }

    public void prepare(Player p, boolean isMe) {
        if (p != null) {
            setVisibility(View.VISIBLE);
            mAvatar.setImageResource(AvatarDao.getAvatarResId(p.avatar));
            mUsername.setText(p.name);
            mAge.setText("");
            mChips.setText("");
            mCountry.setText("");
            mGender.setText("");
            mPlayerId = p.id;
            mPlayerName = p.name;
            // The heart is cleared and disabled until show supplies the real friend status.
            mAddAsFriendBtn.setChecked(false);
            mAddAsFriendBtn.setEnabled(false);
            mIsMe = isMe;
            if (mIsMe) {
                mMuteButton.setVisibility(View.GONE);
            } else {
                updateMuteText();
                mMuteButton.setVisibility(View.VISIBLE);
            }
        }

    }

    public void prepare(FriendListMessage.Friend f) {
        if (f != null) {
            setVisibility(View.VISIBLE);
            mUsername.setText(f.username);
            mAge.setText("");
            mChips.setText("");
            mCountry.setText("");
            mGender.setText("");
            mPlayerName = f.username;
            // Avatar and heart are not reset here, so they keep whatever the previous prepare or
            // show set.
            mMuteButton.setVisibility(View.GONE);
        }
    }

    private void updateMuteText() {
        // Mute state is looked up by name, not by player id.
        updateMuteText(MutedDao.getInstance().isMute(mPlayerName));
    }

    private void updateMuteText(boolean isMute) {
        mMuteButton.setText(isMute ? "Unmute" : "Mute");
    }

    private void toggleMute() {
        MutedDao muteDao = MutedDao.getInstance();
        // toggle returns the new state, and both the label and the listener call follow it: true
        // gives "Unmute" and onMute.
        boolean mute = muteDao.toggle(mPlayerName);
        updateMuteText(mute);
        if (mute) {
            mMuteListener.onMute(mPlayerName);
        } else {
            mMuteListener.onUnmute(mPlayerName);
        }
    }

    public void show(UserInfoMessage m, boolean enableHeart) {
        mAvatar.setImageResource(AvatarDao.getAvatarResId(m.getAvatar()));
        // An age of 0 is shown as "-".
        mAge.setText(m.getAge() == 0 ? "-" : new StringBuilder().append(m.getAge()).toString());
        mChips.setText("£" + QuatarenPoker.NR_FORMAT.format(m.getChips()));
        mCountry.setText(CountryDao.getInstance().getCountryName(m.getCountryId()));
        // 0 means unknown, 1 gives Male and any other value gives Female.
        if (m.getGender() == 0) {
            mGender.setText("-");
        } else {
            mGender.setText(m.getGender() == 1 ? "Male" : "Female");
        }
        if (!mIsMe) {
            mAddAsFriendBtn.setEnabled(true);
            // Status 0 leaves the heart unchecked and enabled only if enableHeart is true. Status
            // 1 or 2 checks it, and 3 unchecks it. Any other value keeps the unchecked state from
            // prepare, and all of these except 0 leave it enabled. For example, with status 2 a
            // tap unchecks the heart and sends action 1.
            switch (m.getFriendStatus()) {
                case 0:
                    mAddAsFriendBtn.setChecked(false);
                    mAddAsFriendBtn.setEnabled(enableHeart);
                    break;
                case 1:
                case 2:
                    mAddAsFriendBtn.setChecked(true);
                    break;
                case 3:
                    mAddAsFriendBtn.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    }
}
