/*
 * Shows a horizontal strip of avatars and keeps track of which one is selected. Positions run as
 * follows: an optional first slot for the Facebook picture, present when Facebook is enabled and
 * the user is not a guest, then the built-in avatars, then shop products. A selected id is its
 * position minus that first slot, so the Facebook slot is id -1. Taps on locked products or on the
 * empty Facebook slot go to AvatarListener, and any other tap moves the highlight.
 */
package com.quataren.poker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.client.state.AvatarResources;
import app.client.state.LoginStore;
import app.data.cache.ShopLoader;
import config.Features;
import app.support.ImageLoader;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.shop.Shop;
import com.quataren.poker.model.rpc.shop.ShopProduct;
import com.sileria.android.view.HorzListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The avatar map selector that contains all avatars the user
 * can select from.
 */
public class AvatarChooser extends HorzListView implements AdapterView.OnItemClickListener {

	private AvatarAdapter adapter;
	private boolean showAddButton;
	private long fbId;
	private AvatarListener listener;
	private Context context;

	public AvatarChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Adds a buy id to the list.
	 *
	 * @param boughtId item id.
	 */
	public void addBoughtAvatar(int boughtId) {
		adapter.addBoughtId(boughtId);
	}

	/**
	 * @return current selected avatar id.
	 */
	public int getSelectedAvatarId() {
		return adapter.getSelectedId();
	}

	/**
	 * inits required variables and uses the adapter.
	 * @param context - Context
	 */
	public void init(Context context) {
		this.context = context;
		Shop shop = ShopLoader.getShop(context);
		// Without a loaded shop, the strip holds only the built-in avatars and the optional first
		// slot.
		List<ShopProduct> avatars = shop != null ? shop.getAvatarProducts() : new ArrayList<ShopProduct>();

		showAddButton = Features.ENABLE_FACEBOOK && !LoginStore.getInstance().isGuest(context);
		setAdapter(adapter = new AvatarAdapter(context, avatars, showAddButton));
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setOnItemClickListener(this);
	}

	public void restoreSelection(int selectedAvatarId, boolean fbAvatarSelected, long fbId) {
		setFbId(fbId);
		// A selected Facebook picture is stored as id -1, which maps back to position 0 when the
		// first slot is shown.
		int avatarId = fbAvatarSelected ? -1 : selectedAvatarId;
		adapter.setSelectedId(avatarId);
		int centerItemIndex = avatarId + (showAddButton ? 1 : 0);
		scrollToPosition(centerItemIndex, false);

		// For ids above 2, the strip is shifted by half its width minus half an item's width,
		// using the cached first item to get that width.
		if (avatarId > 2) {
			View centerView = adapter.getView(0, null, null);
			scrollByOffset((int) ((getMeasuredWidth() * 0.5f) - (centerView.getWidth() * 0.5f)));
			scrollByOffset(-1);
		}
		requestLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first slot asks the listener to add a picture only while no Facebook id is set;
		// after that it can be selected like any other item.
		if (showAddButton && position == 0 && fbId == 0) {
			if (listener != null) {
				listener.onAddAvatarClicked();
			}
		} else {
			// getProduct returns null for built-in avatars, for the first slot and for unlocked
			// products, so all of these are selected here; locked products go to the listener,
			// which must be set before such a tap.
			ShopProduct product = adapter.getProduct(position);
			if (product != null) {
				listener.onProductClicked(product);
			} else {
				adapter.markSelected(view, position);
				invalidate();
			}
		}
	}

	public void setBoughtAvatars(int[] boughtAvatarIds) {
		adapter.addBoughtIds(boughtAvatarIds);
	}

