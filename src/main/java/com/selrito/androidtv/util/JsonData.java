/*
 * Reads JSON replies without throwing: toJSONObject parses the text, and the getters pull typed
 * fields with a default supplied by the caller. Each getter first checks the object, the key,
 * whether the key is present and whether it holds JSON null. It then lets org.json convert the
 * value and catches any conversion error, so the default comes back instead. getObjectList is
 * built on getJSONArray.
 */
package com.selrito.androidtv.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * JSON 读取辅助：任何缺失、类型不符或 null 输入都返回默认值，从不抛出异常。
 */
public class JsonData {

	public static JSONObject toJSONObject(String str) {
		// Null, empty or whitespace-only text gives null without trying to parse, and so does any
		// text that org.json rejects.
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getInt(JSONObject json, String key, int def) {
		// An explicit JSON null counts as missing, so {"n":null} yields def without any conversion
		// attempt.
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return def;
		}
		try {
			return json.getInt(key);
		} catch (Exception e) {
			return def;
		}
	}

	public static long getLong(JSONObject json, String key, long def) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return def;
		}
		try {
			return json.getLong(key);
		} catch (Exception e) {
			return def;
		}
	}

	public static String getString(JSONObject json, String key, String def) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return def;
		}
		try {
			return json.getString(key);
		} catch (Exception e) {
			return def;
		}
	}

	/** 布尔值：接受 true/false、1/0 和 "1"/"0"。 */
	public static boolean getBoolean(JSONObject json, String key, boolean def) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return def;
		}
		// Worked cases: 2 or -1 gives true, and 0.5 gives false because intValue truncates it to
		// 0. " TRUE " gives true after trimming, and "yes" falls through to def.
		Object obj = json.opt(key);
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		if (obj instanceof Number) {
			return ((Number) obj).intValue() != 0;
		}
		String s = String.valueOf(obj).trim();
		if ("1".equals(s) || "true".equalsIgnoreCase(s)) {
			return true;
		}
		if ("0".equals(s) || "false".equalsIgnoreCase(s)) {
			return false;
		}
		return def;
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null || key == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null || key == null ? null : json.optJSONArray(key);
	}

	/** 数组中的每个对象（非对象元素略过）；数组缺失时为空列表。 */
	public static ArrayList<JSONObject> getObjectList(JSONObject json, String key) {
		// Always returns a new list, never null. For [{"a":1}, 3] under the key, the result holds
		// one object.
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = getJSONArray(json, key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}
}
