/*
 * Shows product variants as size chips and highlights the one at selectedPosition with the theme
 * colour and white text, while every other chip gets a white background and secondary text colour.
 * setSelectedPosition only stores the index, so the caller must notify the adapter for the
 * highlight to move.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Variant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Variant> variants = new ArrayList<>();
    private WeakReference<Activity> activityRef;
    /**
     * Starts at 0, so the first size is highlighted until changed; an index outside 0 to size-1
     * highlights none.
     */
    private int selectedPosition = 0;

    public SizeAdapter(Activity activity, ArrayList<Variant> variants) {
        this.variants = variants;
        this.activityRef = new WeakReference<>(activity);
    }

    public void setSelectedPosition(int index) {
        this.selectedPosition = index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.innerlist_pdp_size, parent, false);
        return new SizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SizeViewHolder viewHolder = (SizeViewHolder) holder;
        Variant variant = variants.get(holder.getAdapterPosition());
        viewHolder.sizeText.setText(variant.getSize());
        // Both branches set background and text colour, so a recycled chip that was highlighted is
        // reset when bound to another size.
        if (holder.getAdapterPosition() == selectedPosition) {
            viewHolder.itemView.setBackgroundColor(activityRef.get().getResources().getColor(R.color.teldetra_theme));
            viewHolder.sizeText.setTextColor(Color.WHITE);
        } else {
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
            viewHolder.sizeText.setTextColor(activityRef.get().getResources().getColor(R.color.textSecondary));
        }
    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    public static class SizeViewHolder extends RecyclerView.ViewHolder {
        TextViewPrimary sizeText;

        SizeViewHolder(View itemView) {
            super(itemView);
            sizeText = (TextViewPrimary) itemView.findViewById(R.id.tvSize);
        }
    }
}
