/*
 * Holds a search reply's return code as a string and its page of programs, which ProgramList
 * parses.
 */
package com.selrito.androidtv.mvp.data;

import com.selrito.androidtv.util.HttpUtility;

import org.json.JSONObject;

/**
 * 节目搜索结果：{return_code, list:{row:[...]}}
 */
public class SearchProgramData {

	/**
	 * Kept until parseJson sets the reply's code, which is turned into a string by concatenation.
	 */
	private String return_code = "-1000";
	private ProgramList list;

	public SearchProgramData() {
		list = new ProgramList();
	}

	public SearchProgramData(ProgramList list) {
		this.list = list;
	}

	public void parseJson(JSONObject json) {
		return_code = "" + HttpUtility.getReturnCode(json);
		// A missing "list" gives an empty list, never null.
		list = new ProgramList();
		if (json != null) {
			list.parseJson(json.optJSONObject("list"));
		}
	}

	public String getReturn_code() {
		return return_code;
	}

	public ProgramList getList() {
		return list;
	}
}
