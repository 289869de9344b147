/*
 * Parses the order history reply: the common fields, then each order_list object appended as an
 * OrderItemData.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 订购记录列表 order_list。
 */
public class OrderRecordData extends CommonEntity {

	private ArrayList<OrderItemData> orderList = new ArrayList<OrderItemData>();

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// Records keep the order of the reply array.
		for (JSONObject item : JsonData.getObjectList(json, "order_list")) {
			orderList.add(new OrderItemData(item));
		}
	}

	public ArrayList<OrderItemData> getOrderList() {
		return orderList;
	}
}
