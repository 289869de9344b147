/*
 * Holds one program's detail parsed from a reply: the parent's shared fields first, then strings,
 * counters, flags and the episode list, each read with a default when its key is missing. Only the
 * favorite flag can change after parsing, through its setter; every other value reflects the last
 * parse.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 节目详情。time_for_free 在应答里是秒，这里换成毫秒（与播放位置比较）。
 * has_permission / is_ordered / is_favorite 按当前用户计算。
 */
public class ProgramDetailData extends CommonEntity {

	private String programID;
	private String programName;
	private String programDes;
	private String columnID;
	private int popStar;
	private int feeType;
	/**
	 * Milliseconds: the reply's seconds times 1000, so 90 becomes 90000; because the product is an
	 * int, values above 2147483 seconds wrap.
	 */
	private int timeForFree;
	private boolean hasPermisson;
	private boolean ordered;
	private boolean favorite;
	private int totalVisit;
	private int totalVisitAdd;
	private String qrcImageURL;
	private String imageVideo;
	private String detailImageWeb;
	private ArrayList<ProgramVideoItemData> videoList = new ArrayList<ProgramVideoItemData>();

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		programID = JsonData.getString(json, "program_id", "");
		programName = JsonData.getString(json, "program_name", "");
		programDes = JsonData.getString(json, "description", "");
		columnID = JsonData.getString(json, "column_id", "");
		popStar = JsonData.getInt(json, "star", 0);
		feeType = JsonData.getInt(json, "fee_type", 0);
		timeForFree = JsonData.getInt(json, "time_for_free", 0) * 1000;
		hasPermisson = JsonData.getBoolean(json, "has_permission", false);
		ordered = JsonData.getBoolean(json, "is_ordered", false);
		favorite = JsonData.getBoolean(json, "is_favorite", false);
		totalVisit = JsonData.getInt(json, "total_visit", 0);
		totalVisitAdd = JsonData.getInt(json, "total_visit_add", 0);
		// The three image fields default to null, not an empty string, so callers must check for
		// null before using them.
		qrcImageURL = JsonData.getString(json, "qrc_image", null);
		imageVideo = JsonData.getString(json, "image_video", null);
		detailImageWeb = JsonData.getString(json, "detail_image_web", null);
		// Episodes are appended in reply order to the list created with the object, so a second
		// parse adds to the earlier items instead of replacing them.
		for (JSONObject item : JsonData.getObjectList(json, "video_list")) {
			videoList.add(new ProgramVideoItemData(item));
		}
	}

	public String getProgramID() {
		return programID;
	}

	public String getProgramName() {
		return programName;
	}

	public String getProgramDes() {
		return programDes;
	}

	public String getColumnID() {
		return columnID;
	}

	public int getPopStar() {
		return popStar;
	}

	public int getFeeType() {
		return feeType;
	}

	public int getTimeForFree() {
		return timeForFree;
	}

	public boolean isHasPermisson() {
		return hasPermisson;
	}

	public boolean isOrdered() {
		return ordered;
	}

	public boolean isFavorite() {
		return favorite;
	}

	/**
	 * Changes only this local copy; nothing here sends the new value to the server.
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getTotalVisit() {
		return totalVisit;
	}

	public int getTotalVisitAdd() {
		return totalVisitAdd;
	}

	public String getQrcImageURL() {
		return qrcImageURL;
	}

	public String getImageVideo() {
		return imageVideo;
	}

	public String getDetailImageWeb() {
		return detailImageWeb;
	}

	public ArrayList<ProgramVideoItemData> getVideoList() {
		return videoList;
	}
}
