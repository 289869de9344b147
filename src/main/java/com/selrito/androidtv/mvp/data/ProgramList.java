/*
 * Holds one page of programs parsed from an object's row array.
 */
package com.selrito.androidtv.mvp.data;

import org.json.JSONArray;
import org.json.JSONObject;

import com.selrito.androidtv.entity.ProgramItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页节目
 */
public class ProgramList {

	private List<ProgramItemData> row;

	public ProgramList() {
		row = new ArrayList<ProgramItemData>();
	}

	public ProgramList(List<ProgramItemData> row) {
		this.row = row;
	}

	public void parseJson(JSONObject json) {
		// The list is replaced on every parse. A null json or a missing row leaves it empty, and
		// entries that are not objects are skipped.
		row = new ArrayList<ProgramItemData>();
		JSONArray array = json == null ? null : json.optJSONArray("row");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				row.add(new ProgramItemData(item));
			}
		}
	}

	public List<ProgramItemData> getRow() {
		return row;
	}
}
