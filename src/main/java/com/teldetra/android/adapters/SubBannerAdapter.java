/*
 * Supplies a row of sub-banners, each sized to 80% of the screen width and loaded as a cropped
 * bitmap through Glide. Tapping a banner parses its URL into a parameter map with UrlParser and
 * opens ProductListActivity with it. The class is package-private, so only code in this package
 * can create it.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.activities.ProductListActivity;
import com.teldetra.android.models.Subbanner;
import com.teldetra.android.utility.UrlParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

class SubBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private WeakReference<Activity> activityRef;
    private ArrayList<Subbanner> banners;

    SubBannerAdapter(Activity activity, ArrayList<Subbanner> banners) {
        activityRef = new WeakReference<>(activity);
        this.banners = banners;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_banner_image, parent, false);
        return new SubBannerViewHolder(bannerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Subbanner banner = banners.get(holder.getAdapterPosition());

        //Set layout params
        int width = (int) (((WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * .8f);
        // The width is 80% of the default display's width in pixels, so 1080 gives 864; height
        // wraps the image, and the params are replaced on every bind.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT));

        final SubBannerViewHolder bannerHolder = (SubBannerViewHolder) holder;
        Glide.with(activityRef.get())
                .load(banner.getImage().getUrl().split("\\?")[0])
                .asBitmap()
                .centerCrop()
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(bannerHolder.bannerImage));
        bannerHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner's URL is parsed at tap time, not at bind time.
                HashMap<String, Object> params = UrlParser.parseUrl(banner.getUrl());
                Intent intent = new Intent(activityRef.get(), ProductListActivity.class);
                intent.putExtra("params", params);
                activityRef.get().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    static class SubBannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView bannerImage;

        public SubBannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.sub_banner_image_view);
        }
    }
}
