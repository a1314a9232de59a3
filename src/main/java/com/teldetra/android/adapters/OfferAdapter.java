/*
 * Binds a list of offers to cards that show a cropped image, a bold name, a date and a multi-line
 * description. Each bind reads the offer at the holder's position and fills every view, so a
 * recycled card shows only the new offer's data.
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
import com.teldetra.android.models.Offer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<Offer> offers;
    private WeakReference<Activity> activity;

    /**
     * Keeps the caller's list and reads it at bind time, so getItemCount follows that list's
     * current size.
     */
    public OfferAdapter(Activity activity, ArrayList<Offer> offers) {
        this.activity = new WeakReference<>(activity);
        this.offers = offers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_offer_item, viewGroup, false);
        return new OfferViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final Offer offer = offers.get(viewHolder.getAdapterPosition());
        OfferViewHolder holder = (OfferViewHolder) viewHolder;

        // image URL is loaded without its query string
        Glide
                .with(activity.get())
                .load(offer.getImage().getUrl().split("\\?")[0])
                .asBitmap().centerCrop()
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.offerImage));

        holder.offerName.setText(offer.getName());
        // The typeface is loaded from assets again on every bind.
        holder.offerName.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_bold.otf"), Typeface.NORMAL);
        holder.offerDate.setText(offer.getDate());
        // description parts are separated by "--", shown one per line
        String[] parts = offer.getDescription().split("--");
        // Each part is followed by a newline, and the final newline is then cut off. For example,
        // "Flat 10% off--Min order 500" becomes "Flat 10% off\nMin order 500" with no trailing
        // break.
        String description = "";
        for (String part : parts) {
            description += part + "\n";
        }
        // Removes the one newline added after the last part.
        description = description.substring(0, description.length() - 1);
        holder.offerDescription.setText(description);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * One holder per card; the three text views are TextViewPrimary.
     */
    public static class OfferViewHolder extends RecyclerView.ViewHolder{
        private ImageView offerImage;
        private TextViewPrimary offerName, offerDate, offerDescription;

        public OfferViewHolder(View v) {
            super(v);
            offerImage = (ImageView) v.findViewById(R.id.offer_image_view);
            offerName = (TextViewPrimary) v.findViewById(R.id.offer_name_text_view);
            offerDate = (TextViewPrimary) v.findViewById(R.id.offer_date_text_view);
            offerDescription = (TextViewPrimary) v.findViewById(R.id.offer_description_text_view);
        }
    }
}
