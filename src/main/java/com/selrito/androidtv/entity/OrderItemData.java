/*
 * Reads one purchase record from order_list in the constructor. Ids, types and durations become
 * ints, while price and dates stay strings. Numbers fall back to 0 and most strings to empty, but
 * price and sign_status fall back to "0". sign_status keeps the JSON key's spelling as its field
 * and getter name.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 订购记录 order_list[]{item_id, item_type（1 节目 2 栏目 4 产品包）, image, price（数字字符串）,
 * order_type（101 积分兑换）, item_time（天）, time_added, time_finish, out_of_date, channel_type（2 手机订购）, sign_status（"1" 连续包月）}。
 */
public class OrderItemData {

	private int itemID;
	private int itemType;
	private String image;
	private String price;
	private int orderType;
	private int itemTime;
	private String timeAdded;
	private String timeFinish;
	private boolean outofDate;
	private int channelType;
	private String sign_status;

	public OrderItemData(JSONObject json) {
		itemID = JsonData.getInt(json, "item_id", 0);
		itemType = JsonData.getInt(json, "item_type", 0);
		image = JsonData.getString(json, "image", "");
		// Falls back to "0" rather than empty, so the value is still a numeric string when absent.
		price = JsonData.getString(json, "price", "0");
		orderType = JsonData.getInt(json, "order_type", 0);
		// Counted in days, for example 30 for a month-long item; 0 when absent.
		itemTime = JsonData.getInt(json, "item_time", 0);
		timeAdded = JsonData.getString(json, "time_added", "");
		timeFinish = JsonData.getString(json, "time_finish", "");
		outofDate = JsonData.getBoolean(json, "out_of_date", false);
		channelType = JsonData.getInt(json, "channel_type", 0);
		// Kept as a string and compared as text; when absent it reads "0", never the "1" that
		// marks monthly renewal.
		sign_status = JsonData.getString(json, "sign_status", "0");
	}

	public int getItemID() {
		return itemID;
	}

	public int getItemType() {
		return itemType;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public int getOrderType() {
		return orderType;
	}

	public int getItemTime() {
		return itemTime;
	}

	public String getTimeAdded() {
		return timeAdded;
	}

	public String getTimeFinish() {
		return timeFinish;
	}

	public boolean isOutofDate() {
		return outofDate;
	}

	public int getChannelType() {
		return channelType;
	}

	public String getSign_status() {
		return sign_status;
	}
}
