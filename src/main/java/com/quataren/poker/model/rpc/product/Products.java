/*
 * A product catalogue read from JSON, with a version number and optional campaign text. The chips,
 * gold and pearl getters all share one filter, and each call builds a new list.
 */
package com.quataren.poker.model.rpc.product;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Products implements Serializable {
    private static final long serialVersionUID = 7004575426364703023L;
    @JsonProperty("campaign_text")
    public String infoText;
    @JsonProperty("products")
    public Product[] products;
    @JsonProperty("version_id")
    public int versionId;

    // Products whose id contains the given part, welcome offers excluded, largest quantity first.
    private List<Product> getProducts(String idPart) {
        if (this.products == null) {
            // Returns null, not an empty list, when the JSON had no products array.
            return null;
        }
        ArrayList<Product> list = new ArrayList<>();
        for (Product product : this.products) {
            // Plain substring matching, so the part can appear anywhere in the id.
            if (product.productId.contains(idPart) && !product.productId.contains("welcome.offer")) {
                list.add(product);
            }
        }
        // Collections.sort is stable, so products with equal quantity keep their array order.
        Collections.sort(list, (p1, p2) -> Integer.compare(p2.quantity, p1.quantity));
        return list;
    }

    public List<Product> getChipsProducts() {
        return getProducts("chips");
    }

    public List<Product> getGoldProducts() {
        return getProducts("gold");
    }

    public List<Product> getPearlProducts() {
        return getProducts("pearl");
    }

    public boolean isCampaign() {
        // Counts as a campaign when infoText is non-null and non-empty.
        return !TextUtils.isEmpty(this.infoText);
    }

    public boolean isValid(int versionId) {
        return versionId == this.versionId;
    }
}
