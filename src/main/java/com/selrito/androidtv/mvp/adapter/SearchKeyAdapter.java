/*
 * Feeds a RecyclerView with one key per character of KEYS and reports the clicked character to the
 * listener set from outside; its ItemDecoration spaces the keys apart.
 */
package com.selrito.androidtv.mvp.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrito.androidtv.R;

/**
 * 搜索键盘：A-Z、0-9 共 36 个按键（6 列），点击一个键把它的字符交给输入监听。
 */
public class SearchKeyAdapter extends RecyclerView.Adapter<SearchKeyAdapter.KeyHolder> {

	private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private OnKeyInputListener onKeyInputListener;

	public interface OnKeyInputListener {
		void onKeyInput(String key);
	}

	public void setOnKeyInputListener(OnKeyInputListener listener) {
		onKeyInputListener = listener;
	}

	@Override
	public KeyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_key, parent, false);
		return new KeyHolder(view);
	}

	@Override
	public void onBindViewHolder(KeyHolder holder, int position) {
		// Each position maps straight to a character, so 0 gives A and 26 gives 0; this holds
		// because getItemCount is the string's length.
		final String key = String.valueOf(KEYS.charAt(position));
		holder.keyTv.setText(key);
		// The listener is set again on every bind because holders are recycled for other
		// positions; when no listener is set, clicks do nothing.
		holder.keyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onKeyInputListener != null) {
					onKeyInputListener.onKeyInput(key);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return KEYS.length();
	}

	public static class KeyHolder extends RecyclerView.ViewHolder {
		TextView keyTv;

		KeyHolder(View itemView) {
			super(itemView);
			keyTv = (TextView) itemView.findViewById(R.id.search_key_tv);
		}
	}

	/** 按键间距 */
	public static class ItemDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int space = parent.getResources().getDimensionPixelSize(R.dimen.search_key_space);
			// Every side gets the space, so neighbouring keys end up two spaces apart.
			outRect.set(space, space, space, space);
		}
	}
}
