/*
 * Feeds a RecyclerView of cards for a TV screen: position 0 always gets the exchange layout with a
 * fixed recharge icon, and every later position gets the detail layout filled from the matching
 * CardInfo. onCreateViewHolder wires focus, hover and click listeners once per created view, and
 * onBindViewHolder fills the image and validity text and tags the item view with its position.
 * Focus and hover share zoomOut and zoomIn, which enlarge the view to 1.1 and show the focus
 * frame, or restore 1.0 and hide it. Clicks are forwarded to the listener given through
 * setOnCardItemClickListener.
 */
package com.selrito.androidtv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.CardInfo;

import java.util.ArrayList;

public class CardItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list whose size is the item count; element 0 is never read, because position 0
     * always shows the fixed exchange tile.
     */
    private ArrayList<CardInfo> cardList;
    private LayoutInflater mInflater;
    private Context context;
    private OnCardItemClickListener onCardItemClickListener;
    
    public CardItemAdapter(Context context, ArrayList<CardInfo> cardList) {
        mInflater = LayoutInflater.from(context);
        this.cardList = cardList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // viewType comes from getItemViewType, so 0 here means position 0.
        if(viewType == 0){
            view = mInflater.inflate(R.layout.my_card_detail_exchange, parent, false);
        }else{
            view = mInflater.inflate(R.layout.my_card_detail, parent, false);
        }
        final CardViewHolder cardHolder = new CardViewHolder(view);

        cardHolder.mContentImageView = (ImageView) view.findViewById(R.id.card_item_image_view);
        cardHolder.mFocusImage = (ImageView) view.findViewById(R.id.image_view_focus);
        // The exchange layout is not searched for valid_time, so validTime stays null for type 0
        // and onBindViewHolder never touches it in that case.
        if(viewType != 0){
            cardHolder.validTime = (TextView) view.findViewById(R.id.valid_time);
        }
        // Focus follows remote-control navigation, while the hover listener below follows a
        // pointer; both drive the same scale change.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changeFocus(v, cardHolder, hasFocus);
            }

        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setOnCardItemClickListener to have been called before the first
                // click. The item view is passed so the receiver can read its card_index tag.
                onCardItemClickListener.onItemClicked(view);
            }
        });
        view.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                
                switch(event.getAction()){
                case MotionEvent.ACTION_HOVER_ENTER:
                    zoomOut(v,cardHolder);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    zoomIn(v, cardHolder);
                    break;
                    }
                // Returning false leaves the hover event unconsumed, so any other hover handling
                // on the view still runs.
                return false;
            }
        });

        return cardHolder;
    }
    
    public void setOnCardItemClickListener(OnCardItemClickListener onCardItemClickListener){
        this.onCardItemClickListener = onCardItemClickListener;
    }
    
    private void changeFocus(View view, CardViewHolder cardHolder,boolean isFocused){
        if (isFocused) {
            // bringToFront moves the view to the end of its siblings so its 1.1x scale draws over
            // its neighbours; the root requestLayout and invalidate make the new order take
            // effect.
            view.bringToFront();
            view.getRootView().requestLayout();
            view.getRootView().invalidate();
            zoomOut(view,cardHolder);
        } else {
            zoomIn(view,cardHolder);
        }
    }
    
    /**
     * Enlarges the view by 10% around its pivot and shows the focus overlay; zoomIn undoes both.
     */
    private void zoomOut(View view,CardViewHolder holder){
        holder.mFocusImage.setVisibility(View.VISIBLE);
        view.setScaleX((float) 1.1);
        view.setScaleY((float) 1.1);
    }
    
    private void zoomIn(View view,CardViewHolder holder){
        holder.mFocusImage.setVisibility(View.INVISIBLE);
        view.setScaleX((float) 1.0);
        view.setScaleY((float) 1.0);
    }
    
    /**
     * Only swaps the reference; getItemCount and onBindViewHolder read the new list on their next
     * call.
     */
    public void setCardList(ArrayList<CardInfo> cardList) {
        this.cardList = cardList;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mContentImageView;
        ImageView mFocusImage;
        TextView validTime;// only used for view that is not exchange window

        public CardViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setFocusable(true);
        if(holder.getItemViewType() == 0){
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.card_list_item_icon_recharge, ((CardViewHolder) holder).mContentImageView);
        }else{
            CardViewHolder cardHolder = (CardViewHolder) holder;
            // The card image URL is loaded with the shared rounded loading options from
            // AppContext.
            ImageLoader.getInstance().displayImage(cardList.get(position).getImage(), cardHolder.mContentImageView, AppContext.roundedLoadingOption);
            cardHolder.validTime.setText(cardList.get(position).getTimeFinish());
            // Used is checked before over-time, so a card that is both shows the used label; both
            // cases gray the picture, e.g. a used card shows a white used label over a gray image.
            if(cardList.get(position).isUsed()){
                cardHolder.validTime.setTextColor(Color.WHITE);
                cardHolder.validTime.setText(context.getResources().getString(R.string.person_card_detail_used));
                cardHolder.mContentImageView.setColorFilter(new ColorMatrixColorFilter(Constant.IMG_FILTER_GRAY));
            }else if(cardList.get(position).isOverTime()){
                cardHolder.validTime.setTextColor(Color.RED);
                cardHolder.validTime.setText(context.getResources().getString(R.string.person_card_detail_over_time));
                cardHolder.mContentImageView.setColorFilter(new ColorMatrixColorFilter(Constant.IMG_FILTER_GRAY));
            }else{
                // Holders are recycled, so the normal branch resets the text color and clears any
                // gray filter left by an earlier used or expired card.
                cardHolder.validTime.setTextColor(Color.WHITE);
                cardHolder.mContentImageView.setColorFilter(null);
                cardHolder.validTime.setText(cardList.get(position).getTimeFinish());
            }
        }
        // set item tag
        holder.itemView.setTag(R.id.card_index, position);
    }
    
    @Override
    public int getItemViewType(int position) {
        // Only the first position gets type 0; e.g. a list of 4 yields types 0, 1, 1, 1.
        if(position == 0){
            return 0;
        }else{
            return 1;
        }
    }
    /**
     * A plain class with an empty default method, so callers override onItemClicked only when they
     * need it.
     */
    public static class OnCardItemClickListener{        
        public void onItemClicked(View view) {
        }
    }
    
}
