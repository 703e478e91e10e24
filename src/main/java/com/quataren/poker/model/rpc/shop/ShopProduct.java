/*
 * Describes one shop item as decoded from JSON, with type checks built on isType comparing the
 * TYPE_ constants against the type field.
 */
package com.quataren.poker.model.rpc.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class ShopProduct implements Serializable{

	private static final long serialVersionUID = 4504779547506334299L;
	
	public static final String TYPE_AVATAR = "avatar";
	public static final String TYPE_FLAG = "flag";
	public static final String TYPE_GOLD = "gold";
	public static final String TYPE_TABLE = "table";
	public static final String TYPE_VIP = "vip";
	
	@JsonProperty("category")
	public String category;
	@JsonProperty("id")
	public int id;
	@JsonProperty("name")
	public String name;
	@JsonProperty("params")
	public int params;
	
	// Standard price (for chips)
	@JsonProperty("price")
	private int price;
	
	@JsonProperty("priceChips")
	private int priceChips;
	
	@JsonProperty("priceGold")
	public int priceGold;
	
	@JsonProperty("type")
	public String type;

	@JsonProperty("typeId")
	public int typeId;
	
	@JsonProperty("updated")
	public long updated;

	@JsonProperty("imgUrl")
	public String imgUrl;

	public int getPriceChips()
	{
		// A non-zero priceChips overrides the standard price: price 500 with priceChips 0 returns
		// 500, and with priceChips 300 it returns 300.
		if (priceChips != 0){
			return priceChips;
		}
		return price;
	}
	
	public boolean isAvatar()
	{
		return isType(TYPE_AVATAR);
	}

	public boolean isFlag() {
		return isType(TYPE_FLAG); 
	}
	
	public boolean isFree()
	{
		return priceChips == 0 && priceGold == 0;
	}
	
	public boolean isGold()
	{
		return isType(TYPE_GOLD);
	}
	
	public boolean isTableProduct() {
		return isType(TYPE_TABLE); 
	}
	
	public boolean isType(String checkTypeName)
	{
		// Calling equals on the argument means a null type field simply gives false, while a null
		// argument throws NullPointerException.
		return checkTypeName.equals(type);
	}
	
	@Override
	public String toString() {
		// Joins id, name, type and category with dashes, giving for example 7-Ruby-avatar-basic.
		return id + "-" + name + "-" + type + "-" + category;
	}
}
