/*
 * Shows wishlist products in a grid, one card per product, with its image, name and prices. Each
 * card has controls to remove the product, open its details or move it to the bag. The product
 * list and the listener are static; the constructor sets them and the nested view holder reads
 * them without a reference to the adapter. Removing changes the shared list in place and then
 * hands the product id and position to the listener, while moving to the bag only reports the
 * first variant's id; any change to the bag is left to the listener.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.activities.ProductDetailActivity;
import com.teldetra.android.custom.ImageViewRect;
import com.teldetra.android.custom.TextViewPrice;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class WishlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WeakReference<Activity> activity;

    /**
     * These are static, so every instance and every view holder shares the list and listener from
     * the most recent constructor call. The listener is held weakly, so a closed screen that
     * passed itself is not kept.
     */
    private static ArrayList<Product> products;
    private static WeakReference<WishlistListener> listener;

    /**
     * Callbacks to the owning screen: onRemoveItem gets the removed product's id and the holder's
     * position, and onMoveToBag gets the id of the first variant as a string.
     */
    public interface WishlistListener {
        void onRemoveItem(String productId, Integer productIndex);

        void onMoveToBag(String variantId);
    }

    public WishlistAdapter(Activity activity, ArrayList<Product> products, WishlistListener listener) {
        this.activity = new WeakReference<>(activity);
        WishlistAdapter.products = products;
        WishlistAdapter.listener = new WeakReference<>(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.wishlist_grid_product, parent, false);
        // The activity is passed down so each holder can load images and start the detail screen
        // through its own weak reference.
        return new WishlistViewHolder(view, activity.get());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's adapter position indexes the static product list.
        Product product = products.get(holder.getAdapterPosition());
        ((WishlistViewHolder)holder).bind(product);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Static nested class, so it can reach the adapter's static products and listener but no
     * instance fields, and it keeps its own weak activity reference for that reason.
     */
    private static class WishlistViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageViewRect productImage;
        private LinearLayout closeContainer;
        private ImageView closeImage;
        private TextViewPrimary tagTextView;
        private LinearLayout infoContainer;
        private TextViewPrimary nameTextView;
        private TextViewPrimary brandTextView;
        private TextViewPrice originalPriceTextView;
        private TextViewPrice discountValueTextView;
        private TextViewPrice discountedPriceTextView;
        private TextViewPrimary moveToBagTextView;

        private WeakReference<Activity> activity;

        public WishlistViewHolder(View v, Activity activity) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.product_grid_item);
            productImage = (ImageViewRect) v.findViewById(R.id.product_image);
            closeContainer = (LinearLayout) v.findViewById(R.id.close_container);
            closeImage = (ImageView) v.findViewById(R.id.close_image);
            tagTextView = (TextViewPrimary) v.findViewById(R.id.product_tag_text_view);
            infoContainer = (LinearLayout) v.findViewById(R.id.product_grid_info_container);
            nameTextView = (TextViewPrimary) v.findViewById(R.id.product_name_text_view);
            brandTextView = (TextViewPrimary) v.findViewById(R.id.product_brand_text_view);
            originalPriceTextView = (TextViewPrice) v.findViewById(R.id.product_original_price_text_view);
            discountValueTextView = (TextViewPrice) v.findViewById(R.id.product_discount_value_text_view);
            discountedPriceTextView = (TextViewPrice) v.findViewById(R.id.product_discounted_price_text_view);
            moveToBagTextView = (TextViewPrimary) v.findViewById(R.id.move_to_bag_text_view);

            this.activity = new WeakReference<>(activity);
        }

        /**
         * A product without images loads nothing, which clears the image. Move to bag needs at
         * least one variant; an empty list throws.
         */
        public void bind(final Product product) {

            // The URL is cut at the first '?'. thumbnail(0.1f) shows a tenth-size version first,
            // and fitCenter scales the whole image inside the view without cropping.
            Glide.with(activity.get())
                    .load(product.getImages().isEmpty() ? null : product.getImages().get(0).getFull().split("\\?")[0])
                    .thumbnail(0.1f)
                    .fitCenter()
                    .into(productImage);
            nameTextView.setText(product.getName());
            // The prices need integer values for %d; a product priced 1499 shows as Rs. 1499.
            originalPriceTextView.setText(String.format(Locale.getDefault(), "Rs. %d", product.getOriginal_price()));

            // Built by concatenation rather than format, so a discount value of 30 reads (30% off)
            // and no locale digits apply.
            discountValueTextView.setText("(" + product.getDiscount_value() + "% off)");
            discountedPriceTextView.setText(String.format(Locale.getDefault(), "Rs. %d", product.getDiscounted_price()));

            closeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The product is taken out of the shared list first, and getAdapterPosition is
                    // then read again for the callback. The adapter is not notified here, so the
                    // view update happens through the listener.
                    products.remove(getAdapterPosition());
                    listener.get().onRemoveItem(product.getId(), getAdapterPosition());
                }
            });

            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity.get(), ProductDetailActivity.class);

                    // putExtra accepts a Product only because Product is Serializable or
                    // Parcelable; the detail screen receives it under the key "product".
                    intent.putExtra("product", product);
                    activity.get().startActivity(intent);
                }
            });

            moveToBagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first variant is sent, so a product with several sizes always moves
                    // its first one.
                    listener.get().onMoveToBag(product.getVariants().get(0).getId().toString());
                }
            });
        }
    }

}
