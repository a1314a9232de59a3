/*
 * Shows one thumbnail per cart item of an order and opens the product detail screen when a
 * thumbnail is tapped. OrderAdapter creates one of these for each order row's horizontal image
 * strip. Images load through Glide, which is tied to the held activity.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.activities.ProductDetailActivity;
import com.teldetra.android.models.Order;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CartItemImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<Order.CartItem> cartItems;
    /**
     * Weak reference to the hosting activity, read with get() both for Glide and for starting the
     * detail screen.
     */
    private WeakReference<Activity> activity;

    public CartItemImageAdapter(Activity activity, ArrayList<Order.CartItem> cartItems) {
        this.activity = new WeakReference<>(activity);
        this.cartItems = cartItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_my_order_product, viewGroup, false);
        return new CartItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final Order.CartItem cartItem = cartItems.get(viewHolder.getAdapterPosition());
        CartItemViewHolder holder = (CartItemViewHolder) viewHolder;

        // Only image 0 is used; a product without images loads nothing, which clears the image.
        Glide
                .with(activity.get())
                .load(cartItem.getVariant().getProduct().getImages().isEmpty() ? null
                        : cartItem.getVariant().getProduct().getImages().get(0).getFull())
                .fitCenter()
                .into(holder.image);

        // A new listener is set on each bind, so a recycled view opens the product of the item it
        // now shows. The product object travels in the "product" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity.get(), ProductDetailActivity.class);
                i.putExtra("product", cartItem.getVariant().getProduct());
                activity.get().startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * Holds only the image view; the item data is read again from cartItems on each bind.
     */
    public static class CartItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;

        public CartItemViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
        }
    }
}
