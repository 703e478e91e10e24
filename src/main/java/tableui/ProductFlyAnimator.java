/*
 * Animates a shop product image flying from one seat to one or more seats. animateProduct takes
 * the bitmap from the image cache, or loads it and calls itself again. It then runs animateTo for
 * each destination and schedules a sound. animateTo slides the image from the source seat when the
 * seats differ and fades it in, first fading out any image already shown there.
 */
package tableui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.support.DeviceUtils;
import app.support.FeedbackManager;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.shop.ShopProduct;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoadCallback;
import app.image.ImageLoader;

import anim.AnimationEndListener;

public class ProductFlyAnimator {

	/**
	 * anchors[i] is read only for its left edge, which becomes seat i's left padding.
	 */
	private final View[] anchors;
	private final ImageView[] seats;
	private Context context;
	/**
	 * Added to the x offset, so the slide starts half a player width right of the source seat's
	 * padded left edge.
	 */
	private final int halfWidth;

	public ProductFlyAnimator(ImageView[] seats, View[] topSeats) {
		this.seats = seats;
		this.anchors = topSeats;
		// Set the initial state
		for (ImageView seat : seats) {
			seat.setVisibility(View.INVISIBLE);
			seat.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		context = seats[0].getContext().getApplicationContext();
		final int playerWidth = context.getResources().getDimensionPixelOffset(R.dimen.player_width);
		halfWidth = playerWidth / 2;
		// Adjusts the ImageView positions
		if (context.getResources().getDisplayMetrics().densityDpi <= 240
				&& !DeviceUtils.isSmallHdpiTablet(context)) {
			// Adjust margins for hdpi and ldpi phones or tablets
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
				seats[0].getLayoutParams();
			// Integer margins scaled by compound assignment are truncated: a left margin of 30
			// becomes 22.
			lp.leftMargin *= 0.75;
			seats[0].setLayoutParams(lp);
			if (seats.length >= 8) {
				lp = (RelativeLayout.LayoutParams)
					seats[5].getLayoutParams();
				lp.bottomMargin *= 0.6;
				seats[5].setLayoutParams(lp);
				lp = (RelativeLayout.LayoutParams)
					seats[6].getLayoutParams();
				lp.bottomMargin *= 0.3;
				seats[6].setLayoutParams(lp);
				lp = (RelativeLayout.LayoutParams)
					seats[7].getLayoutParams();
				lp.bottomMargin *= 0.6;
				seats[7].setLayoutParams(lp);
			}
		}
	}

	/** Get the offset between two positions */
	private Point offsetBetween(int a, int b) {
		View from = seats[a];
		View to = seats[b];
		int startX = from.getLeft() + from.getPaddingLeft();
		int endX = to.getLeft() + to.getPaddingLeft();
		int startY = from.getTop();
		int endY = to.getTop();

		return new Point(startX - endX + halfWidth, startY - endY);
	}

	private void animateTo(final Bitmap bitmap, int source, int dest) {
		final ImageView target = seats[dest];

		// A bottom padding of 1 marks that the padding has been set up; zero means this is the
		// first use.
		if (target.getPaddingBottom() == 0) {
			// Padding is applied to all seats once, the first time a seat is used.
			for (int i = 0; i < seats.length; i++) {
				int anchorStart = anchors[i].getLeft();
				seats[i].setPadding(anchorStart, 0, 0, 1);
				if (anchorStart != 0) {
					// Adjust also the Width of the View
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seats[i].getLayoutParams();
					// The width grows by the padding so the content width inside the padding stays
					// the same.
					params.width += anchorStart;
					seats[i].setLayoutParams(params);
				}
			}
		}

		AnimationSet set = new AnimationSet(false);
		if (source != dest) {
			Point offset = offsetBetween(source, dest);
			set.addAnimation(new SlideAnimation(offset.x, offset.y));
		}
		final AnimationSet newSet = set;
		// With a slide, the fade-in starts at once over 800 ms, while the slide waits 1300 ms and
		// then runs 1000 ms, so the image appears over the source before moving.
		set.addAnimation(new FadeAnimation(true));
		// A visible seat first fades out its old image over 400 ms, and the new bitmap is swapped
		// in only when that ends.
		if (target.getVisibility() == View.VISIBLE) {
			FadeAnimation out = new FadeAnimation(false, new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					target.setImageBitmap(bitmap);
					target.setVisibility(View.VISIBLE);
					target.startAnimation(newSet);
				}
			});
			target.startAnimation(out);
		} else {
			// With nothing to fade out, the set is delayed by 400 ms, the time the fade-out would
			// take.
			set.setStartOffset(400);
			target.setImageBitmap(bitmap);
			target.setVisibility(View.VISIBLE);
			target.startAnimation(set);
		}
	}

	private void scheduleFeedback(final int type, int delay) {
		seats[0].postDelayed(new Runnable() {
			@Override
			public void run() {
				FeedbackManager.getInstance(context).playSound(type);
			}
		}, delay);
	}

	public void hideSeat(int seat) {
		resetSeat(seat, false);
	}

	/**
	 * Resets seat so that it is ready to receive next animation.
	 * @param animate if a fade-out animation should be started.
	 */
	public void resetSeat(int seat, boolean animate) {
		// Removing the listener before clearAnimation keeps the fade-out callback in animateTo
		// from swapping in an image and restarting after the reset.
		Animation oldAnim = seats[seat].getAnimation();
		if (oldAnim != null) {
			oldAnim.setAnimationListener(null);
		}
		seats[seat].clearAnimation();
		seats[seat].setVisibility(View.INVISIBLE);
		if (animate) {
			seats[seat].startAnimation(new FadeAnimation(false));
		}
	}

	/**
	 * Show the specified products from the source
	 */
	public void show(final ShopProduct product, final int source) {
		showOn(product, source, true);
	}

	public void showOn(final ShopProduct product, final int source, final boolean showDelay) {
		List on = new ArrayList(1);
		on.add((byte) source);
		animateProduct(product, source, on, showDelay);
	}

	public void showAll(final ShopProduct product, final int source, final List list) {
		animateProduct(product, source, list, true);
	}

	public void animateProduct(final ShopProduct product, final int source, final List list, final boolean showDelay) {
		if (product == null) {
			return;
		}
		// On a cache hit the animation runs now; otherwise the bitmap is loaded and this method is
		// called again, doing nothing if loading returns null.
		Bitmap show = ImageLoader.getCachedBitmap(product.imgUrl);
		if (show != null) {
			for (Object object : list) {
				animateTo(show, source, ((Byte) object).byteValue());
			}
			if (showDelay) {
				// A product landing only on its own seat sounds at 400 ms; otherwise 2700 ms is
				// the 400 ms set offset plus the 1300 ms slide offset and the 1000 ms slide.
				if (list.size() == 1 && ((Byte)list.get(0)).byteValue() == source) {
					scheduleFeedback(10, 400);
				} else {
					scheduleFeedback(10, 2700);
				}
			}
		} else {
			ImageLoader.loadBitmap(context, product.imgUrl, new ImageLoadCallback() {

				@Override
				public void onImageLoaded(ImageView v, Bitmap bitmap, String uri, boolean sync) {
					if (bitmap != null) {
						animateProduct(product, source, list, showDelay);
					}
				}
			});
		}
	}

	private static final class SlideAnimation extends TranslateAnimation {

		public SlideAnimation(int deltaX, int deltaY) {
			this(deltaX, deltaY, null);
		}

		public SlideAnimation(int deltaX, int deltaY, AnimationListener listener) {
			// Moves from (deltaX, deltaY) back to the view's own position, so the offset is where
			// the image starts.
			super(deltaX, 0, deltaY, 0);
			setDuration(1000);
			setStartOffset(1300);
			setInterpolator(new AccelerateDecelerateInterpolator());
			setAnimationListener(listener);
		}
	}

	private static final class FadeAnimation extends AlphaAnimation {

		/**
		 *
		 * @param direction true fades in
		 */
		public FadeAnimation(boolean direction) {
			this(direction, null);
		}

		/**
		 *
		 * @param direction true fades in
		 */
		public FadeAnimation(boolean direction, AnimationListener listener) {
			super(direction ? 0 : 1, direction ? 1 : 0);
			setDuration(direction ? 800 : 400);
			setAnimationListener(listener);
		}
	}
}
