/*
 * Feeds a two-level expandable list to the expandable-recycler library: each SubcategoryObject is
 * a parent row and each CategoryChild a child row. The library's four abstract callbacks forward
 * to typed create and bind methods, which cast holders and items to this adapter's own classes.
 * Parent rows show a name and an up or down arrow for their expansion state. Child rows reuse the
 * same row layout with the arrow hidden and a regular font from assets. Tapping a child opens the
 * product list with parameters parsed from "/subcategory/<slug>".
 */
package com.teldetra.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldetra.android.R;
import com.teldetra.android.activities.ProductListActivity;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.CategoryChild;
import com.teldetra.android.models.SubcategoryObject;
import com.teldetra.android.utility.UrlParser;

import java.util.List;

public class CategoryAdapter extends com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter {

    /**
     * Used both to inflate rows and to start ProductListActivity; no new-task flag is added to the
     * intent, so this is expected to be an Activity context.
     */
    private Context context;
    private List<SubcategoryObject> subcategories;

    public CategoryAdapter(Context context, List<SubcategoryObject> subcategories) {
        // The library builds its flattened list of parent and child items from this same list, so
        // it must hold the top-level parents.
        super(subcategories);
        this.context = context;
        this.subcategories = subcategories;
    }

    @Override
    public com.bignerdranch.expandablerecyclerview.ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindChildViewHolder(com.bignerdranch.expandablerecyclerview.ChildViewHolder holder, int groupPosition, int childPosition, Object child) {
        // The casts hold only while child holders come from createChildViewHolder and each
        // parent's children are CategoryChild objects; anything else throws ClassCastException
        // here.
        bindChildViewHolder((CategoryChildViewHolder) holder, groupPosition, childPosition, (CategoryChild) child);
    }

    @Override
    public void onBindParentViewHolder(com.bignerdranch.expandablerecyclerview.ParentViewHolder holder, int groupPosition, com.bignerdranch.expandablerecyclerview.model.Parent group) {
        // Parent holders always come from createGroupViewHolder, which is what makes this cast
        // succeed.
        bindGroupViewHolder((CategoryGroupViewHolder) holder, groupPosition, (SubcategoryObject) group);
    }

    @Override
    public com.bignerdranch.expandablerecyclerview.ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    public CategoryGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.list_subcategory_header, parent, false);
        return new CategoryGroupViewHolder(headerView);
    }

    public CategoryChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        // Child rows inflate the header layout too; only the hidden arrow and the font set in
        // bindChildViewHolder tell them apart.
        View childView = LayoutInflater.from(context).inflate(R.layout.list_subcategory_header, parent, false);
        return new CategoryChildViewHolder(childView);
    }

    public void bindGroupViewHolder(CategoryGroupViewHolder holder, int groupPosition, SubcategoryObject category) {
        holder.nameText.setText(category.getName());
        // The arrow at bind time follows `isExpanded()` on the holder, so recycled headers show the right
        // direction.
        if (holder.isExpanded()) {
            holder.arrowImage.setImageResource(R.drawable.ic_up_arrow);
        } else {
            holder.arrowImage.setImageResource(R.drawable.ic_down_arrow);
        }
    }

    public void bindChildViewHolder(CategoryChildViewHolder holder, int groupPosition, int childPosition, final CategoryChild child) {
        holder.nameText.setText(child.getName());
        // A new Typeface is built from the asset on every child bind; if the asset is missing,
        // createFromAsset throws.
        holder.nameText.setTypeface(Typeface.createFromAsset(context.getAssets(), "pangram_regular.otf"));
        // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
        holder.arrowImage.setVisibility(View.INVISIBLE);
        // The listener is replaced on every bind, so a recycled row always opens the subcategory
        // of the child it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a slug "shirts" the path is "/subcategory/shirts", which UrlParser turns
                // into the parameter map passed as "params".
                String url = "/subcategory/" + child.getSlug();
                Intent intent = new Intent(context, ProductListActivity.class);
                intent.putExtra("params", UrlParser.parseUrl(url));
                context.startActivity(intent);
            }
        });
    }

    class CategoryGroupViewHolder extends com.bignerdranch.expandablerecyclerview.ParentViewHolder {
        TextViewPrimary nameText;
        private ImageView arrowImage;

        CategoryGroupViewHolder(View itemView) {
            super(itemView);
            nameText = (TextViewPrimary) itemView.findViewById(R.id.name_text_view);
            arrowImage = (ImageView) itemView.findViewById(R.id.image_view);
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            // The super call keeps the library's own handling of the toggle before the arrow image
            // is swapped.
            super.onExpansionToggled(expanded);
            if (!expanded) {
                arrowImage.setImageResource(R.drawable.ic_up_arrow);
            } else {
                arrowImage.setImageResource(R.drawable.ic_down_arrow);
            }
        }
    }

    class CategoryChildViewHolder extends com.bignerdranch.expandablerecyclerview.ChildViewHolder {
        TextViewPrimary nameText;
        private ImageView arrowImage;

        CategoryChildViewHolder(View itemView) {
            super(itemView);
            nameText = (TextViewPrimary) itemView.findViewById(R.id.name_text_view);
            arrowImage = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }
}
