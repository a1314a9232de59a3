/*
 * Supplies a ViewPager with one page per ProductImage, each loading the full image through Glide.
 * Tapping a page opens FullScreenPagerActivity with the whole image list and the tapped index.
 * instantiateItem adds the page view to the container and returns that view as the page's key;
 * destroyItem removes it again, and isViewFromObject matches pages to keys by identity.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.activities.FullScreenPagerActivity;
import com.teldetra.android.custom.ImageViewRect;
import com.teldetra.android.models.ProductImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProductImagePagerAdapter extends PagerAdapter {
    private ArrayList<ProductImage> images;
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private ArrayList<ViewGroup> cachedViews;

    public ProductImagePagerAdapter(Activity activity, ArrayList<ProductImage> images) {
        inflater = LayoutInflater.from(activity);
        activityRef = new WeakReference<>(activity);
        this.images = images;
        // Sized to the image count as capacity only; the list's size starts at zero.
        cachedViews = new ArrayList<>(images.size());
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewGroup layout;
        // A stored page is reused only when the list reaches this position and holds a non-null
        // entry there; otherwise a new page is inflated and loaded.
        if(cachedViews.size() > position && cachedViews.get(position) != null) {
            layout = cachedViews.get(position);
        } else {
            // attachToRoot is false because the page is added to the container explicitly below,
            // once per call.
            layout = (ViewGroup) inflater.inflate(R.layout.item_detail_image, container, false);
            ImageViewRect imageView = (ImageViewRect) layout.findViewById(R.id.product_detail_image_view);
            ProductImage image = images.get(position);
            Glide.with(activityRef.get())
                    .load(image.getFull())
                    .thumbnail(.1f)
                    .fitCenter()
                    .crossFade()
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityRef.get(), FullScreenPagerActivity.class);
                    // The full list and the index let the full-screen pager open on the same
                    // image; the list goes in as a Serializable, so each ProductImage must
                    // serialize at runtime.
                    intent.putExtra("images", images);
                    intent.putExtra("currentIndex", position);
                    activityRef.get().startActivity(intent);
                }
            });
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it undoes that
        // call's addView.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the key returned from instantiateItem is the page view
        // itself.
        return view == object;
    }
}
