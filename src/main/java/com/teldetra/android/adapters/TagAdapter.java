/*
 * Lists option values as rows with a name and a check box, and records the ticked ones by slug. A
 * tap on a row is passed to its check box, whose listener adds or removes the option's slug in
 * selectedSlugs. onBindViewHolder sets each row's check from that list, and getSelectedSlugs gives
 * the caller the list.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.OptionValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<OptionValue> options = new ArrayList<>();
    /**
     * Slugs of the ticked options, in the order they were ticked.
     */
    private ArrayList<String> selectedSlugs = new ArrayList<>();
    /**
     * A weak reference, so the adapter does not keep the activity alive.
     */
    private WeakReference<Activity> activityRef;

    public TagAdapter(Activity activity, ArrayList<OptionValue> options){
        activityRef = new WeakReference<>(activity);
        this.options = options;
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder{
        private TextViewPrimary nameView;
        private AppCompatCheckBox checkBox;
        public TagViewHolder(View itemView){
            super(itemView);
            nameView = (TextViewPrimary)itemView.findViewById(R.id.tag_text_view);
            checkBox = (AppCompatCheckBox)itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // performClick toggles the box and fires its change listener, so a row tap
                    // counts the same as a tick.
                    checkBox.performClick();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OptionValue option = options.get(holder.getAdapterPosition());
        TagViewHolder viewHolder = (TagViewHolder)holder;
        viewHolder.nameView.setText(option.getName());
        // A recycled row still has the check of the option it showed before, so the check is set
        // from the selection, with no listener that would count it as a tap.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(selectedSlugs.contains(option.getSlug()));

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                // Ticking adds the slug and unticking removes its first match; e.g. ticking "red",
                // then "blue", then unticking "red" leaves ["blue"].
                if(state){
                    selectedSlugs.add(option.getSlug());
                } else {
                    selectedSlugs.remove(option.getSlug());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public ArrayList<String> getSelectedSlugs(){
        // Returns the field itself, so the caller's list keeps changing as boxes are ticked.
        return selectedSlugs;
    }
}
