/*
 * Shows a list of collections, one row per entry of the list given to the constructor, each with
 * the collection's image and its name in the bold asset font. Rows get no click handling here.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Collection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WeakReference<Activity> activity;
    private ArrayList<Collection> collections;

    public CollectionAdapter(Activity activity, ArrayList<Collection> collections) {
        this.activity = new WeakReference<>(activity);
        this.collections = collections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_collection_item, parent, false);
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's adapter position picks the collection, so the list must not change without
        // a notify call, or the index can fall outside it.
        Collection collection = collections.get(holder.getAdapterPosition());

        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;

        // The query string is cut at the first '?', so img.png?x=1 loads img.png; asBitmap with
        // centerCrop fills the view and trims whatever overflows.
        Glide.with(activity.get())
                .load(collection.getImage().getUrl().split("\\?")[0])
                .asBitmap()
                .centerCrop()
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(collectionViewHolder.image));

        collectionViewHolder.titleText.setText(collection.getName());
        // The bold face is read from an asset file again on each bind and is applied with the
        // NORMAL style flag.
        collectionViewHolder.titleText.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_bold.otf"), Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextViewPrimary titleText;

        public CollectionViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.collection_image_view);
            titleText = (TextViewPrimary) v.findViewById(R.id.collection_text_view);
        }
    }
}
