/*
 * Shows a player avatar from one of three sources: a built-in drawable for ids below the built-in
 * count, a shop image URL for higher ids, or a Facebook profile picture by user id. dim and undim
 * switch a lower alpha and a lighting filter on and off, and onDraw can mirror non-Facebook images
 * and paint a buy badge. All instances share the static size bucket, badge bitmap and Facebook
 * cache key. Setting any avatar cancels a pending shop retry, so the retry cannot replace the
 * newer image.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.client.state.AvatarResources;
import app.data.cache.ShopLoader;
import app.support.BitmapResources;
import packet.ChatMessage2;
import app.image.ImageLoader;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.shop.Shop;

public class AvatarImageView extends ImageView {

	private static Bitmap buyBadge;
	private static final LightingColorFilter dimFilter = new LightingColorFilter(0xFFAAAAAA, 0);
	private static final LightingColorFilter clearFilter = null;
	private static int avatarSize;
	private static int randomCacheKey;
	private boolean normalState = true;
	private boolean showBadge;
	private int badgeX;
	private boolean fbAvatar;
	private boolean mirrored;
	private Context context;
	/** The pending retry of a shop avatar; setting another avatar cancels it. */
	private Runnable shopRetry;

	public AvatarImageView(Context context) {
		super(context);
		initAvatarSize(context);
	}

	public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAvatarSize(context);
	}

	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAvatarSize(context);
	}

	public static void resetBuyBadge() {
		buyBadge = null;
	}

	private void initAvatarSize(Context context) {
		this.context = context;
		// Computed once, from the first view's dimension, rounded up to 160, 200 or 260 pixels, so
		// 180 gives 200; it sets the picture size asked of Facebook.
		if (avatarSize == 0) {
			int size = context.getResources().getDimensionPixelOffset(R.dimen.player_avatarSize);
			if (size <= 160) {
				avatarSize = 160;
			} else if (size <= 200) {
				avatarSize = 200;
			} else {
				avatarSize = 260;
			}
		}
	}

	/**
	 * Facebook pictures get a one-day maximum age, shop images Integer.MAX_VALUE.
	 */
	private void loadUrl(String url, boolean cacheFor1Day) {
		// 86400000 ms = one day
		ImageLoader.displayWithMaxAge(this, url, R.drawable.av_empty, cacheFor1Day ? 86400000L : Integer.MAX_VALUE);
	}

	public void dim() {
		// The normalState guard turns repeated dim or undim calls into no-ops.
		if (!normalState) return;
		setAlpha(175);
		setColorFilter(dimFilter);
		normalState = false;
	}

	public void setBadge(boolean show, int x) {
		showBadge = show;
		badgeX = x;
		invalidate();
	}

	public void undim() {
		if (normalState) return;
		setAlpha(255);
		setColorFilter(clearFilter);
		normalState = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Flipping x and then shifting by the width draws the image mirrored within the same
		// bounds; Facebook pictures are never mirrored.
		if (mirrored && !fbAvatar) {
			canvas.scale(-1, 1);
			canvas.translate(-getWidth(), 0f);
			super.onDraw(canvas);
		} else {
			super.onDraw(canvas);
		}

		if (showBadge) {
			// Decoded on first use and shared by all instances until resetBuyBadge clears it.
			if (buyBadge == null) {
				int resId = BitmapResources.getDrawableIdOrDefault(getContext(), "buy_badge", R.drawable._en_us_buy_badge);
				buyBadge = BitmapFactory.decodeResource(getContext().getResources(), resId);
			}
			canvas.drawBitmap(buyBadge, badgeX, 0, null);
		}
	}

	public void setAvatar(final ChatMessage2 chatMessage) {
		if (chatMessage.hasFbAvatar()) {
			setFbAvatar(chatMessage.getFbId());
		} else {
			setAvatar(chatMessage.getAvatarId());
		}
	}

	/**
	 * Sets the facebook imageurl for the given user.
	 *
	 * @param userId     long user id
	 */
	public void setFbAvatar(long userId) {
		removeCallbacks(shopRetry);
		this.fbAvatar = true;
		// Picked once and appended to every Facebook URL from any instance.
		if (randomCacheKey == 0) {
			randomCacheKey = (int) (Math.random() * Integer.MAX_VALUE);
		}
		String url = String.format("https://graph.facebook.com/%d/picture?width=%d&height=%d&rand=%d", userId, avatarSize, avatarSize, randomCacheKey);
		loadUrl(url, true);
	}

	@Override
	public void setImageResource(int resId) {
		BitmapResources.setImageResource(this, resId);
	}

	public void setMirror(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public void setAvatar(final int avatarId) {
		removeCallbacks(shopRetry);
		fbAvatar = false;
		if (avatarId < AvatarResources.getAvatarCount()) {
			BitmapResources.setImageResource(this, AvatarResources.getAvatarResource(avatarId));
		} else {
			final Shop shop = ShopLoader.getShop(getContext());
			if (shop != null) {
				String url = shop.getAvatarUrl(avatarId);
				// An id with no shop URL shows the empty placeholder.
				if (TextUtils.isEmpty(url)) {
					BitmapResources.setImageResource(this, R.drawable.av_empty);
				} else {
					loadUrl(url, false);
				}
			} else {
				// While the shop is not loaded, the placeholder shows and the same id is retried
				// every second, until the shop is available or another avatar is set.
				BitmapResources.setImageResource(this, R.drawable.av_empty);
				shopRetry = new Runnable() {
					public void run() {
						setAvatar(avatarId);
					}
				};
				postDelayed(shopRetry, 1000);
			}
		}
	}
}
