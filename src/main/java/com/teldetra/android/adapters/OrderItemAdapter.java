/*
 * Lists the items of one order, each with an image, name, brand, price, status and an optional
 * tracking link. Every check below writes its view in both branches, so a recycled row carries
 * nothing over from an earlier item. Tapping the link opens the item's tracking URL in whatever
 * app handles ACTION_VIEW for it.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Order;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<Order.CartItem> cartItems;
    private WeakReference<Activity> activity;

    public OrderItemAdapter(Activity activity, ArrayList<Order.CartItem> cartItems) {
        this.activity = new WeakReference<>(activity);
        this.cartItems = cartItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_order_details_item, viewGroup, false);
        return new OrderItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final Order.CartItem cartItem = cartItems.get(viewHolder.getAdapterPosition());
        OrderItemViewHolder holder = (OrderItemViewHolder) viewHolder;

        // Only image 0 is shown; a product without images loads nothing, which clears the image.
        Glide
                .with(activity.get())
                .load(cartItem.getVariant().getProduct().getImages().isEmpty() ? null
                        : cartItem.getVariant().getProduct().getImages().get(0).getFull())
                .fitCenter()
                .into(holder.productImage);
        // The seller line shows the product's brand name.
        holder.productName.setText(cartItem.getVariant().getProduct().getName());
        holder.productSeller.setText(cartItem.getVariant().getProduct().getBrand().getName());
        // The item's own price is preferred. When it is null, the product's discounted price is
        // shown instead.
        if (cartItem.getPrice() != null) {
            holder.productPrice.setText("\u20B9 " + cartItem.getPrice().toString());
        } else {
            holder.productPrice.setText("\u20B9 " + cartItem.getVariant().getProduct().getDiscounted_price().toString());
        }

        // A missing status may arrive as null or as the literal text "null", and both show the
        // default "Order Received".
        if (cartItem.getStatus() != null && !"null".equals(cartItem.getStatus())) {
            holder.productStatus.setText("Status : " + cartItem.getStatus());
        } else {
            holder.productStatus.setText("Status : Order Received");
        }

        // The link is shown only for a non-null, non-empty URL; an empty string hides it just as
        // null does.
        if (cartItem.getTracking_url() != null && !cartItem.getTracking_url().isEmpty()) {
            holder.productTrack.setVisibility(View.VISIBLE);
            holder.productTrack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent trackingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cartItem.getTracking_url()));
                    activity.get().startActivity(trackingIntent);
                }
            });
        } else {
            // INVISIBLE keeps the link's space in the row, and an invisible view takes no clicks,
            // so a listener left from an earlier item has no effect.
            holder.productTrack.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    public static class OrderItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView productImage;
        public TextViewPrimary productName, productSeller, productInfo, productStatus, productPrice, productTrack;

        public OrderItemViewHolder(View v) {
            super(v);

            productImage = (ImageView) v.findViewById(R.id.product_image_view);
            productName = (TextViewPrimary) v.findViewById(R.id.product_name_text_view);
            productSeller = (TextViewPrimary) v.findViewById(R.id.product_seller_text_view);
            productInfo = (TextViewPrimary) v.findViewById(R.id.product_info_text_view);
            productStatus = (TextViewPrimary) v.findViewById(R.id.product_status_text_view);
            productPrice = (TextViewPrimary) v.findViewById(R.id.product_price_text_view);
            productTrack = (TextViewPrimary) v.findViewById(R.id.product_track_text_view);
        }
    }
}
