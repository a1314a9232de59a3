/*
 * Pages through a product's images at full screen, loading each image's original URL with Glide
 * into a zoomable TouchImageView, and a tap on an image closes the activity. Each page's view is
 * also the pager's key object: it is added to the container when created and removed when
 * destroyed.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.custom.TouchImageView;
import com.teldetra.android.models.ProductImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private WeakReference<Activity> activityRef;
    private ArrayList<ProductImage> images;
    private LayoutInflater inflater;
    /**
     * Indexed by page position; instantiateItem takes a stored view from here when one exists at
     * that index. The constructor's size only reserves capacity, so the list starts empty.
     */
    private ArrayList<ViewGroup> viewCache;

    public ImagePagerAdapter(Activity activity, ArrayList<ProductImage> images) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.images = images;
        this.viewCache = new ArrayList<ViewGroup>(images.size());
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so an identity check is the match.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        ViewGroup imageLayout;

        // Both checks are needed: the size check guards the index, and a slot may hold null.
        if(viewCache.size() > position && viewCache.get(position) != null) {
            imageLayout = viewCache.get(position);
        }else{
            imageLayout = (ViewGroup)inflater.inflate(R.layout.full_image, container, false);
            TouchImageView fullImageView = (TouchImageView) imageLayout.findViewById(R.id.full_image_view);
            // The launch drawable shows until Glide delivers the image; thumbnail(0.1f) first
            // shows a tenth-size version, and skipMemoryCache keeps these full images out of
            // Glide's memory cache.
            fullImageView.setImageResource(R.drawable.launch);
            ProductImage imageItem = images.get(position);
            Glide.with(activityRef.get()).load(imageItem.getOriginal())
                    .thumbnail(0.1f).centerCrop().crossFade().skipMemoryCache(true).into(fullImageView);

            fullImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the image finishes the hosting activity.
                    activityRef.get().finish();
                }
            });
        }
        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

}
