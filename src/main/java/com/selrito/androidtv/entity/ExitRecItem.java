/*
 * Reads one exit-dialog recommendation in the constructor: an action type, the id and link it acts
 * on, and an image to show.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 退出对话框的推荐 exit_rec_items[]{item_type, item_id, recommend_link, intercept_image}。
 * item_type 是 Constant.REC_TYPE_* 动作。
 */
public class ExitRecItem {

	private int itemType;
	private String itemId;
	private String recommendLink;
	private String interceptImage;

	public ExitRecItem(JSONObject json) {
		// The type falls back to -1 when absent, while the three strings fall back to empty.
		itemType = JsonData.getInt(json, "item_type", -1);
		itemId = JsonData.getString(json, "item_id", "");
		recommendLink = JsonData.getString(json, "recommend_link", "");
		interceptImage = JsonData.getString(json, "intercept_image", "");
	}

	public int getItemType() {
		return itemType;
	}

	public String getItemId() {
		return itemId;
	}

	public String getRecommendLink() {
		return recommendLink;
	}

	public String getInterceptImage() {
		return interceptImage;
	}
}
