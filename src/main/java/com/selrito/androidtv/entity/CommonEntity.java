/*
 * Base for reply objects: parseJson reads the return code and message, and the fallbacks are the
 * unknown-error constants.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 接口应答的公共部分：return_code（0 为成功）与 return_msg。
 * 子类覆盖 parseJson，先调用 super 再解析自己的数据；json 为 null 时只留下默认值。
 */
public class CommonEntity {

	/**
	 * Starts as the unknown-error value, so an object that was never parsed reports failure rather
	 * than the success code 0.
	 */
	protected int returnCode = Constant.ERROR_CODE_UNKNOWN;
	protected String returnMsg = Constant.ERROR_MESSAGE_UNKNOWN;

	public void parseJson(JSONObject json) {
		returnCode = JsonData.getInt(json, "return_code", Constant.ERROR_CODE_UNKNOWN);
		returnMsg = JsonData.getString(json, "return_msg", Constant.ERROR_MESSAGE_UNKNOWN);
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}
}
