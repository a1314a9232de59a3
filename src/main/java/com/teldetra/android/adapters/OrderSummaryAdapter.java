/*
 * Shows one order's price breakdown as a single list item: a table of label and amount rows built
 * in code. Each row gets two equal-width text views, a small secondary-coloured label and a bold
 * right-aligned amount. Every amount comes from the Order given at construction.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Order;

import java.lang.ref.WeakReference;

public class OrderSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Order order;
    private WeakReference<Activity> activity;

    public OrderSummaryAdapter(Activity activity, Order order) {
        this.activity = new WeakReference<>(activity);
        this.order = order;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cart_checkout_summary, viewGroup, false);
        return new OrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OrderViewHolder holder = (OrderViewHolder) viewHolder;

        // Shared by all rows; each TableRow fills the width and wraps its height.
        TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // The rows are rebuilt on every bind, so the table is emptied first. Without this, a
        // rebind would append a second set of six rows.
        holder.infoTable.removeAllViews();
        // Each amount is the order's value after "Rs. ", so a total of 1200 shows as "Rs. 1200".
        addSummaryRow(holder.infoTable, rowLayout, "Bag Total", "Rs. " + order.getTotal());
        addSummaryRow(holder.infoTable, rowLayout, "Cod Charges", "Rs. " + order.getCod_adjustments());
        addSummaryRow(holder.infoTable, rowLayout, "Shipping Charges", "Rs. " + order.getShipping_adjustments());
        addSummaryRow(holder.infoTable, rowLayout, "Promotion Discount", "Rs. " + order.getPromotion_adjustments());
        addSummaryRow(holder.infoTable, rowLayout, "Coupon Discount", "Rs. " + order.getCoupon_adjustments());
        addSummaryRow(holder.infoTable, rowLayout, "Online Payment Discount", "Rs. " + order.getOnline_only_adjustments());
    }

    /**
     * Builds one row and appends it to the table, creating its views with the held activity as
     * context.
     */
    private void addSummaryRow(TableLayout table, TableRow.LayoutParams layout, String key, String value) {
        TableRow row = new TableRow(activity.get());
        row.setLayoutParams(layout);

        TextViewPrimary keyText = new TextViewPrimary(activity.get());
        // A width of 0 with weight 0.5 on both cells splits the row in half, whatever the text
        // lengths.
        keyText.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
        keyText.setText(key);
        keyText.setTextColor(ContextCompat.getColor(activity.get(), R.color.textSecondary));
        keyText.setTextSize(12);
        keyText.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_regular.otf"), Typeface.NORMAL);
        keyText.setPadding(0, 4, 0, 4);
        row.addView(keyText);

        TextViewPrimary valueText = new TextViewPrimary(activity.get());
        valueText.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
        valueText.setText(value);
        valueText.setGravity(Gravity.END);
        // free or negative amounts are highlighted
        if (value.equals("FREE") || value.contains("-")) {
            valueText.setTextColor(ContextCompat.getColor(activity.get(), R.color.temp_color));
        } else {
            valueText.setTextColor(ContextCompat.getColor(activity.get(), R.color.textSecondary));
        }
        valueText.setTextSize(12);
        valueText.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_bold.otf"), Typeface.BOLD);
        valueText.setPadding(0, 4, 0, 4);
        row.addView(valueText);

        table.addView(row);
    }

    /**
     * The whole summary is a single item, so onBindViewHolder ignores the position.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder{
        TableLayout infoTable;

        public OrderViewHolder(View v) {
            super(v);
            infoTable = (TableLayout) v.findViewById(R.id.infoTable);
        }
    }
}
