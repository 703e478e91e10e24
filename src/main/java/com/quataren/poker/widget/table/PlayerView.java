/*
 * Displays one table seat: either a join or invite button for an empty seat, or the occupying
 * player's frame with name, stack, timer orb with avatar, flag, two hole cards and a chat bubble.
 * The caller binds a Player with setPlayer and then drives the seat through refresh, updateCards,
 * flipCards, revealCards and clearHand. When a player is bound, each of those ends in refresh, so
 * the labels and dimming follow the model fields act, inHand, actionText, stack and stakeInDeal.
 * Child views are looked up in onFinishInflate, so layoutSeat and the other methods depend on
 * inflation having finished. clearHand changes the shared Player object itself.
 */
package com.quataren.poker.widget.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.model.Player;

import app.client.state.CountryFlags;

import app.support.NumberFormatter;

/**
 * Seat view of a single player at the table.
 */
public final class PlayerView extends RelativeLayout {

	private View playerFrame;
	private TextView nameText;
	private TextView stackText;

	private PlayerOrb timerOrb;
	/**
	 * Overlay on the orb, shown while the seat is dimmed by setActive(false) and hidden again by
	 * clearActiveState.
	 */
	private View      orbFill;

	private HoleCard card1;
	private HoleCard card2;
	private ImageView flagImage;

	private View     joinButton;
	private TextView joinText;
	private TextView chatBubble;

	private Player  player;
	private boolean hero;
	/**
	 * Seat mode: 1 shows the join button, 2 the invite button and 3 means occupied; 0 and any
	 * other value hide the button, and 0 also hides the frame.
	 */
	private byte    state;

	/** 0-based seat at the table. */
	private byte    seat;

