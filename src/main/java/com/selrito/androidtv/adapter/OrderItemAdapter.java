/*
 * Binds order history entries to a RecyclerView, one layout per row. onBindViewHolder builds the
 * fee text from the parsed price, order type and item days, sets the validity text and the order
 * or renew label, and then lets a sign_status of "1" override the fee as a monthly price and,
 * while the order is still valid, hide the menu. Taps on the image area and on the menu area both
 * go to the listener from setOnItemContainerListener, with the row's item view and a flag telling
 * which area was hit. Each row view carries the item ID under R.id.item_id, and its menu area
 * carries 0 or -1 under the same key.
 */
package com.selrito.androidtv.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.selrito.androidtv.entity.OrderItemData;
import com.selrito.androidtv.widget.MyZoneRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {
    private ArrayList<OrderItemData> orderList;
    private LayoutInflater mInflater;
    /**
     * Must be set before either container is clicked, since both click handlers call it without a
     * null check.
     */
    private MyZoneRecyclerView.onZoneRecyclerItemContainerClickListener m_onItemContainerListener = null;

    public OrderItemAdapter(Context context, ArrayList<OrderItemData> orderList) {
        mInflater = LayoutInflater.from(context);
        this.orderList = orderList;
    }
    
    public void setOnItemContainerListener(MyZoneRecyclerView.onZoneRecyclerItemContainerClickListener listener) {
        this.m_onItemContainerListener = listener;
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView contentImageView;
        TextView orderDate;
        TextView stantardFee;
        TextView validPeriod;
        TextView fromMobile;
        TextView orderMenu;
        RelativeLayout imageContainer;
        RelativeLayout menuContainer;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OrderItemData data = orderList.get(position);
        ImageLoader.getInstance().displayImage(data.getImage(), holder.contentImageView, AppContext.roundedLoadingOption);
        holder.orderDate.setText(orderList.get(position).getTimeAdded());
        // The pattern ".00" prints no integer digit for values below 1, so 0.5 becomes ".50" and
        // the check below prefixes "0" to give "0.50"; 12.5 gives "12.50" unchanged.
        DecimalFormat df = new DecimalFormat(".00");
        // getPrice must hold a number string, otherwise parseFloat throws; the parsed value is
        // reused for the monthly text further down.
        Float price = Float.parseFloat(data.getPrice());
        if(price > 0){
            // Order type 101 with a positive price shows the points-exchange label instead of an
            // amount.
            if(data.getOrderType() == 101){
                holder.stantardFee.setText("积分兑换");
            }else{
                String pricestr = df.format(price);
                if(pricestr.indexOf(".")==0){
                    pricestr="0"+pricestr;
                }
                holder.stantardFee.setText("￥"+pricestr+"/"+data.getItemTime()+"天");
            }
        }else{
            // A zero or negative price shows the free label with the item's day count.
            holder.stantardFee.setText("免费"+"/"+data.getItemTime()+"天");
        }
        
        if (data.isOutofDate()) {
            holder.validPeriod.setText("失效");
            holder.validPeriod.setTextColor(Color.RED);
        } else {
            holder.validPeriod.setText("至" + data.getTimeFinish());
            holder.validPeriod.setTextColor(Color.WHITE);
        }
        // Expired rows offer ordering again, and valid rows offer renewal.
        holder.orderMenu.setText(data.isOutofDate() ? "订  购" : "续  订");
        // Channel type 2 shows the mobile-origin flag; other types hide it but keep its space in
        // the layout.
        if (orderList.get(position).getChannelType() == 2) {
            holder.fromMobile.setVisibility(View.VISIBLE);
        } else {
            holder.fromMobile.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setFocusable(true);
        holder.itemView.setTag(R.id.item_id, orderList.get(position).getItemID());
        
        // Listeners are reattached on every bind so the captured holder matches the current row;
        // true marks the menu area and false the image area.
        holder.menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_onItemContainerListener.onContainerClicked(holder.itemView, true);
            }
        });
        
        holder.imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_onItemContainerListener.onContainerClicked(holder.itemView, false);
            }   
        });
        // Visibility and the menu tag are reset before the sign_status check, because a recycled
        // holder may still carry GONE and -1 from a monthly row.
        holder.orderMenu.setVisibility(View.VISIBLE);
        holder.menuContainer.setTag(R.id.item_id, 0);
        // This path has no positive-price check, so a price of 0 formats as ".00", becomes "0.00"
        // and is shown per month.
        if("1".equals(data.getSign_status())){
            String pricestr = df.format(price);
            if(pricestr.indexOf(".")==0){
                pricestr="0"+pricestr;
            }
            holder.stantardFee.setText("￥"+pricestr+"/月");
            if(!data.isOutofDate()){
                holder.orderMenu.setVisibility(View.GONE);
                holder.validPeriod.setText("连续包月");
                // -1 on the menu area marks an active monthly subscription whose menu label is
                // hidden.
                holder.menuContainer.setTag(R.id.item_id, -1);
            }
        }
        
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.person_order_history_item_layout, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.contentImageView = (ImageView) view.findViewById(R.id.order_history_item_image_bottom);
        viewHolder.orderDate = (TextView) view.findViewById(R.id.order_date_text);
        viewHolder.stantardFee = (TextView) view.findViewById(R.id.order_standard_fee);
        viewHolder.validPeriod = (TextView) view.findViewById(R.id.order_valid_period);
        viewHolder.orderMenu = (TextView) view.findViewById(R.id.item_inner_menu);
        viewHolder.fromMobile = (TextView) view.findViewById(R.id.flag_order_from_mobile);
        viewHolder.imageContainer = (RelativeLayout) view.findViewById(R.id.image_container);
        viewHolder.menuContainer = (RelativeLayout) view.findViewById(R.id.menu_container);
        return viewHolder;
    }

    /**
     * Swaps the reference only; later getItemCount and bind calls read the new list.
     */
    public void setOrderList(ArrayList<OrderItemData> orderList) {
        this.orderList = orderList;
    }
}
