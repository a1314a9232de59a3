/*
 * Shows related products as rows with the first image, the name and the discounted price. Rows are
 * inflated from parent's context, while Glide loads against the hosting Activity held through a
 * WeakReference.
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
import com.teldetra.android.custom.TextViewPrice;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class SimilarProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Product> products = new ArrayList<>();
    private WeakReference<Activity> activityRef;

    public SimilarProductAdapter(Activity activity, ArrayList<Product> products) {
        // The list is kept by reference, so later changes by the caller show up after the adapter
        // is notified.
        this.products = products;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View similarProduct = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_product_similar, parent, false);
        return new SimilarProductViewHolder(similarProduct);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The item is read by getAdapterPosition(), which equals position while the adapter has no
        // pending changes.
        Product product = products.get(holder.getAdapterPosition());
        SimilarProductViewHolder similarProductHolder = (SimilarProductViewHolder) holder;
        // The query string is stripped from the first image's URL before loading; a product without
        // images loads nothing, which clears the image.
        Glide.with(activityRef.get())
                .load(product.getImages().isEmpty() ? null : product.getImages().get(0).getFull().split("\\?")[0])
                .thumbnail(.1f)
                .fitCenter()
                .into(similarProductHolder.productImage);
        similarProductHolder.nameText.setText(product.getName());
        // Only the discounted price is shown; 999 gives "Rs. 999".
        similarProductHolder.priceText.setText(String.format(Locale.getDefault(), "Rs. %d", product.getDiscounted_price()));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class SimilarProductViewHolder extends RecyclerView.ViewHolder {
        private ImageViewRect productImage;
        private TextViewPrimary nameText;
        private TextViewPrice priceText;

        public SimilarProductViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageViewRect) itemView.findViewById(R.id.product_image);
            nameText = (TextViewPrimary) itemView.findViewById(R.id.product_name_text_view);
            priceText = (TextViewPrice) itemView.findViewById(R.id.product_price_text_view);
        }
    }
}
