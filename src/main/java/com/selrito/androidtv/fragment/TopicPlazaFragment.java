/*
 * Shows all topics in a two-row horizontal layout and opens a topic's program list when one is
 * clicked. onCreateView either rebuilds the views from topics kept from an earlier view or calls
 * getTopicData. getTopicData fetches on a worker thread, falls back to the saved copy, and passes
 * the result to updateTopicViews on the main thread. updateTopicViews also sets the parent's left,
 * right and down focus targets, and focusTheItem can be called before or after the topics load
 * because it uses topicIDToFocus.
 */
package com.selrito.androidtv.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.activity.MainActivity;
import com.selrito.androidtv.activity.ProgramListActivity;
import com.selrito.androidtv.common.CommonFragment;
import com.selrito.androidtv.entity.TopicItemData;
import com.selrito.androidtv.entity.TopicListData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.ImageUtility;
import com.selrito.androidtv.util.JsonData;
import com.selrito.androidtv.widget.HorizontalFlowLayout;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 广场：全部主题。主题列表来自服务器（失败时读本地缓存），两行横向排列，点击打开该主题的节目列表。
 */
@SuppressLint("HandlerLeak")
public class TopicPlazaFragment extends CommonFragment {

	private HorizontalScrollView mScrollView;
	private HorizontalFlowLayout mTopicLayout;
	/**
	 * Belongs to the fragment rather than its views, so a recreated view reuses it without a new
	 * request.
	 */
	private ArrayList<TopicItemData> topicList = new ArrayList<TopicItemData>();
	// focusTheItem 在主题到达之前调用时记下，加载完成后再聚焦
	private String topicIDToFocus = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View plazaView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_topic_plaza_layout);
		mScrollView = (HorizontalScrollView) plazaView.findViewById(R.id.topic_plaza_scroll_view);
		mTopicLayout = (HorizontalFlowLayout) plazaView.findViewById(R.id.topic_plaza_list_layout);
		mTopicLayout.setOnItemClickedListener(new HorizontalFlowLayout.OnItemClickedListener() {
			@Override
			public void onItemClicked(View view) {
				// Each item's tag holds its column id, which updateTopicViews sets.
				ProgramListActivity.actionStart(mActivity, (String) view.getTag());
			}
		});
		if (topicList.size() > 0) {
			updateTopicViews();
		} else {
			getTopicData();
		}
		return plazaView;
	}

	/**
	 * HttpUtility.getTopicData 是同步请求，在工作线程执行；失败或为空时读本地缓存，缓存也没有才提示。
	 */
	private void getTopicData() {
		// Created on the thread that runs onCreateView, which is the main thread, so handleMessage
		// runs there and may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TopicListData topicData = (TopicListData) msg.obj;
				// what carries the reply's return code; a non-zero code or an empty list falls
				// back to the saved reply, which is parsed with save false so it is not written
				// back.
				if (msg.what != 0 || topicData.getTopicList().isEmpty()) {
					JSONObject cache = JsonData.toJSONObject(ConfigUtility.readTopicList(AppContext.getInstance()));
					if (cache != null) {
						topicData = TopicListData.parseJson(cache, false);
					}
				}
				if (topicData.getTopicList().size() > 0) {
					topicList = topicData.getTopicList();
					updateTopicViews();
				} else {
					// The message comes from whichever data was parsed last, which is the cached
					// copy if one was read.
					CommonUtility.showAnyKeyDismissFailedDialog(mActivity, topicData.getReturnMsg());
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				TopicListData topicData = HttpUtility.getTopicData(AppContext.getInstance());
				handler.obtainMessage(topicData.getReturnCode(), topicData).sendToTarget();
			}
		}.start();
	}

	private void updateTopicViews() {
		// The reply can arrive after the view is gone or the fragment is detached; in that case
		// nothing is built.
		if (mTopicLayout == null || getActivity() == null) {
			return;
		}
		mTopicLayout.clearContent();
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Assumes the host is MainActivity; the cast fails otherwise.
		int stripId = ((MainActivity) mActivity).getStrip().getId();
		for (int i = 0; i < topicList.size(); i++) {
			TopicItemData topic = topicList.get(i);
			View itemView = inflater.inflate(R.layout.topic_plaza_item_layout, mTopicLayout, false);
			// 主题 1~16 用各自的图标和底图，其他主题按位置轮流使用
			int columnID = CommonUtility.toInteger(topic.getColumnID());
			// With 16 icons, column id 3 uses index 2. An id of 0, which an unparsable id also
			// gives, or an id of 20 at position 17 uses 17 % 16 = 1. topicBottomDrawables must be
			// at least as long as topicIcons.
			int index = (columnID >= 1 && columnID <= ImageUtility.topicIcons.length) ? columnID - 1 : i % ImageUtility.topicIcons.length;
			((ImageView) itemView.findViewById(R.id.topic_item_bg)).setImageResource(ImageUtility.topicBottomDrawables[index]);
			((ImageView) itemView.findViewById(R.id.topic_item_icon)).setImageResource(ImageUtility.topicIcons[index]);
			((TextView) itemView.findViewById(R.id.topic_item_name)).setText(topic.getName());
			itemView.setTag(topic.getColumnID());
			// 上下交错排列：偶数在上排，奇数在下排；上排向上回到标签栏
			int row = i % 2;
			if (row == 0) {
				itemView.setNextFocusUpId(stripId);
			}
			mTopicLayout.addItemView(itemView, i, row);
			if (i == 0) {
				leftView = itemView;
				defaultDownFocusView = itemView;
			}
			// After the loop, rightView is the last item, which is the right edge of the layout.
			rightView = itemView;
		}
		// setNextDownFocus runs only when MainActivity reports this page as the current one.
		if (((MainActivity) mActivity).getCurrentFragment() == this) {
			setNextDownFocus();
		}
		if (topicIDToFocus != null) {
			focusTheItem(topicIDToFocus);
		}
	}

	/**
	 * 聚焦指定主题（MainActivity 在 fragmentSwitch 之后调用）；主题尚未加载时加载完再聚焦。
	 */
	public void focusTheItem(String topicID) {
		View itemView = mTopicLayout == null ? null : mTopicLayout.findViewWithTag(topicID);
		if (itemView == null) {
			// 主题已显示却没有这个 ID 时不再等待
			topicIDToFocus = (mTopicLayout == null || topicList.isEmpty()) ? topicID : null;
			return;
		}
		topicIDToFocus = null;
		// MainActivity 随后还会把焦点交给本页最左边的主题，所以排在它之后再聚焦
		final View target = itemView;
		target.post(new Runnable() {
			@Override
			public void run() {
				target.requestFocus();
			}
		});
	}

	/**
	 * 在本页点击标签栏：回到最左边，标签栏向下回到第一个主题。
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mScrollView != null) {
			// Scrolling back brings the first topic, which is the down focus target, into view.
			mScrollView.smoothScrollTo(0, 0);
		}
		setNextDownFocus();
	}
}
