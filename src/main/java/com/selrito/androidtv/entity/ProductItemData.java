package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 可订购的产品包 product_list[]{product_id, product_name, description, image, price, original_price,
 * month（月数）, point_price（每月所需积分）, column_id}。价格为数字字符串（元）。
 */
public class ProductItemData {

	private String productID;
	private String productName;
	private String description;
	private String image;
	private String price;
	private String originalPrice;
	private int month;
	private int pointPrice;
	private String columnID;

	public ProductItemData(JSONObject json) {
		productID = JsonData.getString(json, "product_id", "");
		productName = JsonData.getString(json, "product_name", "");
		description = JsonData.getString(json, "description", "");
		image = JsonData.getString(json, "image", "");
		price = JsonData.getString(json, "price", "0");
		originalPrice = JsonData.getString(json, "original_price", "0");
		month = JsonData.getInt(json, "month", 1);
		pointPrice = JsonData.getInt(json, "point_price", 0);
		columnID = JsonData.getString(json, "column_id", "");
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

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public int getMonth() {
		return month;
	}

	public int getPointPrice() {
		return pointPrice;
	}

	public String getColumnID() {
		return columnID;
	}
}
