/*
 * Lists the items of one filter, chosen from filters by selectedIndex, as selectable rows and
 * reports each tapped item's slug to a FilterSlugListener. Index 0 shows radio rows with one
 * choice at a time, and any other index shows check-box rows. Which rows start checked comes from
 * checkedFilters: by list index for radio rows, and by a match on selectedFilterName for check-box
 * rows. No method here notifies the RecyclerView, so after setSelection or setCheckedFilters the
 * rows show the change only once they are bound again.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.callbacks.FilterSlugListener;
import com.teldetra.android.models.Filter;
import com.teldetra.android.utility.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private WeakReference<Activity> activityRef;
    private ArrayList<Filter> filters;
    private ArrayList<Filter> checkedFilters;
    /**
     * Radio button of the row currently checked, shared across rows so that a tap on another row
     * can clear it; it is set both when a checked row is bound and when a row is clicked.
     */
    private RadioButton selectedRadioButton;
    private String selectedFilterName;
    private FilterSlugListener filterListener;

    /**
     * Index into filters of the filter being listed; it decides both the row count and the view
     * type of every row.
     */
    private int selectedIndex = 0;

    public FilterAdapter(Activity activity, FilterSlugListener filterListener, ArrayList<Filter> filters, ArrayList<Filter> checkedFilters) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.filters = filters;
        this.checkedFilters = checkedFilters;
        this.filterListener = filterListener;
    }

    /**
     * Both values should describe the same filter: the index picks the items shown, while the name
     * picks the checked list for check-box rows.
     */
    public void setSelection(int index, String filterName){
        selectedIndex = index;
        this.selectedFilterName = filterName;
    }

    public void setCheckedFilters(ArrayList<Filter> checkedFilters){
        this.checkedFilters = checkedFilters;
    }

    // The first filter is single choice (radio buttons), all others are multiple choice (check boxes)
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The type depends only on selectedIndex, so every row in one list shares a type; for
        // example, index 2 gives type 1 at every position.
        switch (selectedIndex){
            case 0:
                viewType = 0;
                break;
            default:
                viewType = 1;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType){
            case 0:
                View radioView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_filter_item_sort, parent, false);
                viewHolder = new RadioViewHolder(radioView);
                break;
            default:
                View checkBoxView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_filter_item, parent, false);
                viewHolder = new CheckBoxViewHolder(checkBoxView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        switch (itemHolder.getItemViewType()){
            case 0:
                final RadioViewHolder radioHolder = (RadioViewHolder) itemHolder;
                // The row's item is looked up by adapter position within the selected filter's
                // data.
                final Filter.FilterItem filterItem = filters.get(selectedIndex).getData().get(radioHolder.getAdapterPosition());

                try {
                    // A missing entry in checkedFilters at this index, or a null list, throws
                    // here; the catch logs it and leaves the button unchecked.
                    if(checkedFilters.get(selectedIndex).getData().contains(filterItem)){
                        selectedRadioButton = radioHolder.radioButton;
                        radioHolder.radioButton.setChecked(true);
                    }else {
                        radioHolder.radioButton.setChecked(false);
                    }
                }catch (Exception e){
                    Logger.logError(e.getLocalizedMessage());
                    radioHolder.radioButton.setChecked(false);
                }

                radioHolder.label.setText(filterItem.getName());
                radioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already checked only records it; the listener is
                        // called only when the choice moves, so a repeat tap sends nothing.
                        if(radioHolder.radioButton.isChecked()){
                            selectedRadioButton = radioHolder.radioButton;
                        }else {
                            radioHolder.radioButton.setChecked(true);
                            // Null until some row has been checked, for example when none of the
                            // filter's items is in checkedFilters.
                            if(selectedRadioButton != null){
                                selectedRadioButton.setChecked(false);
                            }
                            selectedRadioButton = radioHolder.radioButton;
                            filterListener.onFilterItemSelected(filterItem.getSlug());
                        }
                    }
                });
                break;
            default:
                final CheckBoxViewHolder checkHolder = (CheckBoxViewHolder) itemHolder;

                final Filter.FilterItem checkFilterItem = filters.get(selectedIndex).getData().get(checkHolder.getAdapterPosition());
                // Starts empty, so when no checked filter matches selectedFilterName no box is
                // checked.
                ArrayList<Filter.FilterItem> checkedList = new ArrayList<>();
                // Names are matched without regard to case; if several filters match, the last one
                // wins because the loop doesn't stop early.
                for (Filter filter: checkedFilters){
                    if(filter.getName().equalsIgnoreCase(selectedFilterName)){
                        checkedList = filter.getData();
                    }
                }

                if(checkedList.contains(checkFilterItem)){
                    checkHolder.checkBox.setChecked(true);
                }else{
                    checkHolder.checkBox.setChecked(false);
                }

                checkHolder.label.setText(checkFilterItem.getName());
                checkHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every tap flips the box and reports the slug, whether the item was
                        // checked or unchecked, so the same call stands for both adding and
                        // removing.
                        checkHolder.checkBox.setChecked(!checkHolder.checkBox.isChecked());
                        filterListener.onFilterItemSelected(checkFilterItem.getSlug());
                    }
                });
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the size of the selected filter's data, so filters must hold an entry
        // at selectedIndex.
        return filters.get(selectedIndex).getData().size();
    }

    /**
     * Holds the check box and label of a multiple-choice row inflated from list_filter_item.
     */
    class CheckBoxViewHolder extends RecyclerView.ViewHolder{

        private TextViewPrimary label;
        private CheckBox checkBox;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.filter_check_box);
            label = (TextViewPrimary) itemView.findViewById(R.id.filter_item_text_view);
        }
    }

    /**
     * Holds the radio button and label of a single-choice row inflated from list_filter_item_sort.
     */
    class RadioViewHolder extends RecyclerView.ViewHolder{

        private TextViewPrimary label;
        private RadioButton radioButton;

        public RadioViewHolder(View itemView) {
            super(itemView);

            radioButton = (RadioButton) itemView.findViewById(R.id.filter_radio_button);
            label = (TextViewPrimary) itemView.findViewById(R.id.filter_item_text_view);
        }
    }

}
