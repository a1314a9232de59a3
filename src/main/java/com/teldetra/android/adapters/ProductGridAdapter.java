/*
 * Binds a growing list of products into grid cells showing an image, name, prices and a heart for
 * the wishlist. The hosting Activity is held through a WeakReference, and each view holder keeps
 * its own reference for Glide, while taps on the image open ProductDetailActivity with the tapped
 * product. Heart state is read from the Wishlist at bind time; a tap reports the product id to
 * FavoriteListener, then swaps the icon and plays a short scale animation. addProducts and
 * setWishlist only change state, so callers must notify the adapter for the grid to redraw.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.activities.ProductDetailActivity;
import com.teldetra.android.custom.ImageViewRect;
import com.teldetra.android.custom.TextViewPrice;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Product;
import com.teldetra.android.models.Wishlist;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Product> products;
    /**
     * The weak reference keeps the adapter from holding the Activity alive; get() is dereferenced
     * directly throughout, so every use assumes the Activity still exists.
     */
    private WeakReference<Activity> activityRef;
    private Wishlist wishlist;
    private FavoriteListener favoriteListener;
    /**
     * Tension 1 makes each animation run slightly past its target before settling; the one
     * instance is shared by all heart animations.
     */
    private final OvershootInterpolator interpolator = new OvershootInterpolator(1);

    public ProductGridAdapter(Activity activity, ArrayList<Product> products, Wishlist wishlist, FavoriteListener favoriteListener) {
        this.activityRef = new WeakReference<>(activity);
        this.products = products;
        this.wishlist = wishlist;
        this.favoriteListener = favoriteListener;
    }

    public void addProducts(ArrayList<Product> products) {
        // Appends to the list given to the constructor, so the caller's list grows as well.
        this.products.addAll(products);
    }

    public void setWishlist(Wishlist wishlist) {
        this.wishlist = wishlist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_product, parent, false);
        // The holder gets the Activity as it is at creation time and wraps it in its own weak
        // reference.
        return new ProductViewHolder(view, activityRef.get());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProductViewHolder viewHolder = (ProductViewHolder) holder;
        final Product product = products.get(position);
        viewHolder.bind(product);
        // List.contains matches through Product's equals, so membership depends on how Product
        // defines equality.
        if (wishlist.getProducts().contains(product)) {
            viewHolder.likeImage.setImageResource(R.drawable.ic_favorited);
        } else {
            viewHolder.likeImage.setImageResource(R.drawable.ic_favorite);
        }
        viewHolder.likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first; the icon branch then checks this adapter's wishlist, so
                // whether the listener updates that same Wishlist object before returning decides
                // which branch runs.
                favoriteListener.onFavoriteToggled(product.getId());
                if (wishlist.getProducts().contains(product)) {
                    viewHolder.likeImage.setImageResource(R.drawable.ic_favorite);
                    // Each axis is animated separately to 1.2 over 300 ms with the overshoot
                    // interpolator; withLayer draws the view on a hardware layer while it
                    // animates.
                    ViewCompat.animate(viewHolder.likeImage)
                            .scaleX(1.2f).withLayer().setDuration(300L).setInterpolator(interpolator).start();
                    ViewCompat.animate(viewHolder.likeImage)
                            .scaleY(1.2f).withLayer().setDuration(300L).setInterpolator(interpolator).start();
                } else {
                    viewHolder.likeImage.setImageResource(R.drawable.ic_favorited);
                    ViewCompat.animate(viewHolder.likeImage)
                            .scaleX(1.2f).withLayer().setDuration(300L).setInterpolator(interpolator).start();
                    ViewCompat.animate(viewHolder.likeImage)
                            .scaleY(1.2f).withLayer().setDuration(300L).setInterpolator(interpolator).start();
                }
            }
        });
        // putExtra picks an overload by Product's static type, so Product must be Parcelable or
        // Serializable for this to compile.
        viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityRef.get(), ProductDetailActivity.class);
                intent.putExtra("product", product);
                activityRef.get().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public interface FavoriteListener {
        void onFavoriteToggled(String productId);
    }

    /**
     * Being static, a holder keeps no reference to the adapter, only its views and its own weak
     * Activity reference.
     */
    private static class ProductViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout gridItem;
        private ImageViewRect productImage;
        private LinearLayout likeContainer;
        private ImageView likeImage;
        private TextViewPrimary tagText;
        private LinearLayout infoContainer;
        private TextViewPrimary nameText;
        private TextViewPrimary brandText;
        private TextViewPrice originalPriceText;
        private TextViewPrice discountText;
        private TextViewPrice discountedPriceText;
        private WeakReference<Activity> activityRef;

        public ProductViewHolder(View view, Activity activity) {
            super(view);
            gridItem = (LinearLayout) view.findViewById(R.id.product_grid_item);
            productImage = (ImageViewRect) view.findViewById(R.id.product_image);
            likeContainer = (LinearLayout) view.findViewById(R.id.like_container);
            likeImage = (ImageView) view.findViewById(R.id.like_image);
            tagText = (TextViewPrimary) view.findViewById(R.id.product_tag_text_view);
            infoContainer = (LinearLayout) view.findViewById(R.id.product_grid_info_container);
            nameText = (TextViewPrimary) view.findViewById(R.id.product_name_text_view);
            brandText = (TextViewPrimary) view.findViewById(R.id.product_brand_text_view);
            originalPriceText = (TextViewPrice) view.findViewById(R.id.product_original_price_text_view);
            discountText = (TextViewPrice) view.findViewById(R.id.product_discount_value_text_view);
            discountedPriceText = (TextViewPrice) view.findViewById(R.id.product_discounted_price_text_view);
            this.activityRef = new WeakReference<>(activity);
        }

        public void bind(Product product) {
            // The first image's URL is cut at the first '?', so "a.jpg?w=300" loads "a.jpg"; a
            // product without images passes null, which loads nothing into the view.
            Glide.with(activityRef.get())
                    .load(product.getImages().isEmpty() ? null : product.getImages().get(0).getFull().split("\\?")[0])
                    .thumbnail(.1f)
                    .fitCenter()
                    .into(productImage);
            nameText.setText(product.getName());
            // %d needs an integral price; 1299 gives "Rs. 1299", with digits shaped by the default
            // locale.
            originalPriceText.setText(String.format(Locale.getDefault(), "Rs. %d", product.getOriginal_price()));
            // A discount value of 20 reads "(20% off)".
            discountText.setText("(" + product.getDiscount_value() + "% off)");
            discountedPriceText.setText(String.format(Locale.getDefault(), "Rs. %d", product.getDiscounted_price()));
        }

    }
}
