/*
 * Lays out collection banners as cards that each take 80 percent of the screen width. Each card
 * loads the collection image with Glide. When tapped, a card turns the collection's slug into a
 * collections path, parses it into parameters and opens the product list with those parameters and
 * the collection name as title. The class is package-private, so only code in this package can
 * create it.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.activities.ProductListActivity;
import com.teldetra.android.models.Collection;
import com.teldetra.android.utility.UrlParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

class CollectionBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private WeakReference<Activity> activity;
    private ArrayList<Collection> collections;

    CollectionBannerAdapter(Activity activity, ArrayList<Collection> collections) {
        super();

        this.activity = new WeakReference<>(activity);
        this.collections = collections;
    }

    static class CollectionBannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView bannerImage;

        public CollectionBannerViewHolder(View v) {
            super(v);
            bannerImage = (ImageView) v.findViewById(R.id.sub_banner_image_view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder vh;

        //Collection banner item
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.category_collection_image, parent, false);
        vh = new CollectionBannerViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Collection collection = collections.get(holder.getAdapterPosition());
        Display display = ((WindowManager) activity.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Width is in pixels; on a 1080 pixel screen each card is set to (int)(1080 * 0.80) = 864
        // pixels wide, with the height wrapping its content.
        int width = display.getWidth();

        // Layout params are replaced on every bind, so a recycled view takes the width measured
        // now.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams((int) (width * .80f), RecyclerView.LayoutParams.WRAP_CONTENT));

        CollectionBannerViewHolder bannerHolder = (CollectionBannerViewHolder) holder;

        // The URL is cut at the first '?' before loading, the same way as for other collection
        // images.
        Glide.with(activity.get())
                .load(collection.getImage().getUrl().split("\\?")[0])
                .asBitmap()
                .centerCrop()
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(bannerHolder.bannerImage));

        bannerHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slug builds a path such as /collections/summer, which UrlParser turns into
                // the parameter map that the product list receives.
                HashMap<String, Object> params = UrlParser.parseUrl("/collections/" + collection.getSlug());

                Intent intent = new Intent(activity.get(), ProductListActivity.class);
                intent.putExtra("params", params);
                // The collection name goes along as the title extra, next to the parameters.
                intent.putExtra("title", collection.getName());
                activity.get().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }
}
