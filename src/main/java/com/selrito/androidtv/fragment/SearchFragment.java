/*
 * Shows the home search page, whose single entry opens SearchProgramActivity when clicked. The
 * same view is given to the parent fragment as the left, right and down focus target.
 */
package com.selrito.androidtv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrito.androidtv.R;
import com.selrito.androidtv.activity.MainActivity;
import com.selrito.androidtv.common.CommonFragment;
import com.selrito.androidtv.ui.activity.SearchProgramActivity;

/**
 * 首页“搜索”页：一个搜索入口，点击打开节目搜索页面。
 */
public class SearchFragment extends CommonFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_search_layout);
		View searchEntry = view.findViewById(R.id.search_fragment_entry);
		searchEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchProgramActivity.class));
			}
		});
		// 唯一的入口同时是左右切换和从标签栏向下时的焦点
		leftView = searchEntry;
		rightView = searchEntry;
		defaultDownFocusView = searchEntry;
		// Up from the entry goes to MainActivity's strip only when the fragment is hosted there;
		// under any other activity, the default upward focus search applies.
		if (mActivity instanceof MainActivity) {
			searchEntry.setNextFocusUpId(((MainActivity) mActivity).getStrip().getId());
		}
		return view;
	}
}
