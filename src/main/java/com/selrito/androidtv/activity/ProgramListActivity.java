/*
 * Shows every program of one column in a HorizontalFlowLayout and opens the clicked program
 * through onRecItemClick. onCreate reads the column id and an optional focus id from the intent,
 * wires the click listener and calls loadData, which subclasses override to change the data
 * source. Whatever the source, results go through showPrograms, which replaces programList and
 * rebuilds the layout. Item views carry their list index as their tag, so programList must be the
 * list those views were built from.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.ProgramItemData;
import com.selrito.androidtv.entity.TopicInfoData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.widget.HorizontalFlowLayout;
import com.selrito.androidtv.widget.ProgramItemView;

import java.util.ArrayList;

/**
 * 主题节目列表：一个主题（栏目）的全部节目，两行排列，点击节目进入节目详情页。
 */
@SuppressLint("HandlerLeak")
public class ProgramListActivity extends CommonActivity {

	protected String columnID;
	private String focusID;
	protected TextView titleView;
	private TextView emptyView;
	private HorizontalFlowLayout contentLayout;
	/**
	 * Replaced rather than filled by showPrograms; click handling indexes into it with the view's
	 * tag.
	 */
	protected ArrayList<ProgramItemData> programList = new ArrayList<ProgramItemData>();

	public static void actionStart(Context context, String columnId) {
		actionStart(context, columnId, null);
	}

	/**
	 * @param focusId id of the program to focus once the list is shown; null or unknown focuses
	 *                the first program
	 */
	public static void actionStart(Context context, String columnId, String focusId) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		Intent intent = new Intent(context, ProgramListActivity.class);
		intent.putExtra("column_id", columnId);
		intent.putExtra("focus_id", focusId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_list_layout);
		setApplicationLogo();
		setBackground();
		columnID = getIntent().getStringExtra("column_id");
		focusID = getIntent().getStringExtra("focus_id");
		titleView = (TextView) findViewById(R.id.program_list_title);
		emptyView = (TextView) findViewById(R.id.program_list_empty);
		contentLayout = (HorizontalFlowLayout) findViewById(R.id.program_list_content);
		contentLayout.setOnItemClickedListener(new HorizontalFlowLayout.OnItemClickedListener() {
			@Override
			public void onItemClicked(View view) {
				// The tag is the position given in showPrograms, so it matches programList only
				// until the next showPrograms call.
				ProgramItemData item = programList.get((Integer) view.getTag());
				onRecItemClick(ProgramListActivity.this, ((ProgramItemView) view).getItemType(),
						item.getId(), columnID, null, null);
			}
		});
		// Released before loadData, so here the launch lock does not cover the request.
		AppContext.clickable = true;
		loadData();
	}

	/**
	 * Requests the topic's programs; the exit dialog leaves this topic out of its suggestions.
	 */
	protected void loadData() {
		// Recorded before the request goes out, so it is set even when the request fails.
		AppContext.lastColumnID = columnID;
		// A placeholder title derived from the column id; below, it is replaced by the server's
		// name whenever that name passes strNotNull.
		titleView.setText(Constant.getColumnNameByColumnId(this, CommonUtility.toInteger(columnID)));
		showProgess();
		HttpUtility.getTopicInfoData(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgess();
				TopicInfoData data = (TopicInfoData) msg.obj;
				if (msg.what == 0) {
					if (CommonUtility.strNotNull(data.getName())) {
						titleView.setText(data.getName());
					}
					showPrograms(data.getProgramList());
				} else {
					CommonUtility.showAnyKeyDismissFailedDialog(ProgramListActivity.this, data.getReturnMsg());
				}
			}
		}, columnID);
	}

	/**
	 * Lays the programs out alternately on the top and bottom row, then focuses the requested
	 * program or the first one.
	 */
	protected void showPrograms(ArrayList<ProgramItemData> list) {
		programList = list;
		contentLayout.clearContent();
		emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		View focusView = null;
		for (int i = 0; i < list.size(); i++) {
			ProgramItemView itemView = new ProgramItemView(this).bindData(list.get(i), AppContext.roundedLoadingOption);
			itemView.setTag(i);
			// The third argument i % 2 picks the row: items 0, 2 and 4 go on the top row, and 1, 3
			// and 5 on the bottom.
			contentLayout.addItemView(itemView, i, i % 2);
			// The first item is the default, and a later item whose id equals focusID replaces it.
			// With focusID "p7" at index 5, focus lands on index 5; with no match, it stays on
			// index 0.
			if (i == 0 || list.get(i).getId().equals(focusID)) {
				focusView = itemView;
			}
		}
		if (focusView != null) {
			focusView.requestFocus();
		}
	}
}
