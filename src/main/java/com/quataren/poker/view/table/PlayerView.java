package com.quataren.poker.view.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;
import com.quataren.poker.database.AvatarDao;
import com.quataren.poker.database.CountryDao;
import com.quataren.poker.model.Player;
import com.quataren.poker.util.CurrencyFormatter;
import com.quataren.poker.view.AvatarImageView;

/**
 * Seat view that binds one Player to its name, stack, avatar, flag, hole cards, action arrow, chat
 * bubble and timer bar. init must run once before setPlayer; it wires the child views and adjusts
 * the layout by seat index, and its switch handles seats 0 to 4. setPlayer then caches the timer
 * bar's full width and refreshes the view. The update methods read Player fields and drive the
 * HoleCard animations. ActionTimer calls activateTimeView, setTimeViewProgress and
 * inactivateTimeView to shrink the timer bar.
 */
public final class PlayerView extends RelativeLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "PlayerView";
	
	private Player mPlayer;
	private boolean mIsMyPlayer;
	private RelativeLayout mPlayerLayout;
	private View mJoinView;
	private TextView mName;
	private TextView mStack;
	private AvatarImageView mAvatar;
	private TextView mChatBubble;
	private ImageView mTimeView;
	private int mTimeWidth;
	private ImageView mArrow;
	private HoleCard mCard1;
	private HoleCard mCard2;
	private ImageView mDealerButton;
	private ImageView mFlag;
	
	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.INVISIBLE);
	}
	
	public void init(OnClickListener l, int index, final float density) {
		setOnClickListener(l);
		
		mPlayerLayout = (RelativeLayout) findViewById(R.id.player_view);
		mJoinView = findViewById(R.id.join);
		// Places the join button per seat, either with padding in dp scaled by density (7 dp at
		// density 2 is 14 px) or, for seats 1 and 3, with gravity on the join layout.
		switch (index) {
		case 0:
			mJoinView.setPadding(0, 0, (int) (density * 7), 0);
			break;
		case 1:
			((LinearLayout) findViewById(R.id.join_layout)).setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			break;
		case 2:
			mJoinView.setPadding(0, (int) (density * 13), 0, 0);
			break;
		case 3:
			((LinearLayout) findViewById(R.id.join_layout)).setGravity(Gravity.BOTTOM | Gravity.LEFT);
			break;
		case 4:
			mJoinView.setPadding((int) (density * 7), 0, 0, 0);
			break;
		default:
			break;
		}
		
		mName = (TextView) findViewById(R.id.player_name);
		mStack = (TextView) findViewById(R.id.player_stack);
		mStack.setTypeface(QuatarenPoker.font);
		mAvatar = (AvatarImageView) findViewById(R.id.player_avatar);
		// Seats above 2 mirror the avatar. Seats below 2 use the left chat bubble and dealer
		// button, and the rest use the right ones.
		mAvatar.setMirror(index > 2);
		mChatBubble = (TextView) findViewById(index < 2 ? R.id.player_chat_bubble_left : R.id.player_chat_bubble_right);
		mCard1 = (HoleCard) findViewById(R.id.player_card1);
		mCard2 = (HoleCard) findViewById(R.id.player_card2);
		mDealerButton = (ImageView) findViewById(index < 2 ? R.id.dealer_button_left : R.id.dealer_button_right);
		mFlag = (ImageView) findViewById(R.id.player_flag);
		mArrow = (ImageView) findViewById(R.id.player_arrow);
		mTimeView = (ImageView) findViewById(R.id.player_timer);
		
		// Left-side seats get the card panel moved to the front of the upper panel
		View cardPanel = findViewById(R.id.card_panel);
		if (index < 2) {
			cardPanel.setPadding(cardPanel.getPaddingLeft(), 0, cardPanel.getPaddingRight() / 2, 0);
			ViewGroup upperPanel = (ViewGroup) findViewById(R.id.upper_panel);
			upperPanel.removeView(cardPanel);
			upperPanel.addView(cardPanel, 0);
		} else {
			cardPanel.setPadding(cardPanel.getPaddingLeft() / 2, 0, cardPanel.getPaddingRight(), 0);
		}
	}

	public void setPlayer(Player player, boolean isMyPlayer) {
		mPlayer = player;
		mIsMyPlayer = isMyPlayer;
		mJoinView.setVisibility(INVISIBLE);
		mChatBubble.setVisibility(GONE);
		
		// getWidth is 0 before layout, in which case the width is captured again on the next
		// setPlayer; setTimeViewProgress scales from this value.
		if (mTimeWidth == 0) {
			mTimeWidth = mTimeView.getWidth();
		}
		
		// A player already in the hand gets face-down cards and a full-width timer bar. Otherwise
		// the cards go transparent and the bar collapses to zero width.
		if (mPlayer.inHand) {
			mCard1.appearNoAnim(null);
			mCard2.appearNoAnim(null);
			mTimeView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else {
			hideCards();
		}
		
		mAvatar.setImageResource(AvatarDao.getAvatarResId(mPlayer.avatar));
		
		mFlag.setImageBitmap(CountryDao.getInstance().getFlag(getContext(), mPlayer.country));

		update();
	}

	public void update() {
		if (mPlayer != null) {
			if (mPlayer.act) {
				mArrow.setVisibility(View.VISIBLE);
			} else {
				mArrow.setVisibility(View.INVISIBLE);
				inactivateTimeView();
			}

			// A pending action label replaces the name.
			if (mPlayer.actionText != null) {
				mName.setText(mPlayer.actionText);
			} else {
				mName.setText(mPlayer.name);
			}

			// Shows the stack minus the amount already staked in this deal, so 1000 with 150
			// staked shows as 850.
			mStack.setText(CurrencyFormatter.getInstance().format(mPlayer.stack - mPlayer.stakeInDeal));
		}
	}

	public void updateNewHand() {
		updateNewHand(true);
	}

	/**
	 * sendCards chooses animated dealing through appear or an instant redraw. Players out of the
	 * hand get their cards slid away.
	 */
	public void updateNewHand(boolean sendCards) {
		if (mPlayer != null) {
			if (mPlayer.inHand) {
				if (sendCards) {
					mCard1.appear(mPlayer.card1);
					mCard2.appear(mPlayer.card2);
				} else {
					mCard1.appearNoAnim(mPlayer.card1);
					mCard2.appearNoAnim(mPlayer.card2);
				}
			} else {
				mCard1.disappear();
				mCard2.disappear();
			}

			update();
		}
	}

	public void updateShowHand() {
		if (mPlayer != null) {
			mCard1.show(mPlayer.card1);
			mCard2.show(mPlayer.card2);
			update();
		}
	}
	
	/**
	 * Only the current images are dimmed; a card's next updateCardImage undims it.
	 */
	public void updateDimCards() {
		if (mPlayer != null) {
			mCard1.setDimmed(true);
			mCard2.setDimmed(true);
			update();
		}
	}

	public boolean isTaken() {
		return mPlayer != null;
	}
	
	public ImageView getDealerButton() {
		return mDealerButton;
	}
	
	public void showJoin(boolean show) {
		mJoinView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Hiding also clears both cards instantly, so none linger when the seat reappears.
	 */
	public void show(boolean show) {
		if (show) {
			mPlayerLayout.setVisibility(View.VISIBLE);
		} else {
			mPlayerLayout.setVisibility(View.INVISIBLE);
			mCard1.disappearNoAnim();
			mCard2.disappearNoAnim();
		}
	}

	public void hideCards() {
		mCard1.disappearNoAnim();
		mCard2.disappearNoAnim();
		mTimeView.setLayoutParams(new RelativeLayout.LayoutParams(0, LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Shows the chat message for 7 seconds.
	 * 
	 * @param message
	 */
	public void showChatBubble(String message) {
		mChatBubble.setText(message);
		mChatBubble.setVisibility(VISIBLE);
		
		// Each call posts a separate hide task 7000 ms ahead, and earlier tasks are not cancelled.
		Runnable removeChat = new Runnable() {
			@Override
			public void run() {
				mChatBubble.setVisibility(GONE);
			}
		};
		
		postDelayed(removeChat, 7000);
	}
	
	public void inactivateTimeView() {
		// The bar is full width for a player in the hand who is not acting, and zero otherwise. It
		// reads mPlayer, so a player must be bound.
		mTimeView.setLayoutParams(new RelativeLayout.LayoutParams(mPlayer.inHand && !mPlayer.act ? LayoutParams.FILL_PARENT : 0, LayoutParams.FILL_PARENT));
		mTimeView.setBackgroundResource(R.drawable.timer_inactive);
	}
	
	public void activateTimeView() {
		mTimeView.setBackgroundResource(R.drawable.timer_active);
	}
	
	public void setTimeViewProgress(float percent) {
		// The width is mTimeWidth scaled by percent and truncated, so 200 px at 0.5 gives a 100 px
		// bar.
		int width = (int) (mTimeWidth * percent);
		mTimeView.setLayoutParams(new RelativeLayout.LayoutParams(width, LayoutParams.FILL_PARENT));
	}
	
	public boolean isMyPlayer() {
		return mIsMyPlayer;
	}

	/**
	 * Returns true only if this call hid a visible bubble.
	 */
	public boolean hideChat() {
		boolean hadChat = false;
		
		if (mChatBubble.getVisibility() == VISIBLE) {
			mChatBubble.setVisibility(GONE);
			hadChat = true;
		}
		
		return hadChat;
	}
}
