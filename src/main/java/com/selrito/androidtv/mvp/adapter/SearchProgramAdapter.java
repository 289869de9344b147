/*
 * Holds search results for a grid RecyclerView; append adds a page, and replace or clear starts
 * over. When focus lands on an item in the last row, the adapter asks the load-more listener for
 * the next page. loadMoreCount limits this to one request per list size until append grows the
 * list.
 */
package com.selrito.androidtv.mvp.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.entity.ProgramItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：封面和名称；点击打开节目，焦点进入最后一行时请求下一页。
 */
public class SearchProgramAdapter extends RecyclerView.Adapter<SearchProgramAdapter.ProgramHolder> {

	private final ArrayList<ProgramItemData> items = new ArrayList<ProgramItemData>();
	private OnItemClickListener onItemClickListener;
	private OnLoadMoreListener onLoadMoreListener;
	/**
	 * Taken from a GridLayoutManager when the adapter is attached; for other layouts it stays 1,
	 * so only the final item counts as the last row.
	 */
	private int spanCount = 1;
	/** 上次请求下一页时的条数：同一个结尾只请求一次 */
	private int loadMoreCount = -1;

	public interface OnItemClickListener {
		void onItemClick(ProgramItemData item);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void append(List<ProgramItemData> list) {
		int start = items.size();
		items.addAll(list);
		// loadMoreCount is not reset here, but the larger list size lets the new end request
		// again.
		notifyItemRangeInserted(start, list.size());
	}

	public void replace(List<ProgramItemData> list) {
		items.clear();
		items.addAll(list);
		// Reset so that the first end reached in the new list can request even if it has the old
		// size.
		loadMoreCount = -1;
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		loadMoreCount = -1;
		notifyDataSetChanged();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
		}
	}

	@Override
	public ProgramHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_program, parent, false);
		return new ProgramHolder(view);
	}

	@Override
	public void onBindViewHolder(final ProgramHolder holder, int position) {
		final ProgramItemData item = items.get(position);
		holder.nameTv.setText(item.getName());
		ImageLoader.getInstance().displayImage(item.getImage(), holder.coverImg, AppContext.simpleOption);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(item);
				}
			}
		});
		holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Read when focus arrives rather than captured at bind, since inserts can shift
				// the holder's position.
				int pos = holder.getAdapterPosition();
				if (hasFocus && pos != RecyclerView.NO_POSITION && isInLastRow(pos)) {
					requestLoadMore();
				}
			}
		});
	}

	private boolean isInLastRow(int position) {
		int count = items.size();
		// Finds the first index of the last row. With 10 items and 4 columns, 9 / 4 * 4 = 8, so
		// positions 8 and 9 count; with 8 items it is 4. An empty list has no last row.
		return count > 0 && position >= (count - 1) / spanCount * spanCount;
	}

	private void requestLoadMore() {
		// At 20 items, focus in the last row records 20 and requests a page; focusing there again
		// does nothing until an append grows the list. A page that adds no items leaves it
		// blocked.
		if (onLoadMoreListener != null && loadMoreCount != items.size()) {
			loadMoreCount = items.size();
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class ProgramHolder extends RecyclerView.ViewHolder {
		ImageView coverImg;
		TextView nameTv;

		ProgramHolder(View itemView) {
			super(itemView);
			coverImg = (ImageView) itemView.findViewById(R.id.search_program_cover);
			nameTv = (TextView) itemView.findViewById(R.id.search_program_name);
		}
	}

	/** 节目间距 */
	public static class ItemDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int space = parent.getResources().getDimensionPixelSize(R.dimen.search_program_space);
			outRect.set(space, space, space, space);
		}
	}
}
