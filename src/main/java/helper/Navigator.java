/*
 * Opens the program detail page through ProgramDetailActivity.actionStart, which takes the program
 * id before the column id. A null column id becomes an empty string.
 */
package helper;

import android.content.Context;

import com.selrito.androidtv.activity.ProgramDetailActivity;

/**
 * 页面跳转
 */
public class Navigator {

	/** 打开节目详情页；columnId 可为空 */
	public static void openProgram(Context context, String columnId, String programId) {
		ProgramDetailActivity.actionStart(context, programId, columnId == null ? "" : columnId);
	}
}
