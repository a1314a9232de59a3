/*
 * Lists the user's orders. Each row shows the order number, a date, the grand total and a
 * horizontal strip of the order's product thumbnails drawn by a nested CartItemImageAdapter.
 * Tapping a row's status text hands that order to the MyOrdersFragment.OrderListener passed in.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.fragments.MyOrdersFragment;
import com.teldetra.android.models.Order;
import com.teldetra.android.utility.DateFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Order> orders;
    private WeakReference<Activity> activity;
    /**
     * Receives the order a row stands for when that row's status text is tapped.
     */
    private MyOrdersFragment.OrderListener listener;

    public OrderAdapter(Activity activity, ArrayList<Order> orders, MyOrdersFragment.OrderListener listener) {
        this.activity = new WeakReference<>(activity);
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_my_order, viewGroup, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final Order order = orders.get(viewHolder.getAdapterPosition());
        OrderViewHolder holder = (OrderViewHolder) viewHolder;

        holder.orderNumberText.setText(order.getOrder_number());
        // The shown date comes from updated_at, formatted by DateFormatter.
        holder.placedOnText.setText(DateFormatter.formatDate(order.getUpdated_at()));
        // The grand total is shown as returned, after a currency prefix, with no rounding or
        // formatting here.
        holder.grandTotalText.setText("\u20B9 " + order.getGrand_total());

        // A new layout manager and image adapter are set on every bind, so a recycled row's strip
        // is rebuilt from the current order's cart items.
        holder.imageRecycler.setLayoutManager(new LinearLayoutManager(activity.get(), LinearLayoutManager.HORIZONTAL, false));
        CartItemImageAdapter adapter = new CartItemImageAdapter(activity.get(), order.getCart_items());
        holder.imageRecycler.setAdapter(adapter);

        // Only the status text is clickable, and the listener gets the whole Order captured for
        // this row.
        holder.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderSelected(order);
            }
        });

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Package-private fields, looked up once from the row layout.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder{
        TextViewPrimary orderNumberText;
        TextViewPrimary placedOnText;
        TextViewPrimary grandTotalText;
        TextViewPrimary statusText;
        RecyclerView imageRecycler;

        public OrderViewHolder(View v) {
            super(v);
            orderNumberText = (TextViewPrimary) v.findViewById(R.id.order_number_text_view);
            placedOnText = (TextViewPrimary) v.findViewById(R.id.placed_on_text_view);
            grandTotalText = (TextViewPrimary) v.findViewById(R.id.grand_total_text_view);
            statusText = (TextViewPrimary) v.findViewById(R.id.status_text_view);
            imageRecycler = (RecyclerView) v.findViewById(R.id.image_recycler);
        }
    }
}
