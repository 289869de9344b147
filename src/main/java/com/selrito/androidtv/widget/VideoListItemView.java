/*
 * One row of the program detail video list. bindData sets the numbered name and side padding. The
 * page toggles the playing and preview badges separately. When the row gains focus it tells the
 * hosting detail page.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrito.androidtv.R;
import com.selrito.androidtv.activity.ProgramDetailActivity;
import com.selrito.androidtv.entity.ProgramVideoItemData;

/**
 * 节目详情页视频列表中的一行：序号和名称，正在播放标记，试看标记。
 */
public class VideoListItemView extends RelativeLayout {

	private TextView nameView;
	private ImageView playingIcon;
	private ImageView previewIcon;

	public VideoListItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.video_list_item_layout, this, true);
		nameView = (TextView) findViewById(R.id.video_item_name);
		playingIcon = (ImageView) findViewById(R.id.video_item_playing_icon);
		previewIcon = (ImageView) findViewById(R.id.video_item_preview_icon);
		setFocusable(true);
		setClickable(true);
	}

	/**
	 * @param firstWithoutPermission the first row for a user who may not watch everything; the
	 *                               row looks the same, the page adds the preview badge through
	 *                               showPreviewIcon when preview time exists
	 * @param index                  list position, shown from 1
	 * @param density                screen density, for the row's side padding
	 */
	public VideoListItemView bindData(ProgramVideoItemData data, boolean firstWithoutPermission,
			int index, float density) {
		// Positions are shown from 1: index 0 shows "1. " followed by the video name.
		nameView.setText((index + 1) + ". " + data.getVideoName());
		// Example: density 1.5 gives (int) 24.0 = 24 px on each side. The cast truncates any
		// fraction.
		int padding = (int) (16 * density);
		setPadding(padding, 0, padding, 0);
		return this;
	}

	public void setPlayingStatus(boolean playing) {
		// The icon and text color change together. Only this row is updated, so the caller clears
		// the previously playing row itself.
		playingIcon.setVisibility(playing ? View.VISIBLE : View.GONE);
		nameView.setTextColor(getResources().getColor(
				playing ? R.color.video_item_playing_text : R.color.video_item_text));
	}

	public void showPreviewIcon(boolean show) {
		previewIcon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// The page sends LEFT from the player back to this row.
		if (gainFocus && getContext() instanceof ProgramDetailActivity) {
			((ProgramDetailActivity) getContext()).setLastFocusVideo(this);
		}
	}
}