	public void setEventListener(AvatarListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the facebook id.
	 *
	 * @param fbId long facebook id
	 */
	public void setFbId(long fbId) {
		this.fbId = fbId;
		adapter.setFbId(fbId);
	}

	public void setSelectedId(int avatarId) {
		adapter.setSelectedId(avatarId);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter for the avatar pick list.
	 */
	private static final class AvatarAdapter extends ArrayAdapter {
		private final int padding;
		private final Context context;
		private List<ShopProduct> products;
		private HashSet<Integer> boughtIds;
		private ImageLoader.RequestBuilder imageOptions;
		private SparseArray viewCache;
		private int count;
		private boolean showAddButton;
		private int selectedPosition = -1;
		private int productStart;
		private long fbId;
		private AvatarImageView selectedView;

		public AvatarAdapter(Context context, List<ShopProduct> products, boolean showAddButton) {
			super(context, 0);
			this.context = context;
			this.showAddButton = showAddButton;
			viewCache = new SparseArray();
			padding = context.getResources().getDimensionPixelOffset(R.dimen.dp15);
			imageOptions = new ImageLoader.RequestBuilder().placeholder(R.drawable.av_empty);
			this.products = products;
			productStart = AvatarResources.getAvatarCount() + (this.showAddButton ? 1 : 0);
			count = AvatarResources.getAvatarCount() + (this.showAddButton ? 1 : 0) + this.products.size();
			boughtIds = new HashSet<Integer>();
		}

		private boolean isUnlocked(ShopProduct product) {
			return product.isFree() || boughtIds.contains(product.id);
		}

		private void loadFbAvatar() {
			// Position 0 is the Facebook slot; until getView has built it there is nothing to load
			// into, and getView calls this method again when it builds it.
			final AvatarImageView avatar = (AvatarImageView) viewCache.get(0);

			// The facebook item may not have been created yet.
			if (avatar == null) return;

			if (fbId != 0) {
				// The shared request builder gets this listener for one load only and loses it
				// right after, so later loads through the builder do not call it; once the
				// placeholder loads, the view's current size is kept as its minimum before the
				// Facebook picture is requested.
				imageOptions.listener(new ImageLoader.ImageLoadListener() {
					@Override
					public void onBitmapLoaded(int requestId, Bitmap bitmap) {
						avatar.setMinimumHeight(avatar.getHeight());
						avatar.setMinimumWidth(avatar.getWidth());
						avatar.setFbAvatar(fbId);
					}

					@Override
					public void onLoadStarted() {
					}

					@Override
					public void onLoadFailed() {
					}

					@Override
					public void onLoadCleared() {
					}
				});
				imageOptions.into(avatar).resource(R.drawable.av_empty).load();
				imageOptions.listener(null);
			} else {
				imageOptions.into(avatar).resource(R.drawable.av_fb).load();
			}
		}

		private void markSelected(View view, int position) {
			selectedPosition = position;
			highlightView((AvatarImageView) view);
		}

		private void highlightView(AvatarImageView avatar) {
			// Only one view stays undimmed: the one selected before is dimmed, and then the new
			// one is undimmed and remembered.
			if (selectedView != null && avatar != selectedView) {
				selectedView.dim();
			}
			avatar.undim();
			selectedView = avatar;
			avatar.invalidate();
		}

		public void addBoughtId(int id) {
			boughtIds.add(id);
		}

		public int getSelectedId() {
			// With the first slot shown, position 0 gives -1 and position 4 gives 3; before any
			// selection, selectedPosition is -1.
			return selectedPosition - (showAddButton ? 1 : 0);
		}

		public ShopProduct getProduct(int position) {
			// With 10 built-in avatars and the first slot, productStart is 11, so position 13 is
			// the third product.
			if (position < productStart) return null;
			ShopProduct product = products.get(position - productStart);
			return isUnlocked(product) ? null : product;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView != viewCache.get(position)) {
				convertView = (View) viewCache.get(position);
			}

			AvatarImageView avatar = null;
			if (convertView == null) {
				avatar = new AvatarImageView(context);
				avatar.setPadding(padding, 0, padding, 0);
				avatar.dim();
				viewCache.put(position, avatar);

				if (showAddButton && position == 0) {
					loadFbAvatar();
				} else if (position < productStart) {
					imageOptions.into(avatar).
							resource(AvatarResources.getAvatarResource
									(position - (showAddButton ? 1 : 0))).load();
				} else {
					app.image.ImageLoader.loadImage(
							avatar,
							products.get(position - productStart).imgUrl,
							R.drawable.av_empty
					);
				}
			}

			if (avatar == null) {
				avatar = (AvatarImageView) convertView;
			}

			// Only products show the buy badge.
			if (position >= productStart) {
				boolean showBadge = !isUnlocked(products.get(position - productStart));
				avatar.setBadge(showBadge, padding / 2);
			}

			// Calling dim and then highlightView leaves this view undimmed and makes it the
			// selected view, dimming any other view selected before.
			if (selectedPosition == position) {
				avatar.dim();
				highlightView(avatar);
			}

			return avatar;
		}

		public void addBoughtIds(int[] boughtAvatarIds) {
			// A null array is ignored; unlike addBoughtId, this notifies the adapter so that
			// badges refresh.
			if (boughtAvatarIds == null) return;
			for (int avatarId : boughtAvatarIds) {
				boughtIds.add(avatarId);
			}
			notifyDataSetChanged();
		}

		public void setFbId(long fbId) {
			this.fbId = fbId;
			if (fbId != 0) {
				loadFbAvatar();
			}
		}

		public void setSelectedId(int avatarId) {
			selectedPosition = avatarId + (showAddButton ? 1 : 0);
		}
	}

	/**
	 * Listens to avatar events.
	 */
	public interface AvatarListener {
		void onProductClicked(ShopProduct product);

		void onAddAvatarClicked();
	}
}
