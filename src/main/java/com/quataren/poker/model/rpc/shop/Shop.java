/*
 * Holds the shop catalogue decoded from JSON and answers lookups over its products array.
 * getProducts filters by type string, and the gold, table and all-products getters are thin
 * wrappers over it. Avatar products are filtered once, sorted by ascending typeId and kept in the
 * avatars list, which getAvatarUrl then scans. A null products array gives empty lists or null
 * results rather than an error. isValid compares a caller's version number with the stored
 * versionId.
 */
package com.quataren.poker.model.rpc.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Shop implements Serializable{
	
	private static final long serialVersionUID = 6856567645086303852L;
	@JsonProperty("categories")
	public String[] categories;
	
	@JsonProperty("products")
	public ShopProduct[] products;
	
	@JsonProperty("version_id")
	public int versionId;

	// Cached avatar products, sorted by typeId
	private List<ShopProduct> avatars;

	public List<ShopProduct> getAllProducts()
	{
		return getProducts(null);
	}
	
	public List<ShopProduct> getAvatarProducts()
	{
		// Only the first call filters and sorts; every later call returns the same list object.
		if (avatars != null){
			return avatars;
		}
			
		List<ShopProduct> res = getProducts(ShopProduct.TYPE_AVATAR);
		
		Collections.sort(res, new Comparator<ShopProduct>() {
            @Override
            public int compare(ShopProduct lhs, ShopProduct rhs) {

                if (lhs.typeId < rhs.typeId) {
                    return -1;
                } else if (lhs.typeId == rhs.typeId) {
                    return 0;
                } else {
                    return 1;
                }

            }
        });

		avatars = res;
		return avatars;
	}
	
	public String getAvatarUrl(int avatarId)
	{
		for (ShopProduct p: getAvatarProducts()){
			// Matches on typeId, not on the product id, so avatarId is the avatar's type number;
			// the first match in sorted order wins.
			if (p.typeId == avatarId){
				return p.imgUrl;
			}
		}
		return null;
	}

	public List<String> getCategories() {
		if (categories != null){
			return Arrays.asList(categories);
		}
		return Arrays.asList(new String[] {});
	}

	public List<ShopProduct> getGoldProducts() {
		return getProducts(ShopProduct.TYPE_GOLD);
	}
	
	public ShopProduct getProduct(int productId)
	{
		if (products != null){
			for (ShopProduct p : products) {
				if (p.id == productId){
					return p;
				}
			}
		}
		return null;
	}
	
	public List<ShopProduct> getProducts(String type)
	{
		List<ShopProduct> res = new ArrayList<ShopProduct>();
		if (products != null){
			for (ShopProduct p : products) {
				// A null type takes every product, and the null check comes first so isType is
				// never called with null.
				if (type == null || p.isType(type)){
					res.add(p);
				}
			}
		}
		return res;
	}
	
	public List<ShopProduct> getTableProducts()
	{
		return getProducts(ShopProduct.TYPE_TABLE);
	}

	public ShopProduct getVipProduct() {
		if (products != null){
			for (ShopProduct p : products) {
				if (p.isType(ShopProduct.TYPE_VIP)){
					return p;
				}
			}
		}
		return null;
	}

	public boolean isValid(int versionId) {
		return versionId == this.versionId;
	}

}