	/**
	 * Posted by showChat to hide the bubble after its delay; it is kept as one field so
	 * removeCallbacks can cancel exactly the instance that was posted.
	 */
	private Runnable hideChatRunnable = new Runnable() {
		@Override
		public void run() {
			chatBubble.setVisibility(View.GONE);
		}
	};

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Hidden until the table makes it visible; the layout editor still shows it for previews.
		if (!isInEditMode()) {
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Undoes setActive(false): clearAnimation drops the alpha held by setFillAfter, and the orb
	 * overlay is removed from view.
	 */
	private void clearActiveState() {
		playerFrame.clearAnimation();
		orbFill.setVisibility(View.GONE);
		playerFrame.invalidate();
	}

	private void setActive(boolean a) {
		if (!a) {
			// A zero-duration alpha animation with fillAfter acts as a lasting 65% opacity on the
			// frame until clearAnimation removes it.
			final AlphaAnimation dim = new AlphaAnimation(1, .65f);
			dim.setDuration(0);
			dim.setFillAfter(true);
			playerFrame.startAnimation(dim);
			orbFill.setVisibility(View.VISIBLE);
		} else {
			clearActiveState();
		}
	}

	public void resetCards() {
		card1.removeCardImmediate();
		card2.removeCardImmediate();
	}

	/**
	 * Returns true only when the bubble was visible and has now been hidden, so the caller can
	 * tell whether anything was dismissed.
	 */
	public boolean hideChatBubble() {
		if (chatBubble.getVisibility() == View.VISIBLE) {
			chatBubble.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	public void resetTimer() {
		timerOrb.setProgress(0f);
		// Re-syncs the acting flag from the model; without a bound player it is set to false.
		timerOrb.setActing(player != null && player.act);
	}

	/**
	 * Places this seat once for its screen location loc: it records loc as the seat, hides the
	 * screenSeat view and adjusts margins and padding by view id for tablet or portraitLandscape
	 * layouts.
	 */
	public void layoutSeat(OnClickListener clickListener, boolean tablet,
			boolean showFlag, boolean portraitLandscape, boolean notFullRing, int loc, View screenSeat) {
		seat = (byte) loc;
		setOnClickListener(clickListener);
		screenSeat.setVisibility(View.INVISIBLE);

		// Locations 3, 4 and 5 get a mirrored timer orb.
		timerOrb.setMirror(loc > 2 && loc < 6);

		// Passing 0 as the anchor removes the ALIGN_LEFT rule (loc 1) or the ALIGN_RIGHT rule (loc
		// 3) from the join button.
		if (loc == 1) {
			((RelativeLayout.LayoutParams) joinButton.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_LEFT, 0);
		} else if (loc == 3) {
			((RelativeLayout.LayoutParams) joinButton.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_RIGHT, 0);
		}

		if (tablet) {
			Resources r             = getContext().getResources();
			int       screenPadding = r.getDimensionPixelOffset(R.dimen.dp2);

			// Without a flag the frame is narrowed to player_widthNotLong and the flag is taken
			// out of the layout.
			if (!showFlag) {
				ViewGroup.LayoutParams l = playerFrame.getLayoutParams();
				l.width = r.getDimensionPixelOffset(R.dimen.player_widthNotLong);
				flagImage.setVisibility(View.GONE);
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			switch (getId()) {
				case R.id.player0:
					lp.leftMargin = r.getDimensionPixelOffset(R.dimen.player0_marginLeftNotLong);
					screenSeat.setPadding(screenPadding * 2, 0, 0, screenPadding);
					break;
				case R.id.player4:
					lp.rightMargin = r.getDimensionPixelOffset(R.dimen.player4_marginRightNotLong);
					screenSeat.setPadding(0, 0, 0, screenPadding);
					break;
				case R.id.player1:
					screenSeat.setPadding(0, 0, screenPadding, 0);
					((ImageView) screenSeat).setScaleType(ImageView.ScaleType.FIT_START);
					break;
			}
		} else if (portraitLandscape) {
			Resources                       res = getContext().getResources();
			RelativeLayout.LayoutParams   lp = (RelativeLayout.LayoutParams) getLayoutParams();
			switch (getId()) {
				case R.id.player0:
					// Halves the usual edge margin, e.g. a 40 px player0_marginLeft becomes 20 px;
					// the int cast drops any half pixel.
					lp.leftMargin = (int) (0.5f * res.getDimensionPixelOffset(R.dimen.player0_marginLeft));
					break;
				case R.id.player4:
					lp.rightMargin = (int) (0.5f * res.getDimensionPixelOffset(R.dimen.player4_marginRight));
					break;
			}
		}
	}

	public boolean isInvite() {
		return state == 2;
	}

	public byte getSeat() {
		return seat;
	}

	public boolean isHero() {
		return hero;
	}

	/**
	 * Sitting out means the seat is occupied (state 3) and the bound player is not active.
	 */
	public boolean isSittingOut() {
		return state == 3 && player != null && !player.active;
	}

	public boolean isJoinable() {
		return state == 1;
	}

	public boolean hasPlayer() {
		return player != null;
	}

	/**
	 * Ends the hand for this seat: cards still in the hand are removed with animation and all
	 * others at once, then the per-hand fields of the shared Player are reset before refresh
	 * redraws from them.
	 */
	public void clearHand() {
		if (player == null) {
			return;
		}

		if (player.inHand) {
			card1.removeCardAnimated();
			card2.removeCardAnimated();
		} else {
			card1.removeCardImmediate();
			card2.removeCardImmediate();
		}

		player.actionText = null;
		player.card1 = null;
		player.card2 = null;
		player.inHand = false;
		player.act = false;
		refresh();
	}

	public void clearPlayer() {
		// The state keeps its last value, so a join or invite button only appears after a later
		// setState call.
		player = null;
		setFrameVisible(false);
	}

	public void setPlayer(Player player, boolean isHero, boolean withAnimation) {
		// The player is assigned before setState, so hasPlayer is already true there. The frame is
		// shown afterwards because setState(3) never hides it.
		this.player = player;
		hero = isHero;
		setState((byte) 3);
		setFrameVisible(true);
		chatBubble.setVisibility(View.GONE);

		// Without animation, a player already in the hand gets both card slots set at once with
		// null cards. Otherwise the slots are emptied and the frame dimmed until refresh applies
		// inHand.
		if (!withAnimation && player.inHand) {
			card1.setCardImmediate(null);
			card2.setCardImmediate(null);
		} else {
			resetCards();
			setActive(false);
		}

		loadAvatar();

		int countryId = this.player.country;
		// country 120 is shown without the flag background
		if (countryId == 120) {
			flagImage.setBackgroundDrawable(null);
		} else {
			flagImage.setBackgroundResource(R.drawable.bg_player_flag);
		}
		flagImage.setImageBitmap(CountryFlags.getInstance().getFlagBitmap(getContext(), countryId));

		refresh();
	}

	public void setFrameVisible(boolean isVisible) {
		// Both branches clear the dim state first; hiding also drops both cards at once, so no
		// card stays over an empty seat.
		if (isVisible) {
			clearActiveState();
			playerFrame.setVisibility(View.VISIBLE);
		} else {
			clearActiveState();
			playerFrame.setVisibility(View.INVISIBLE);
			card1.removeCardImmediate();
			card2.removeCardImmediate();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor the children are not looked up, so every child field stays null
		// there.
		if (isInEditMode()) {
			return;
		}

		playerFrame = findViewById(R.id.player_view);
		timerOrb = (PlayerOrb) findViewById(R.id.orb);
		orbFill    = findViewById(R.id.orb_fill);
		flagImage  = (ImageView) findViewById(R.id.img_flag);
		nameText   = (TextView)  findViewById(R.id.txt_name);
		stackText  = (TextView)  findViewById(R.id.txt_stack);

		card1 = (HoleCard) findViewById(R.id.player_card1);
		card2 = (HoleCard) findViewById(R.id.player_card2);

		chatBubble = (TextView) findViewById(R.id.txt_chat_bubble);
		// Keeps the current typeface and adds bold.
		chatBubble.setTypeface(chatBubble.getTypeface(), Typeface.BOLD);

		joinButton = findViewById(R.id.btn_join);
		joinText   = (TextView) findViewById(R.id.txt_join);
	}

	public void showChat(String text) {
		// Cancelling the pending hide first restarts the countdown, so a second message shows for
		// a full 7000 ms from its own arrival.
		removeCallbacks(hideChatRunnable);
		chatBubble.setText(text);
		chatBubble.setVisibility(View.VISIBLE);
		postDelayed(hideChatRunnable, 7000);
	}

	public void setState(byte state) {
		// An occupied seat always ends in state 3, whatever the argument; e.g. setState(1) with a
		// bound player still hides the join button.
		if (hasPlayer()) {
			state = 3;
		}
		this.state = state;
		int buttonVisibility;
		switch (state) {
			case 3:
				buttonVisibility = View.INVISIBLE;
				break;

			case 2:
				joinText.setText(R.string.btn_invite);
				buttonVisibility = View.VISIBLE;
				break;

			case 1:
				joinText.setText(R.string.btn_join);
				buttonVisibility = View.VISIBLE;
				break;

			default:
				buttonVisibility = View.INVISIBLE;
				break;
		}
		// A visible join or invite button, or state 0, hides the player frame and cards; state 3
		// leaves the frame as it is.
		if (buttonVisibility == View.VISIBLE || state == 0) {
			setFrameVisible(false);
		}
		joinButton.setVisibility(buttonVisibility);
	}

	public void refresh() {
		if (player == null) {
			return;
		}

		timerOrb.setActing(player.act);

		// A player who is not acting gets the orb progress reset to 0.
		if (!player.act) {
			resetTimer();
		}

		// A non-null actionText replaces the name until clearHand sets it back to null.
		if (player.actionText != null) {
			nameText.setText(player.actionText);
		} else {
			nameText.setText(player.name);
		}
		// Shows the stack minus what is already staked in this deal, e.g. stack 1000 with
		// stakeInDeal 150 shows 850.
		stackText.setText(NumberFormatter.getInstance().format(player.stack - player.stakeInDeal));

		// Players in the hand are drawn at full opacity; all others are dimmed with the orb
		// overlay shown.
		setActive(player.inHand);
	}

	public void loadAvatar() {
		if (player == null) {
			return;
		}

		timerOrb.setAvatar(player.avatar, player.facebookId);
	}

	public void setTimeViewProgress(float f) {
		// Progress is inverted: f = 0.25 sets the orb to 0.75, so the orb empties as f grows.
		timerOrb.setProgress(1f - f);
	}

	/**
	 * Shows the player's cards without animation and dims them.
	 */
	public void revealCards() {
		if (player == null) {
			return;
		}

		card1.setCardImmediate(player.card1);
		card2.setCardImmediate(player.card2);
		card1.setDimmed(true);
		card2.setDimmed(true);
		refresh();
	}

	public void showCards() {
		updateCards(true);
	}

	public void updateCards(boolean isFaceUp) {
		if (player == null) {
			return;
		}

		// In the hand, face-up updates go through replaceCard and the rest set the cards at once;
		// out of the hand, both cards are removed with animation.
		if (player.inHand) {
			if (isFaceUp) {
				card1.replaceCard(player.card1);
				card2.replaceCard(player.card2);
			} else {
				card1.setCardImmediate(player.card1);
				card2.setCardImmediate(player.card2);
			}
		} else {
			card1.removeCardAnimated();
			card2.removeCardAnimated();
		}
		refresh();
	}

	public boolean flipCards() {
		if (player == null) {
			return false;
		}

		// Only card1's busy flag is read, and it is read before the flips start; the result is
		// true when that card was idle.
		final boolean wasBusy = card1.isBusy();
		card1.flipToCard(player.card1);
		card2.flipToCard(player.card2);
		refresh();
		return !wasBusy;
	}
}
