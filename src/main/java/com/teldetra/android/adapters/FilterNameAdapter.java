/*
 * Shows one tappable row per filter, with the selected row drawn in gold with white text and the
 * others in white with primary text color. A tap stores the row's position as selected and passes
 * that position and the filter's name to a FilterChangeListener. Nothing in this class rebinds the
 * rows, so the highlight moves only when the list is bound again.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldetra.android.R;
import com.teldetra.android.constants.ProductLabels;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.callbacks.FilterChangeListener;
import com.teldetra.android.models.Filter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FilterNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private WeakReference<Activity> activityRef;
    private ArrayList<Filter> filters;
    /**
     * Adapter position of the highlighted row; it starts at 0, so the first filter is highlighted
     * until a tap.
     */
    private Integer selectedPosition;
    private FilterChangeListener listener;

    public FilterNameAdapter(Activity activity, ArrayList<Filter> filters, FilterChangeListener listener) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.filters = filters;
        this.listener = listener;
        this.selectedPosition = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_filter_name, parent, false);
        return new NameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NameViewHolder nameHolder = (NameViewHolder) holder;
        // getAdapterPosition is read again inside each click handler, so a tap reports the row's
        // current position, while the filter itself is the one captured at bind time.
        final Filter filter = filters.get(nameHolder.getAdapterPosition());

        // The label shown is the ProductLabels entry for the filter's name, not the raw name.
        nameHolder.nameView.setText(ProductLabels.labels.get(filter.getName()));

        // The Integer selectedPosition is unboxed for this comparison.
        if(nameHolder.getAdapterPosition() == selectedPosition){
            // The activity is held only weakly, so activityRef.get() is read each time a color is
            // resolved.
            nameHolder.itemView.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.gold));
            nameHolder.nameView.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.white));
        }else{
            nameHolder.itemView.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.white));
            nameHolder.nameView.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.textPrimary));
        }

        // The row and its label get the same handler, so a tap on either selects the filter.
        nameHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = nameHolder.getAdapterPosition();
                listener.onFilterChanged(nameHolder.getAdapterPosition(), filter.getName());
            }
        });

        nameHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = nameHolder.getAdapterPosition();
                listener.onFilterChanged(nameHolder.getAdapterPosition(), filter.getName());
            }
        });

    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Holds the name and count text views of one list_filter_name row.
     */
    public static class NameViewHolder extends RecyclerView.ViewHolder{

        private TextViewPrimary nameView;
        private TextViewPrimary countView;
        public NameViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextViewPrimary) itemView.findViewById(R.id.filter_name_text_view);
            this.countView = (TextViewPrimary) itemView.findViewById(R.id.filter_count_text_view);
        }
    }
}
