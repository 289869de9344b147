/*
 * Reuses ProgramListActivity's screen and click handling for related programs and replaces only
 * loadData. The title is built from the passed column name. The request to the related-program URL
 * sends the program id and column id and parses into a TopicInfoData, and the results go through
 * showPrograms just as a topic list does.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.entity.TopicInfoData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * 相关节目：节目详情页"相关节目"菜单打开，列出与该节目相关的其他节目，点击进入其详情页。
 * 列表与主题节目列表同样显示，来源是服务器的相关节目接口（应答同为 program_list）。
 */
@SuppressLint("HandlerLeak")
public class RelatedActivity extends ProgramListActivity {

	private String programID;

	/**
	 * @param columnId   the column the program page was opened from; related programs open with it
	 * @param columnName shown in the title
	 */
	public static void actionStart(Context context, String programId, int columnId, String columnName) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		Intent intent = new Intent(context, RelatedActivity.class);
		intent.putExtra("program_id", programId);
		// The int column id travels as a string because the parent reads column_id with
		// getStringExtra.
		intent.putExtra("column_id", columnId + "");
		intent.putExtra("column_name", columnName);
		context.startActivity(intent);
	}

	@Override
	protected void loadData() {
		// Unlike the parent's loadData, this version does not record AppContext.lastColumnID.
		programID = getIntent().getStringExtra("program_id");
		String columnName = getIntent().getStringExtra("column_name");
		// With the column name "News", the title reads "News · " followed by the related title; a
		// name that fails strNotNull leaves just the related title.
		titleView.setText(CommonUtility.strNotNull(columnName)
				? columnName + " · " + getString(R.string.related_title) : getString(R.string.related_title));
		showProgess();
		Map<String, String> params = new HashMap<String, String>();
		params.put("program_id", programID);
		// The parent's onCreate has already read columnID from the intent before loadData runs.
		params.put("column_id", columnID);
		HttpUtility.sendRequest(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgess();
				TopicInfoData data = (TopicInfoData) msg.obj;
				if (msg.what == 0) {
					showPrograms(data.getProgramList());
				} else {
					CommonUtility.showAnyKeyDismissFailedDialog(RelatedActivity.this, data.getReturnMsg());
				}
			}
		}, HttpURL.RELATED_PROGRAM_URL, params, new TopicInfoData());
	}
}
