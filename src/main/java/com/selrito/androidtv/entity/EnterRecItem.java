/*
 * Reads the enter-time popup from one JSON object in the constructor. The popup is an image with
 * its placement and up to two buttons, each with a placement and a normal and a focused image.
 * Only button 1 carries an action (type, item id and link); button 2 has only a placement and
 * images. Placement strings stay in their "#"-joined form, and callers split them.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 进入应用时的推荐弹窗 enter_rec_item。位置字段是 "left#top#width#height"（1280 宽的坐标）。
 */
public class EnterRecItem {

	private String name;
	private String image;
	private String imgPosition;
	private boolean hideButton1;
	private String defaultFocusButton;
	private int button1Type;
	private int button1ItemId;
	private String button1Link;
	private String button1Position;
	private String button1Image;
	private String button1FocusImage;
	private String button2Position;
	private String button2Image;
	private String button2FocusImage;
	private String ext1;

	public EnterRecItem(JSONObject json) {
		name = JsonData.getString(json, "name", "");
		image = JsonData.getString(json, "image", "");
		// The fallback covers the whole frame: left 0, top 0, width 1280, height 720.
		imgPosition = JsonData.getString(json, "img_position", "0#0#1280#720");
		hideButton1 = JsonData.getBoolean(json, "hide_button1", false);
		// Kept as a string, "1" when absent, so callers compare text rather than numbers.
		defaultFocusButton = JsonData.getString(json, "default_focus_button", "1");
		// Falls back to -1 when button1_type is missing.
		button1Type = JsonData.getInt(json, "button1_type", -1);
		button1ItemId = JsonData.getInt(json, "button1_item_id", 0);
		button1Link = JsonData.getString(json, "button1_link", "");
		// The fallback is a zero-size box at the origin: width 0 and height 0, the same for button
		// 2.
		button1Position = JsonData.getString(json, "button1_position", "0#0#0#0");
		button1Image = JsonData.getString(json, "button1_image", "");
		button1FocusImage = JsonData.getString(json, "button1_focus_image", "");
		button2Position = JsonData.getString(json, "button2_position", "0#0#0#0");
		button2Image = JsonData.getString(json, "button2_image", "");
		button2FocusImage = JsonData.getString(json, "button2_focus_image", "");
		// Only ext1 falls back to null; every other string falls back to text, so only getExt1
		// needs a null check.
		ext1 = JsonData.getString(json, "ext1", null);
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getImgPosition() {
		return imgPosition;
	}

	public boolean isHideButton1() {
		return hideButton1;
	}

	public String getDefaultFocusButton() {
		return defaultFocusButton;
	}

	public int getButton1Type() {
		return button1Type;
	}

	public int getButton1ItemId() {
		return button1ItemId;
	}

	public String getButton1Link() {
		return button1Link;
	}

	public String getButton1Position() {
		return button1Position;
	}

	public String getButton1Image() {
		return button1Image;
	}

	public String getButton1FocusImage() {
		return button1FocusImage;
	}

	public String getButton2Position() {
		return button2Position;
	}

	public String getButton2Image() {
		return button2Image;
	}

	public String getButton2FocusImage() {
		return button2FocusImage;
	}

	public String getExt1() {
		return ext1;
	}
}
