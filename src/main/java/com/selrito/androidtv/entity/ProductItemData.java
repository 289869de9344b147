/*
 * Reads one orderable package in the constructor: the id, name and description as text, the price
 * as a yuan string and point_price as an int.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 可订购的产品包 product_list[]{product_id, product_name, description, price,
 * point_price（每月所需积分）}。价格为数字字符串（元）。
 */
public class ProductItemData {

	private String productID;
	private String productName;
	private String description;
	private String price;
	private int pointPrice;

	public ProductItemData(JSONObject json) {
		productID = JsonData.getString(json, "product_id", "");
		productName = JsonData.getString(json, "product_name", "");
		description = JsonData.getString(json, "description", "");
		// Price stays a string such as "15.00" and falls back to "0"; point_price is a whole
		// number of points per month, 0 when absent.
		price = JsonData.getString(json, "price", "0");
		pointPrice = JsonData.getInt(json, "point_price", 0);
	}

	public String getProductID() {
		return productID;
	}

	public String getProductName() {
		return productName;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public int getPointPrice() {
		return pointPrice;
	}
}
