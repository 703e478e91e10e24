/*
 * A purchasable item read from JSON. Its display prices are built on first request and cached in
 * priceString and priceStringChips. Later calls return the stored text, so changes to priceUSD or
 * priceChips after that first call do not show.
 */
package com.quataren.poker.model.rpc.product;

import pricing.PriceRules;

import java.io.Serializable;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonProperty;

import app.support.NumberFormatter;

public class Product implements Serializable {
    private static final String PRICE_FORMAT = "USD%.2f";
    /**
     * A fixed English locale keeps the dot as the decimal separator, whatever the device locale
     * is.
     */
    private static final Locale LOCALE = new Locale("en");
    private static final long serialVersionUID = 2435409516438398256L;
    public String customTitle;
    @JsonProperty("free_chips")
    public double freeChipsPercent;
    @JsonProperty("has_discount")
    public boolean hasDiscount = false;
    @JsonProperty("name")
    public String name;
    @JsonProperty("price_chips")
    public long priceChips;
    public String priceString;
    public String priceStringChips;
    @JsonProperty("price_usd")
    public double priceUSD;
    @JsonProperty("product_id_android")
    public String productId;
    @JsonProperty("quantity")
    public int quantity;

    public String getPriceString() {
        if (this.priceString == null) {
            // When the test price rule applies, a price of exactly 100.0 becomes 99.99 and
            // priceUSD itself is overwritten, so it prints as USD99.99.
            if (this.priceUSD == 100.0d && PriceRules.useTestPrice()) {
                this.priceUSD = 99.99d;
            }
            // Always two decimals. For example, 4.5 becomes USD4.50.
            this.priceString = String.format(LOCALE, PRICE_FORMAT, new Object[]{Double.valueOf(this.priceUSD)});
        }
        return this.priceString;
    }

    public String getPriceStringChips() {
        if (this.priceStringChips == null) {
            this.priceStringChips = NumberFormatter.getInstance().formatNumber(this.priceChips, 1);
        }
        return this.priceStringChips;
    }

    public boolean hasFreeChips() {
        return this.freeChipsPercent != 0.0d;
    }

    public boolean isGold() {
        // Matches only ids where gold sits between two dots.
        return this.productId != null && this.productId.contains(".gold.");
    }

    @Override
    public String toString() {
        return this.name;
    }
}
