/*
 * Builds a screen of nearby-place categories, one inflated row per icon in
 * ImageUtility.nearIconDrawables, with names from the near_category_names array. A click reports
 * the chosen category, shows its name and marks only that row as selected. actionStart and
 * onCreate share the global AppContext.clickable flag. Launching clears the flag so repeated
 * clicks cannot open the screen twice, and onCreate sets it again once the list is built.
 */
package com.selrito.androidtv.baidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.ImageUtility;

/**
 * 近场发现（Constant.REC_TYPE_NEAR_FIND）：九个附近场所类别（ImageUtility.nearIconDrawables），
 * 选择一个类别时以 Constant.REPORT_TYPE_ID_NEAR 上报（data_id 为类别序号 1..9，data_name 为类别名）。
 */
public class NearActivity extends CommonActivity implements View.OnClickListener {

	private TextView choiceView;
	private LinearLayout container;
	private String[] categoryNames;

	public static void actionStart(Context context) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		context.startActivity(new Intent(context, NearActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_layout);
		setBackground();
		choiceView = (TextView) findViewById(R.id.near_choice);
		container = (LinearLayout) findViewById(R.id.near_category_container);
		// Must have at least as many entries as nearIconDrawables, since the loop below indexes
		// both arrays with the same i.
		categoryNames = getResources().getStringArray(R.array.near_category_names);
		LayoutInflater inflater = LayoutInflater.from(this);
		// 第 i 个类别用 near_(i+1) 图标，tag 为其下标
		for (int i = 0; i < ImageUtility.nearIconDrawables.length; i++) {
			View item = inflater.inflate(R.layout.near_category_item_layout, container, false);
			((ImageView) item.findViewById(R.id.near_item_icon)).setImageResource(ImageUtility.nearIconDrawables[i]);
			((TextView) item.findViewById(R.id.near_item_name)).setText(categoryNames[i]);
			// The tag is the array index, which onClick uses both to look up the name and to
			// compute the reported id.
			item.setTag(i);
			item.setOnClickListener(this);
			container.addView(item);
		}
		// Focus goes to the first category so the remote has a starting point; the check covers an
		// empty icon array.
		if (container.getChildCount() > 0) {
			container.getChildAt(0).requestFocus();
		}
		AppContext.clickable = true;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// The reported id is one-based: the third row, at index 2, is sent as 3.
		HttpUtility.sendReportRecordData(Constant.REPORT_TYPE_ID_NEAR, index + 1, categoryNames[index]);
		choiceView.setText(getString(R.string.near_choice_format, categoryNames[index]));
		// Clears the selection on every other row so only the clicked one shows as chosen.
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setSelected(container.getChildAt(i) == v);
		}
	}
}
