/*
 * Parses a product reply: the parent's shared fields first, then each product_list object into a
 * ProductItemData, appended in reply order to the list the getter returns.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * ORDER_URL method=get_product 的应答：product_list。
 */
public class ProductListData extends CommonEntity {

	private ArrayList<ProductItemData> productList = new ArrayList<ProductItemData>();

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		for (JSONObject item : JsonData.getObjectList(json, "product_list")) {
			productList.add(new ProductItemData(item));
		}
	}

	public ArrayList<ProductItemData> getProductList() {
		return productList;
	}
}
