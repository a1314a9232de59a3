/*
 * Supplies the pages of a swipeable banner carousel, one page per Banner in the list given to the
 * constructor. Each page is inflated from the banner layout and given a gray background while
 * Glide loads the banner image into it. A tap on the image parses the banner's link into
 * parameters and opens the product list with them. ViewPager calls instantiateItem and destroyItem
 * as pages come into and leave range, and isViewFromObject matches pages by identity because the
 * page view itself is returned as the key.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.activities.ProductListActivity;
import com.teldetra.android.models.Banner;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.UrlParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Held weakly so the adapter does not keep a finished activity alive; Glide and the click
     * handler reach the activity through get().
     */
    private WeakReference<Activity> activity;
    private ArrayList<Banner> banners;
    private ArrayList<ViewGroup> cachedViews;
    private LayoutInflater inflater;

    public BannerPagerAdapter(Activity activity, ArrayList<Banner> banners) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = new WeakReference<>(activity);
        this.banners = banners;
        cachedViews = new ArrayList<ViewGroup>(banners.size());
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup layout;

        if ((cachedViews.size() > position) && (cachedViews.get(position) != null)) {
            layout = cachedViews.get(position);
        } else {
            layout = (ViewGroup) this.inflater.inflate(R.layout.banner_image, container, false);
            // Gray shows behind the image view until Glide has delivered the bitmap.
            layout.setBackgroundColor(Color.GRAY);
            final ImageView imageView = (ImageView) layout.findViewById(R.id.banner_image_view);
            final Banner banner = banners.get(position);
            // Everything from the first '?' on is cut off, so a URL like a.jpg?w=200 is logged and
            // loaded as a.jpg; a URL without '?' is used whole.
            Logger.log("Banner image is " + banner.getImage().getUrl().split("\\?")[0]);
            Glide.with(activity.get())
                    .load(banner.getImage().getUrl().split("\\?")[0])
                    .asBitmap()
                    .centerCrop()
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //redirect to product list activity
                    HashMap<String, Object> params = UrlParser.parseUrl(banner.getUrl());
                    // The parsed map is stored under the key "params", and the receiving screen
                    // has to use the same key to find it.
                    Intent intent = new Intent(activity.get(), ProductListActivity.class);
                    intent.putExtra("params", params);

                    activity.get().startActivity(intent);
                }
            });
        }
        // The page is added to the container here and removed again in destroyItem, so each
        // instantiate is paired with one removal.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //Remove the page view from container
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
