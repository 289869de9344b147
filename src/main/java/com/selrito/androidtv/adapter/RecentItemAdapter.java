/*
 * Binds a list of RecentItemData to recycler rows for recently watched programs.
 * onCreateViewHolder inflates each row and looks up its four views once. onBindViewHolder then
 * fills in the poster, the name and the two tags for a position. Clicks on the two inner
 * containers all go to the single listener the adapter holds, which is called with no null check.
 * The list reference is shared with the caller, and setRecentList swaps it without notifying the
 * view.
 */
package com.selrito.androidtv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.entity.RecentItemData;
import com.selrito.androidtv.widget.ZoneRecyclerView;

import java.util.ArrayList;

/**
 * 最近观看的节目列表。每项两个区域：节目海报（打开节目，false）和下面的删除区（true）。
 * 项的根视图带 program_id（Integer）和 from_column_id（String）两个 tag。
 */
public class RecentItemAdapter extends RecyclerView.Adapter<RecentItemAdapter.ViewHolder> {
    /**
     * Same list object the caller passed in, not a copy, so changes the caller makes show up at
     * the next count or bind.
     */
    private ArrayList<RecentItemData> recentList;
    private LayoutInflater mInflater;
    /**
     * Must be set before any container is clicked.
     */
    private ZoneRecyclerView.onZoneRecyclerItemContainerClickListener m_onItemContainerListener = null;

    public RecentItemAdapter(Context context, ArrayList<RecentItemData> recentList) {
        mInflater = LayoutInflater.from(context);
        this.recentList = recentList;
    }

    public void setOnItemContainerListener(ZoneRecyclerView.onZoneRecyclerItemContainerClickListener listener) {
        this.m_onItemContainerListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list given to the constructor or setRecentList makes this throw.
        return recentList.size();
    }

    /**
     * Holds direct references to the row's views so binding does not search the view tree each
     * time; the fields are filled in onCreateViewHolder, not in this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView contentImageView;
        TextView programName;
        RelativeLayout imageContainer;
        RelativeLayout deleteContainer;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Position indexes recentList directly, so the list must not shrink before the adapter is
        // told about the change.
        RecentItemData data = recentList.get(position);
        ImageLoader.getInstance().displayImage(data.getImage(), holder.contentImageView, AppContext.roundedLoadingOption);
        holder.programName.setText(data.getProgramName());
        // Focus and activated state are reset on every bind because a recycled row keeps whatever
        // state its previous item left on the view.
        holder.itemView.setFocusable(true);
        holder.itemView.setActivated(false);
        // The click listener reports the item view, and the receiver reads these tags to learn
        // which program and column were clicked; setting them here keeps them matched to the item
        // now bound.
        holder.itemView.setTag(R.id.program_id, data.getProgramID());
        holder.itemView.setTag(R.id.from_column_id, data.getFromColumnID());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the row still
        // gets the parent's layout params.
        View view = mInflater.inflate(R.layout.recent_history_item_layout, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.contentImageView = (ImageView) view.findViewById(R.id.recent_item_image);
        viewHolder.programName = (TextView) view.findViewById(R.id.recent_item_name);
        viewHolder.imageContainer = (RelativeLayout) view.findViewById(R.id.recent_item_image_container);
        viewHolder.deleteContainer = (RelativeLayout) view.findViewById(R.id.recent_item_delete_container);
        // Each click reports the holder's item view, whose tags carry the current binding.
        viewHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, not when the holder is made, so a
                // listener set after creation is still used; a null listener throws here.
                m_onItemContainerListener.onContainerClicked(viewHolder.itemView, false);
            }
        });
        viewHolder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true marks the delete area, so the receiver can tell a removal from an
                // open.
                m_onItemContainerListener.onContainerClicked(viewHolder.itemView, true);
            }
        });
        return viewHolder;
    }

    /**
     * Only replaces the reference; the caller must notify the adapter, or the view keeps counts
     * and rows from the old list.
     */
    public void setRecentList(ArrayList<RecentItemData> recentList) {
        this.recentList = recentList;
    }
}
