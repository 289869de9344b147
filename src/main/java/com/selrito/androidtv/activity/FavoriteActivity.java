/*
 * Shows the user's favourite programs in one row of ProgramItemViews built by hand inside a
 * LinearLayout. getFavoriteList posts method get_list to the favourites URL, with a
 * FavoriteListData to parse into. On success initFavoriteList rebuilds the row; otherwise a
 * failure dialog is shown. The list is fetched in onCreate, onRestart and pageRefresh, and each
 * click opens the program page using the ProgramItemData kept in the view's tag.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.entity.FavoriteListData;
import com.selrito.androidtv.entity.ProgramItemData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.widget.ProgramItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的收藏：用户收藏的节目，一行节目海报；点击打开节目页。从节目页返回时重新读取（收藏可能已取消）。
 */
@SuppressLint("HandlerLeak")
public class FavoriteActivity extends CommonActivity implements View.OnClickListener {

	private LinearLayout favoriteListLayout;
	private View favoriteContainer;
	private ImageView noFavorite;

	public static void actionStart(Context context) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		context.startActivity(new Intent(context, FavoriteActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_layout);
		setBackground();
		noFavorite = (ImageView) findViewById(R.id.no_favorite);
		favoriteContainer = findViewById(R.id.favorite_container);
		favoriteListLayout = (LinearLayout) findViewById(R.id.favorite_list_layout);
		getFavoriteList();
		AppContext.clickable = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getFavoriteList();
	}

	@Override
	public void onClick(View v) {
		// The tag was set to this item's data in initFavoriteList.
		ProgramItemData data = (ProgramItemData) v.getTag();
		ProgramDetailActivity.actionStart(this, data.getId(), data.getColumnID());
	}

	private void initFavoriteList(ArrayList<ProgramItemData> list) {
		// Cleared first so that a reload replaces the old row instead of appending to it.
		favoriteListLayout.removeAllViews();
		int gap = getResources().getDimensionPixelSize(R.dimen.recent_item_gap);
		for (ProgramItemData data : list) {
			ProgramItemView item = new ProgramItemView(this).bindData(data, AppContext.roundedLoadingOption);
			item.setTag(data);
			item.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every item gets the gap on its right, the last one included.
			params.rightMargin = gap;
			favoriteListLayout.addView(item, params);
		}
		// An empty list hides the row and shows the empty-state image; otherwise the first item
		// takes focus, so the remote starts at the left end.
		if (list.size() > 0) {
			noFavorite.setVisibility(View.GONE);
			favoriteContainer.setVisibility(View.VISIBLE);
			favoriteListLayout.getChildAt(0).requestFocus();
		} else {
			favoriteContainer.setVisibility(View.GONE);
			noFavorite.setVisibility(View.VISIBLE);
		}
	}

	private void getFavoriteList() {
		showProgess();
		Map<String, String> map = new HashMap<>();
		// The favourites endpoint is told which operation to run through this method field.
		map.put("method", "get_list");
		HttpUtility.sendRequest(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgess();
				if (msg.what == 0) {
					initFavoriteList(((FavoriteListData) msg.obj).getProgramList());
				} else {
					CommonUtility.showAnyKeyDismissFailedDialog(FavoriteActivity.this,
							((CommonEntity) msg.obj).getReturnMsg());
				}
			}
		}, HttpURL.PROGRAM_FAVORITE_URL, map, new FavoriteListData());
	}

	@Override
	public void pageRefresh() {
		super.pageRefresh();
		getFavoriteList();
	}
}
