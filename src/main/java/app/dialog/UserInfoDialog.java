/*
 * Shows a player's profile card from several sources: a search entry, a leaderboard user or entry,
 * or a table player. Each show method first calls bindName, which resets every field to a
 * placeholder, shows a loading view and opens the dialog, and then fills in what that source
 * provides. A full profile is applied later by bindProfile through showProfileDelayed, which hides
 * the loading view. Friend toggles and gift taps go to the TableCallback. The tracked player id is
 * cleared on dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.poker.R;
import com.quataren.poker.model.Player;
import com.quataren.poker.model.rpc.leaderboard.LeaderboardUser;
import com.quataren.poker.model.rpc.xp.Level;
import com.quataren.poker.model.rpc.xp.Xp;
import com.quataren.poker.widget.AvatarImageView;

import app.client.state.CountryFlags;
import app.client.state.LoginStore;
import app.data.cache.XpLoader;
import app.records.TableRecord;
import app.support.NumberFormatter;
import packet.ChatMessage2;
import packet.EntryListMessage;
import tableui.TableCallback;

public class UserInfoDialog extends Dialog {
	// View
	private AvatarImageView avatar;
	private TextView nameText;
	private View vipBadge;

	private TextView chipsText;
	private TextView goldText;
	private TextView ageText;
	private TextView genderText;
	private TextView countryText; 
	private TextView levelText;
	private View tableView;
	private View loadingView;
	private CheckBox friendCheckBox;
	private View giftButton;
	
	/**
	 * Set only by showPlayer and reset to -1 on every dismiss. Other show methods leave it
	 * unchanged.
	 */
	private int playerId;	// target player id
	private String username;
	private boolean atTable;
	private boolean goldEnabled;
	private boolean friendHidden;

	public UserInfoDialog(Context context, final TableCallback listener) {
		super(context, R.style.Dialog_Amount);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(2);	// Remove Dim
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_user_info);

		// Holds the login store's guest flag. When it is true, bindProfile never touches the
		// friend checkbox.
		goldEnabled = LoginStore.getInstance().isGuest(getContext());
		avatar = (AvatarImageView) findViewById(R.id.img_avatar);
		nameText = (TextView) findViewById(R.id.txt_info_name);
		vipBadge = findViewById(R.id.img_vip);

		chipsText = (TextView) findViewById(R.id.txt_info_chips);
		goldText = (TextView) findViewById(R.id.txt_info_gold);
		ageText = (TextView) findViewById(R.id.txt_info_age);
		genderText = (TextView) findViewById(R.id.txt_info_gender);
		countryText = (TextView) findViewById(R.id.txt_info_country);
		levelText = (TextView) findViewById(R.id.txt_info_level);

		tableView = findViewById(R.id.table);
		loadingView = findViewById(R.id.loading_view);
		loadingView.setClickable(false);
		friendCheckBox = (CheckBox) findViewById(R.id.btn_friend);
		// With no callback, the friend checkbox is removed and friendHidden stays true, which
		// keeps the checkbox invisible in friend states 1 to 3.
		if (listener != null) {
			friendCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled, so the checked state sends result 0 and
					// the unchecked state sends result 1, with the stored id and name.
					if (friendCheckBox.isChecked()) {
						listener.onResult(0, playerId, username);
					} else {
						listener.onResult(1, playerId, username);
					}
				}
			});
		} else {
			friendCheckBox.setVisibility(View.GONE);
			friendHidden = true;
		}
		
		// Gift button
		giftButton = findViewById(R.id.btn_gift); 
		giftButton.setVisibility(View.INVISIBLE);
		if (listener != null) {
			giftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onComplete();
					dismiss();
				}
			});
		} else {
			// Collapse button size
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) giftButton.getLayoutParams();
			// With no callback, the button's width is set to zero so it takes no space in the
			// RelativeLayout.
			params.width = 0;
			giftButton.setLayoutParams(params);
		}

		findViewById(R.id.user_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				playerId = -1;
			}
		});
	}

	/**
	 * Clears everything left over from the previous player. chipsText is set to "-", the
	 * placeholder that bindProfile tests for. The dialog opens before any data arrives.
	 */
	private void bindName(String username){
		this.username = username;
		loadingView.setVisibility(View.VISIBLE);
		vipBadge.setVisibility(View.INVISIBLE); 
		nameText.setText(username);
		ageText.setText("");
		chipsText.setText("-");
		goldText.setText("");
		countryText.setVisibility(View.INVISIBLE);
		genderText.setText("");
		levelText.setText("");
		tableView.setVisibility(View.INVISIBLE);
		friendCheckBox.setVisibility(View.INVISIBLE);
		show();
	}

	private void bindProfile(ChatMessage2 profile, boolean isFriend){
		loadingView.setVisibility(View.INVISIBLE);
		avatar.setAvatar(profile);
		ageText.setText(profile.getAge() == 0? "-": "" + (int) profile.getAge());
		// A length of 1 or less means only the "-" placeholder is there. Chips already set by
		// showLeaderboardUser are kept rather than overwritten.
		if (chipsText.getText().length() <= 1) {	// When nothing was filled
			chipsText.setText(NumberFormatter.getInstance().format(profile.getChips(), 0));
		}
		// Gold is shown only for table players, formatted with 2 decimals. In every other case it
		// stays blank.
		if (atTable) {
			goldText.setText(NumberFormatter.getInstance().format(profile.getGold(), 2));
		}
		int level = profile.getRating();
		RatingBar rating = ((RatingBar)findViewById(R.id.rank_stars)); 
		rating.setRating(level);
		String cname = CountryFlags.getInstance().getCountryName(profile.getCountryId());
		countryText.setText(cname.length() == 0? "-": cname);
		countryText.setVisibility(View.VISIBLE);
		// Gender 0 shows "-", 1 shows male, and any other value shows female.
		if (profile.getGender() == 0) {
			genderText.setText("-");
		} else {
			genderText.setText(getContext().getString(profile.getGender() == 1? R.string.gender_radio_btn_male: R.string.gender_radio_btn_female));
		}

		Xp xp = XpLoader.getXp(getContext());
		Level lvl = xp != null ? xp.getLevel(profile.getXp()): null;
		if (lvl != null) {
			// Level ids start at zero, so an id of 4 with rank "Pro" shows as "5 (Pro)".
			levelText.setText((lvl.id + 1) + " (" + lvl.rankName + ")");
		} else {
			levelText.setText("-");
		}
		
		// The friend checkbox is updated only away from the table and when the guest flag is
		// false. Friend state values outside 0 to 3 leave it invisible, as bindName set it.
		if (!atTable && !goldEnabled) {
			friendCheckBox.setEnabled(true);
			switch (profile.getFriendState()) {
				case 0:
					friendCheckBox.setChecked(false);
					// In state 0 the box is unchecked. It is enabled only when isFriend is true,
					// and shown only when the name does not start with "Guest".
					friendCheckBox.setEnabled(isFriend);
					friendCheckBox.setVisibility((isFriend && (username != null && !username.startsWith("Guest"))) ? View.VISIBLE : View.INVISIBLE);
					break;
				case 1:
				case 2:
					friendCheckBox.setChecked(true);
					friendCheckBox.setVisibility(friendHidden ? View.INVISIBLE: View.VISIBLE);
					break;
				case 3:
					friendCheckBox.setChecked(false);
					friendCheckBox.setVisibility(friendHidden ? View.INVISIBLE: View.VISIBLE);
					break;
			}			
		}
		// This uses the same isFriend flag as case 0, and it overrides the INVISIBLE that each
		// show method set.
		giftButton.setVisibility(isFriend ? View.VISIBLE: View.INVISIBLE);
		if (profile.isVip()) {
			vipBadge.setVisibility(View.VISIBLE);
			// The VIP badge fades in over 100 ms.
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setDuration(100);
			vipBadge.startAnimation(anim);
		}
		tableView.setVisibility(View.VISIBLE);
	}

	public int getPlayerId() {
		return playerId;
	}
			
	/**
	 * A null entry is ignored. Otherwise only the label is shown, with a blank avatar, and friend
	 * and gift controls stay hidden.
	 */
	public void showSearchResult(EntryListMessage.Entry entry) {
		if (entry == null) {
			return;
		}
		bindName(entry.label);
		avatar.setImageResource(R.drawable.av_empty);
		friendCheckBox.setVisibility(View.INVISIBLE);
		giftButton.setVisibility(View.INVISIBLE);
	}
	
	public void showLeaderboardUser(LeaderboardUser user) {
		if (user == null) {
			return;
		}
		bindName(user.getUsername());
		if (user.getFacebookId() != 0) {
			avatar.setFbAvatar(user.getFacebookId());
		} else {
			avatar.setAvatar(user.getAvatarId());
		}
		chipsText.setText(NumberFormatter.getInstance().format(user.getChips(), 0));
		String cname = CountryFlags.getInstance().getCountryName(user.getCountryId());
		countryText.setText(cname.length() == 0? "-": cname);
		countryText.setVisibility(View.VISIBLE);
		friendCheckBox.setVisibility(View.INVISIBLE);
		giftButton.setVisibility(View.INVISIBLE);
	}

	public void showLeaderboardEntry(TableRecord.ItemRecord user) {
		if (user == null) {
			return;
		}
		bindName(user.label);
		// A nonzero getTimestamp value goes to setFbAvatar. Otherwise status is used as the avatar
		// id, and kind is used as the country id.
		if (user.getTimestamp() != 0) {
			avatar.setFbAvatar(user.getTimestamp());
		} else {
			avatar.setAvatar(user.status);
		}
		String cname = CountryFlags.getInstance().getCountryName(user.kind);
		countryText.setText(cname.length() == 0? "-": cname);
		countryText.setVisibility(View.VISIBLE);
		friendCheckBox.setVisibility(View.INVISIBLE);
		giftButton.setVisibility(View.INVISIBLE);
	}

	public void showPlayer(Player player, boolean atTable) {
		if (player == null) {
			return;
		}
		// Stored before binding, so bindProfile sees the table flag. atTable also persists into
		// later calls from other show methods.
		this.playerId = player.id;
		this.atTable = atTable;
		bindName(player.name);
		if (player.facebookId != 0) {
			avatar.setFbAvatar(player.facebookId);
		} else {
			avatar.setAvatar(player.avatar);
		}
		String cname = CountryFlags.getInstance().getCountryName(player.country);
		countryText.setText(cname.length() == 0? "-": cname);
		countryText.setVisibility(View.VISIBLE);
		if (atTable) {
			friendCheckBox.setVisibility(View.INVISIBLE);
		}
		show();
	}

	public void showProfileDelayed(final ChatMessage2 profile, final boolean isFriend) {
		// The profile is bound 150 ms later on the loading view's handler, after the dialog has
		// opened.
		loadingView.postDelayed(new Runnable() {
			public void run() {
				bindProfile(profile, isFriend);
			}
		}, 150);
	}

	@Override
	public void show() {
		// Any failure while showing is caught and displayed as a long toast with the exception
		// message, instead of being thrown.
		try {
			super.show();
		} catch (Throwable e) {
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
