/*
 * Builds a category home screen from a CategoryInfo as one vertical list of mixed rows: a large
 * banner pager, three sort shortcuts, sub-banner strips by price and by type, an optional
 * collections strip and one tag row per option type. getItemViewType maps each position to a row
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, nesting
 * horizontal RecyclerViews for the strips. Taps on a sort shortcut or a tag open
 * ProductListActivity with parameters parsed from a category URL, and a More.. tag opens a dialog
 * listing all of a type's values. getItemCount, getItemViewType and the option-type index in
 * onBindViewHolder all count the same leading rows and must stay in step.
 */
package com.teldetra.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetra.android.R;
import com.teldetra.android.activities.ProductListActivity;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.custom.WrapContentViewPager;
import com.teldetra.android.fragments.TagDialogFragment;
import com.teldetra.android.models.Banner;
import com.teldetra.android.models.CategoryInfo;
import com.teldetra.android.models.Collection;
import com.teldetra.android.models.OptionType;
import com.teldetra.android.models.OptionValue;
import com.teldetra.android.models.Subbanner;
import com.teldetra.android.utility.DateFormatter;
import com.teldetra.android.utility.UrlParser;
import com.wefika.flowlayout.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private WeakReference<Activity> activityRef;
    /**
     * Source of every row's data and of the counts used to place rows.
     */
    private CategoryInfo categoryInfo;
    /**
     * Slug used in the sort shortcut URLs; the option tags use the parent category's slug from
     * categoryInfo instead.
     */
    private String categorySlug;

    public HomeAdapter(Activity activity, CategoryInfo categoryInfo, String categorySlug) {
        this.activityRef = new WeakReference<>(activity);
        this.categoryInfo = categoryInfo;
        this.categorySlug = categorySlug;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType;

        // Type codes are 0 banner, 1 sort icons, 2 price strip, 3 type strip, 4 collections and 5
        // option type. With two sub banners and collections, positions 2 to 4 are price, type and
        // collections; with one sub banner and no collections, position 2 is the type strip and
        // position 3 is already an option type.
        switch (position){
            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            case 2:
                // The price strip appears only when more than one sub banner is counted; otherwise
                // position 2 shows the type strip.
                viewType = categoryInfo.getSubbannerCount() > 1 ? 2 : 3;
                break;
            case 3:
                if(categoryInfo.getSubbannerCount() > 1){
                    viewType = 3;
                }else{
                    if(categoryInfo.isCollectionPresent()){
                        viewType = 4;
                    }else{
                        viewType = 5;
                    }
                }
                break;
            case 4:
                // Position 4 is the collections strip only after two sub-banner rows; with one
                // sub-banner row it is already an option-type row.
                if(categoryInfo.getSubbannerCount() > 1 && categoryInfo.isCollectionPresent()){
                    viewType = 4;
                }else{
                    viewType = 5;
                }
                break;
            default:
                viewType = 5;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // Types 2, 3 and 4 share the sub_banner_home layout and holder class and differ only in
        // what onBindViewHolder puts into them.
        switch (viewType){
            case 0:
                View bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_home, parent, false);
                viewHolder = new BannerViewHolder(bannerView, activityRef.get());
                break;
            case 1:
                View iconsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_icons_home, parent, false);
                viewHolder = new SortIconsViewHolder(iconsView, activityRef.get());
                break;
            case 2:
                View subBannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_banner_home, parent, false);
                viewHolder = new SubBannerViewHolder(subBannerView, activityRef.get());
                break;
            case 3:
                View subBannerView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_banner_home, parent, false);
                viewHolder =  new SubBannerViewHolder(subBannerView2, activityRef.get());
                break;
            case 4:
                View subBannerView3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_banner_home, parent, false);
                viewHolder = new SubBannerViewHolder(subBannerView3, activityRef.get());
                break;
            case 5:
                View typeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_type, parent, false);
                viewHolder = new OptionTypeViewHolder(typeView, activityRef.get());
                break;
            // getItemViewType only returns 0 to 5, so this branch isn't reached.
            default:
                viewHolder = null;
        }

        return viewHolder;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()){
            case 0:
                ArrayList<Banner> banners = categoryInfo.getLargeBanners();
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                // A new BannerPagerAdapter is built from the category's large banners each time
                // this row is bound.
                bannerViewHolder.bannerPager.setAdapter(new BannerPagerAdapter(activityRef.get(), banners));
                break;
            case 1:
                SortIconsViewHolder sortIconsViewHolder = (SortIconsViewHolder) holder;

                // Each shortcut opens ProductListActivity with the parsed form of a category URL
                // carrying a sort_id, passed as the params extra; for example, the popular
                // shortcut parses /category/<slug>?sort_id=popular.
                sortIconsViewHolder.popularLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activityRef.get(), ProductListActivity.class);
                        intent.putExtra("params", UrlParser.parseUrl("/category/" + categorySlug + "?sort_id=popular"));
                        activityRef.get().startActivity(intent);
                    }
                });

                sortIconsViewHolder.latestLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activityRef.get(), ProductListActivity.class);
                        intent.putExtra("params", UrlParser.parseUrl("/category/" + categorySlug + "?sort_id=latest"));
                        activityRef.get().startActivity(intent);
                    }
                });

                sortIconsViewHolder.saleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activityRef.get(), ProductListActivity.class);
                        intent.putExtra("params", UrlParser.parseUrl("/category/" + categorySlug + "?sort_id=discount-value"));
                        activityRef.get().startActivity(intent);
                    }
                });

                break;
            case 2:
                // Only sub banners of kind price go into this strip.
                ArrayList<Subbanner> subbanners = categoryInfo.getKindSubbanners("price");
                SubBannerViewHolder subBannerViewHolder = (SubBannerViewHolder) holder;
                subBannerViewHolder.titleView.setText("Shop by Price");

                // A new horizontal layout manager and adapter are set on the nested RecyclerView
                // at each bind, replacing whatever the recycled holder showed before.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false);
                subBannerViewHolder.recyclerView.setLayoutManager(linearLayoutManager);
                SubBannerAdapter subBannerAdapter = new SubBannerAdapter(activityRef.get(), subbanners);
                subBannerViewHolder.recyclerView.setAdapter(subBannerAdapter);
                break;
            case 3:
                // This strip holds sub banners of kind type; it also fills position 2 when there
                // is only one sub-banner row.
                ArrayList<Subbanner> subbanners2 = categoryInfo.getKindSubbanners("type");
                SubBannerViewHolder subBannerViewHolder2 = (SubBannerViewHolder) holder;
                subBannerViewHolder2.titleView.setText("Shop by Type");

                LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false);
                subBannerViewHolder2.recyclerView.setLayoutManager(linearLayoutManager2);
                SubBannerAdapter subBannerAdapter2 = new SubBannerAdapter(activityRef.get(), subbanners2);
                subBannerViewHolder2.recyclerView.setAdapter(subBannerAdapter2);
                break;
            case 4:
                // Collections use CollectionBannerAdapter instead of SubBannerAdapter inside the
                // same strip layout.
                ArrayList<Collection> collections = categoryInfo.getCollections();
                SubBannerViewHolder subBannerViewHolder3 = (SubBannerViewHolder) holder;
                subBannerViewHolder3.titleView.setText("Curated Collections");

                LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false);
                subBannerViewHolder3.recyclerView.setLayoutManager(linearLayoutManager3);
                CollectionBannerAdapter collectionBannerAdapter = new CollectionBannerAdapter(activityRef.get(), collections);
                subBannerViewHolder3.recyclerView.setAdapter(collectionBannerAdapter);
                break;
            case 5:
                OptionTypeViewHolder optionTypeViewHolder = (OptionTypeViewHolder) holder;

                // option type rows come after the banner, the sort icons, the sub banners and the collections
                int typePosition = categoryInfo.getSubbannerCount() + 2;
                typePosition = categoryInfo.isCollectionPresent() ? typePosition + 1 : typePosition;

                // Subtracting the leading rows gives the index into getTypes(); for example, with
                // two sub banners and collections the offset is 5, so adapter position 6 shows the
                // type at index 1.
                typePosition = holder.getAdapterPosition() - typePosition;
                final OptionType type = categoryInfo.getTypes().get(typePosition);
                // The row title is Shop by followed by the type's name.
                optionTypeViewHolder.titleView.setText("Shop by " + type.getName());

                // A recycled holder still has the tags of the type it showed before.
                optionTypeViewHolder.flowLayout.removeAllViews();

                // Called before the values are read, so any order it sets decides which nine tags
                // stay visible.
                type.sortOption_values();
                for (final OptionValue optionValue: type.getOption_values()){

                    // The index comes from indexOf, so if two values are equal, both get the first
                    // one's index and therefore the same visibility.
                    int valuePosition = type.getOption_values().indexOf(optionValue);
                    TextViewPrimary optionTag = new TextViewPrimary(activityRef.get());
                        FlowLayout.LayoutParams tagLayoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    // base, from dpToPx(10, ...), serves as every padding and as every margin
                    // except the top margin, which is 0.
                    int base = DateFormatter.dpToPx(10, activityRef.get());
                    tagLayoutParams.setMargins(base, 0, base, base);

                    optionTag.setPadding(base, base, base, base);
                    // The border drawable is loaded through VectorDrawableCompat so the vector
                    // resource can be used on older platform versions.
                    optionTag.setBackground(android.support.graphics.drawable.VectorDrawableCompat.create(activityRef.get().getResources(),
                            R.drawable.tag_border, null));
                    optionTag.setTextColor(activityRef.get().getResources().getColor(R.color.teldetra_secondary));
                    optionTag.setText(optionValue.getName());
                    optionTag.setLayoutParams(tagLayoutParams);

                    // Indexes 0 to 8 stay visible, so at most 9 tags show and the "More.." tag
                    // below, from 10 values, always has hidden ones. With 15 values, indexes 9 to
                    // 14 are gone.
                    if(valuePosition > 8){
                        optionTag.setVisibility(View.GONE);
                    }else {
                        optionTag.setVisibility(View.VISIBLE);
                    }

                    // A tag tap opens ProductListActivity filtered by that value, built from
                    // /category/<parent slug>?option_value[]=<value slug>.
                    optionTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, Object> params = UrlParser.parseUrl(
                                    "/category/" + categoryInfo.getParent_category().getSlug()
                                            + "?option_value[]=" + optionValue.getSlug());

                            Intent intent = new Intent(activityRef.get(), ProductListActivity.class);
                            intent.putExtra("params", params);
                            activityRef.get().startActivity(intent);
                        }
                    });

                    optionTypeViewHolder.flowLayout.addView(optionTag);
                }

                // Fewer than 10 values ends the bind here, with no More.. tag.
                if(type.getOption_values().size() < 10){
                    break;
                }

                // The More.. tag takes the same size, margins and padding as the value tags, but
                // it has a solid secondary-color background and white text instead of the border.
                TextViewPrimary optionTag = new TextViewPrimary(activityRef.get());
                    FlowLayout.LayoutParams tagLayoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                int base = DateFormatter.dpToPx(10, activityRef.get());
                tagLayoutParams.setMargins(base, 0, base, base);

                optionTag.setPadding(base, base, base, base);
                optionTag.setBackgroundColor(activityRef.get().getResources().getColor(R.color.teldetra_secondary));
                optionTag.setTextColor(Color.WHITE);
                optionTag.setText("More..");
                optionTag.setLayoutParams(tagLayoutParams);

                optionTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TagDialogFragment dialogFragment = new TagDialogFragment();
                        // The dialog receives the type's full value list, hidden values included,
                        // along with the parent category's slug.
                        dialogFragment.showTagDialog(activityRef.get(), type.getOption_values(), categoryInfo.getParent_category().getSlug());

                    }
                });

                optionTypeViewHolder.flowLayout.addView(optionTag);


                break;
        }

    }

    @Override
    public int getItemCount() {
        // The count is 2 fixed rows plus the sub banners, one collections row if present and one
        // row per option type; for example, 2 sub banners, collections and 3 types give 8.
        int collectionRows = categoryInfo.isCollectionPresent() ? 1 : 0;
        return 2 + categoryInfo.getSubbannerCount() + collectionRows + categoryInfo.getOptionTypeCount();
    }

    /**
     * Holds the pager for the large banners, set up with no gap between pages.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder{

        private WrapContentViewPager bannerPager;
        private WeakReference<Context> contextRef;

        BannerViewHolder(View itemView, Context context) {
            super(itemView);

            this.contextRef = new WeakReference<>(context);
            this.bannerPager = (WrapContentViewPager) itemView.findViewById(R.id.banner_view_pager);
            bannerPager.setPageMargin(0);
        }
    }

    /**
     * Holds the popular, latest and sale shortcuts; only the layouts receive click handlers, while
     * the texts are only given a font here.
     */
    private static class SortIconsViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout popularLayout;
        private RelativeLayout latestLayout;
        private RelativeLayout saleLayout;

        private ImageView popularImage;
        private ImageView latestImage;
        private ImageView saleImage;

        private TextView popularText;
        private TextView latestText;
        private TextView saleText;

        private WeakReference<Context> contextRef;

        SortIconsViewHolder(View itemView, Context context) {
            super(itemView);

            this.contextRef = new WeakReference<>(context);

            latestLayout = (RelativeLayout) itemView.findViewById(R.id.latest_relative_layout);
            popularLayout = (RelativeLayout) itemView.findViewById(R.id.popular_relative_layout);
            saleLayout = (RelativeLayout) itemView.findViewById(R.id.sale_relative_layout);

            latestImage = (ImageView) itemView.findViewById(R.id.latest_image_view);
            popularImage = (ImageView) itemView.findViewById(R.id.popular_image_view);
            saleImage = (ImageView) itemView.findViewById(R.id.sale_image_view);

            latestText = (TextView) itemView.findViewById(R.id.latest_text_view);
            popularText = (TextView) itemView.findViewById(R.id.popular_text_view);
            saleText = (TextView) itemView.findViewById(R.id.sale_text_view);

            // Each of the three texts loads pangram_regular.otf from assets with its own
            // createFromAsset call.
            latestText.setTypeface(Typeface.createFromAsset(contextRef.get().getAssets(), "pangram_regular.otf"), Typeface.NORMAL);
            popularText.setTypeface(Typeface.createFromAsset(contextRef.get().getAssets(), "pangram_regular.otf"), Typeface.NORMAL);
            saleText.setTypeface(Typeface.createFromAsset(contextRef.get().getAssets(), "pangram_regular.otf"), Typeface.NORMAL);
        }
    }

    /**
     * Holds a titled horizontal strip, used for the price, type and collection rows.
     */
    private static class SubBannerViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private RecyclerView recyclerView;
        private WeakReference<Context> contextRef;

        SubBannerViewHolder(View itemView, Context context) {
            super(itemView);

            this.contextRef = new WeakReference<>(context);
            this.titleView = (TextView) itemView.findViewById(R.id.sub_banner_title);
            titleView.setTypeface(Typeface.createFromAsset(contextRef.get().getAssets(), "pangram_bold.otf"), Typeface.NORMAL);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.sub_banner_recycler_view);
        }
    }

    /**
     * Holds a titled FlowLayout that the bind fills with option tags.
     */
    private static class OptionTypeViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private FlowLayout flowLayout;
        private WeakReference<Context> contextRef;

        OptionTypeViewHolder(View itemView, Context context) {
            super(itemView);

            this.contextRef = new WeakReference<>(context);
            this.titleView = (TextView) itemView.findViewById(R.id.type_title);
            titleView.setTypeface(Typeface.createFromAsset(contextRef.get().getAssets(), "pangram_bold.otf"), Typeface.NORMAL);
            this.flowLayout = (FlowLayout)  itemView.findViewById(R.id.flow_layout);
        }
    }

}
