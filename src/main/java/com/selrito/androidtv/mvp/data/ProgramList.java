package com.selrito.androidtv.mvp.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页节目
 */
public class ProgramList {

	private List<ProgramItem> row;

	public ProgramList() {
		row = new ArrayList<ProgramItem>();
	}

	public ProgramList(List<ProgramItem> row) {
		this.row = row;
	}

	public void paserjson(JSONObject json) {
		row = new ArrayList<ProgramItem>();
		JSONArray array = json == null ? null : json.optJSONArray("row");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				row.add(new ProgramItem(item));
			}
		}
	}

	public List<ProgramItem> getRow() {
		return row;
	}
}
