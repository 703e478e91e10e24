/*
 * Lists purchasable products, each with a title, a price and a sale badge. The constructor clears
 * each product's cached customTitle. getView then builds and caches the title on first bind,
 * adding the free-chip bonus when enabled and replacing the word chips with the localized label.
 * For the price, chip pricing comes first, then Play Billing details matched by product id, then
 * the product's own price string.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.quataren.poker.R;
import com.quataren.poker.model.rpc.product.Product;

import java.util.ArrayList;
import java.util.List;

import app.support.NumberFormatter;

public class ProductListAdapter extends ArrayAdapter<Product> {
	private final LayoutInflater inflater;
	private final boolean showChipsPrice;
	private final boolean includeFreeChips;
	private final String chipsLabel;
	private final String freeChipsLabel;
	/**
	 * Never null after construction, because a null argument is replaced by an empty list. This
	 * keeps the stream lookup in getView working.
	 */
	private List<ProductDetails> productDetails;

	public ProductListAdapter(Context context, List<Product> products, boolean showChipsPrice, boolean includeFreeChips, List<ProductDetails> productDetails) {
		super(context, 0, products);
		this.showChipsPrice = showChipsPrice;
		inflater = LayoutInflater.from(context);

		this.productDetails = new ArrayList<>();
		if (productDetails != null) {
			this.productDetails = productDetails;
		}

		chipsLabel = context.getString(R.string.chips);
		freeChipsLabel = context.getString(R.string.free_chips_short);
		this.includeFreeChips = includeFreeChips;

		// Reset all the titles so they are computed again for this list
		for (Product product : products) {
			product.customTitle = null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_product, null);
			holder = new ProductHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.txt_price);
			holder.saleBadge = (ImageView) convertView.findViewById(R.id.img_sale);

			convertView.setTag(holder);
		}

		if (holder == null) {
			holder = (ProductHolder) convertView.getTag();
		}

		Product product = getItem(position);

		String productPriceDescription = null;
		if (product != null) {
			// Details are matched by productId and the first match wins. With no match the
			// description stays null and the price falls back below.
			ProductDetails details = productDetails.stream()
					.filter(d -> d.getProductId().equals(product.productId))
					.findFirst()
					.orElse(null);
			if (details != null) {
				// When a match exists, the store's formatted price string is used instead of the
				// product's own price, unless showChipsPrice takes precedence below.
				productPriceDescription = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
			}
		}


		if (product.customTitle == null){
			String productName;
			if (includeFreeChips && product.hasFreeChips()) {
				// The bonus is quantity times freeChipsPercent, truncated by the cast to long.
				// With quantity 1000 and freeChipsPercent 0.25 it is 250, so the title reads the
				// name, a plus sign, 250 and the free-chips label.
				final long amountFree = (long) (product.quantity * product.freeChipsPercent);
				final String amountFreeString = NumberFormatter.getInstance().formatAmount(amountFree, 1);
				productName = String.format("%s + %s %s", product.name, amountFreeString, freeChipsLabel);
			} else {
				productName = product.name;
			}
			// Replace the string chips with the local word defined
			if (productName.contains("chips")) {
				// replaceAll reads "chips" as a regular expression. It has no special characters,
				// so every literal, case-sensitive occurrence is replaced.
				productName = productName.replaceAll("chips", chipsLabel);
			}

			// The title is cached on the product itself, so later binds of the same product skip
			// the rebuild until a new adapter resets it.
			product.customTitle = productName;
		}

		holder.nameView.setText(product.customTitle);
		if (this.showChipsPrice) {
			// showChipsPrice takes priority over any store price.
			holder.priceView.setText(String.format("%s %s", product.getPriceStringChips(), chipsLabel));
		} else if (productPriceDescription != null){
			holder.priceView.setText(productPriceDescription);

		} else {
			holder.priceView.setText(product.getPriceString());
		}
		// INVISIBLE, unlike GONE, keeps the badge's space, so the row layout does not shift
		// between discounted and regular products.
		holder.saleBadge.setVisibility(product.hasDiscount ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}

	static class ProductHolder {
		public TextView nameView;
		public TextView priceView;
		public ImageView saleBadge;
	}
}
