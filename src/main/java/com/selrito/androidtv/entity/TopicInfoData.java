/*
 * Parses one topic's reply into its name and two lists: program_list items become ProgramItemData
 * and recommend_list items become HotspotItemData. Both lists keep reply order, so a recommend
 * slot is found by its index.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一个主题（栏目）的节目 program_list 与推荐位 recommend_list（0 大图/视频，1、2 广告位）。
 */
public class TopicInfoData extends CommonEntity {

	private String name;
	private ArrayList<ProgramItemData> programList = new ArrayList<ProgramItemData>();
	private ArrayList<HotspotItemData> recommendList = new ArrayList<HotspotItemData>();

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		name = JsonData.getString(json, "name", "");
		for (JSONObject item : JsonData.getObjectList(json, "program_list")) {
			programList.add(new ProgramItemData(item));
		}
		// Neither list is cleared first, so each instance is meant for a single parse.
		for (JSONObject item : JsonData.getObjectList(json, "recommend_list")) {
			recommendList.add(new HotspotItemData(item));
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<ProgramItemData> getProgramList() {
		return programList;
	}

	public ArrayList<HotspotItemData> getRecommendList() {
		return recommendList;
	}
}
