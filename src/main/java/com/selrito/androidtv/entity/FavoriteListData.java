/*
 * Parses the favorites reply: the common fields first, then each program_list object turned into a
 * ProgramItemData.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * PROGRAM_FAVORITE_URL method=get_list 的应答：收藏的节目 program_list（最近收藏的在前）。
 */
public class FavoriteListData extends CommonEntity {

	private ArrayList<ProgramItemData> programList = new ArrayList<ProgramItemData>();

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// Appends in reply order; no sorting is done here.
		for (JSONObject item : JsonData.getObjectList(json, "program_list")) {
			programList.add(new ProgramItemData(item));
		}
	}

	public ArrayList<ProgramItemData> getProgramList() {
		return programList;
	}
}
