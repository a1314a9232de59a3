/*
 * Lists the items of one order for the delivery step, one row per cart item, with the product's
 * first image, name, brand and a delivery message. The order is read again on every call, so the
 * row count and each row follow the order's current cart items list.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.custom.ImageViewRect;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Order;

import java.lang.ref.WeakReference;

public class DeliveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WeakReference<Activity> activity;
    private Order order;

    public DeliveryAdapter(Activity activity, Order order) {
        this.activity = new WeakReference<>(activity);
        this.order = order;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        //Cart item delivery holder
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_delivery_item, parent, false);
        holder = new DeliveryViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's adapter position indexes straight into the order's cart items.
        Order.CartItem cartItem = order.getCart_items().get(holder.getAdapterPosition());

        DeliveryViewHolder deliveryViewHolder = (DeliveryViewHolder) holder;

        // A product with no images loads null, which clears any picture left from a recycled row.
        Glide.with(activity.get()).load(cartItem.getVariant().getProduct().getImages().isEmpty() ? null
                : cartItem.getVariant().getProduct().getImages().get(0).getFull()).into(deliveryViewHolder.image);

        deliveryViewHolder.nameText.setText(cartItem.getVariant().getProduct().getName());
        deliveryViewHolder.brandText.setText(cartItem.getVariant().getProduct().getBrand().getName());

        // The delivery text is shown only when it matches the pincode prompt, ignoring case; any
        // other value leaves the message blank. equalsIgnoreCase is called on delivery_time, so
        // that value must not be null.
        if(cartItem.getDelivery_time().equalsIgnoreCase("Enter pincode to check delivery time.")){
            deliveryViewHolder.deliveryMessage.setText(cartItem.getDelivery_time());
        }else{
            // Clearing is needed because a recycled row may still hold the message from an earlier
            // bind.
            deliveryViewHolder.deliveryMessage.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return order.getCart_items().size();
    }

    public static class DeliveryViewHolder extends RecyclerView.ViewHolder {
        private ImageViewRect image;
        private TextViewPrimary nameText;
        private TextViewPrimary brandText;
        private TextViewPrimary deliveryMessage;

        public DeliveryViewHolder(View itemView) {
            super(itemView);
            image = (ImageViewRect) itemView.findViewById(R.id.img);
            nameText = (TextViewPrimary) itemView.findViewById(R.id.tvName);
            brandText = (TextViewPrimary) itemView.findViewById(R.id.tvBrand);
            deliveryMessage = (TextViewPrimary) itemView.findViewById(R.id.tvDeliveryMsg);
        }
    }
}
