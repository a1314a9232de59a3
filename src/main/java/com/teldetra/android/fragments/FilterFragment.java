/*
 * Two-pane filter screen: the left list shows filter names, and the right list shows the options
 * of the chosen name. Tapping an option toggles its slug in one list per filter. init must run
 * before the view is built, because it stores the listener and product info and seeds the slug
 * lists and the sort from the filters already selected. onFilterChanged records which filter is
 * current, so onFilterItemSelected knows which list a tapped slug goes to. Apply copies the lists
 * into the shared params map and hands it to the listener; clear empties every list, params and
 * the selected filters.
 */
package com.teldetra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldetra.android.R;
import com.teldetra.android.adapters.FilterAdapter;
import com.teldetra.android.adapters.FilterNameAdapter;
import com.teldetra.android.callbacks.FilterActionListener;
import com.teldetra.android.callbacks.FilterChangeListener;
import com.teldetra.android.callbacks.FilterSlugListener;
import com.teldetra.android.models.Filter;
import com.teldetra.android.models.ProductListInfo;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FilterFragment extends Fragment implements FilterSlugListener, FilterChangeListener
{
    private RecyclerView leftList;
    private RecyclerView rightList;
    private FilterNameAdapter leftAdapter;
    private FilterAdapter rightAdapter;
    private ImageView closeImage;
    private AppCompatButton applyButton;
    private AppCompatButton clearButton;

    private FilterActionListener actionListener;
    private ProductListInfo productListInfo;

    /**
     * Request parameters passed to onApplyFilters. It holds "sort_id" from init or from a sort
     * tap, plus the slug lists placed by collectParams; only the clear button empties it.
     */
    private HashMap<String, Object> params = new HashMap<>();

    /**
     * One list of slugs per filter name, filled by init and toggled by onFilterItemSelected.
     */
    ArrayList<String> subcategorySlugs = new ArrayList<>();
    ArrayList<String> locationSlugs = new ArrayList<>();
    ArrayList<String> colorSlugs = new ArrayList<>();
    ArrayList<String> fabricSlugs = new ArrayList<>();
    ArrayList<String> priceSlugs = new ArrayList<>();

    ArrayList<String> tagSlugs = new ArrayList<>();
    ArrayList<String> materialSlugs = new ArrayList<>();
    ArrayList<String> styleSlugs = new ArrayList<>();
    ArrayList<String> typeSlugs = new ArrayList<>();

    /**
     * Name of the filter whose options the right list shows; the switch in onFilterItemSelected
     * routes each tapped slug by it.
     */
    private String currentFilterName;
    /**
     * Index of the current filter in the left list, updated together with currentFilterName.
     */
    private Integer selectedIndex = 0;
    private String pendingSlug = null;

    public void init(FilterActionListener listener, ProductListInfo info)
    {
        this.actionListener = listener;
        this.productListInfo = info;
        // Starts on the first filter, which is also where a fresh left adapter starts; an empty
        // filter list makes get(0) throw here.
        this.currentFilterName = this.productListInfo.getFilters().get(0).getName();

        //prefill the slug lists from the already selected filters
        Logger.log("The selected filters is " + productListInfo.getSelected_filters().toString());

        // Names match ignoring case, and a filter with no data or an unknown name adds nothing.
        // For example, a selected "Colors" filter with items red and blue puts both slugs in
        // colorSlugs.
        for (Filter filter : productListInfo.getSelected_filters())
        {
            if (filter.getName().equalsIgnoreCase("locations") && filter.getData().size() > 0)
            {
                for (Filter.FilterItem item : filter.getData())
                {
                    locationSlugs.add(item.getSlug());
                }
            }
            else if (filter.getName().equalsIgnoreCase("subcategories") && filter.getData().size() > 0)
            {
                for (Filter.FilterItem item : filter.getData())
                {
                    subcategorySlugs.add(item.getSlug());
                }
            }
            else if (filter.getName().equalsIgnoreCase("colors") && filter.getData().size() > 0)
            {
                for (Filter.FilterItem item : filter.getData())
                {
                    colorSlugs.add(item.getSlug());
                }
            }
            else if (filter.getName().equalsIgnoreCase("price") && filter.getData().size() > 0)
            {
                for (Filter.FilterItem item : filter.getData())
                {
                    priceSlugs.add(item.getSlug());
                }
            }
            else if (filter.getName().equalsIgnoreCase("sort") && filter.getData().size() > 0)
            {
                // Sort is a single value rather than a list, so with several items only the slug
                // of the last one is kept.
                for (Filter.FilterItem item : filter.getData())
                {
                    params.put("sort_id", item.getSlug());
                }
            }
            else if (filter.getName().equalsIgnoreCase("fabrics") && filter.getData().size() > 0)
            {
                for (Filter.FilterItem item : filter.getData())
                {
                    fabricSlugs.add(item.getSlug());
                }
            }
            else if (filter.getName().equalsIgnoreCase("tags") && filter.getData().size() > 0)
            {
                for (Filter.FilterItem item : filter.getData())
                {
                    tagSlugs.add(item.getSlug());
                }
            }
            else if (filter.getName().equalsIgnoreCase("style") && filter.getData().size() > 0)
            {
                for (Filter.FilterItem item : filter.getData())
                {
                    styleSlugs.add(item.getSlug());
                }
            }
            else if (filter.getName().equalsIgnoreCase("material") && filter.getData().size() > 0)
            {
                for (Filter.FilterItem item : filter.getData())
                {
                    materialSlugs.add(item.getSlug());
                }
            }
            else if (filter.getName().equalsIgnoreCase("type") && filter.getData().size() > 0)
            {
                for (Filter.FilterItem item : filter.getData())
                {
                    typeSlugs.add(item.getSlug());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_filters, container, false);

        //get references to views
        closeImage = (ImageView) view.findViewById(R.id.close_filters_image_view);
        leftList = (RecyclerView) view.findViewById(R.id.left_recycler_view);
        rightList = (RecyclerView) view.findViewById(R.id.right_recycler_view);
        applyButton = (AppCompatButton) view.findViewById(R.id.filters_apply_button);
        clearButton = (AppCompatButton) view.findViewById(R.id.filters_clear_button);

        //attach listeners to them
        closeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                actionListener.onCloseFilters();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // collectParams must run first so the map holds the current lists before it is
                // passed on.
                collectParams();
                // The listener receives the same map instance on every apply, and later taps or
                // the clear button change its contents.
                actionListener.onApplyFilters(params);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                params.clear();
                // Clears every slug list in place, keeping the same list objects that
                // collectParams puts into params.
                for (ArrayList<String> slugs : Arrays.asList(locationSlugs, colorSlugs, subcategorySlugs, priceSlugs, fabricSlugs, tagSlugs, materialSlugs, styleSlugs, typeSlugs)) slugs.clear();
                // Replacing the selected filters means a view built again from productListInfo
                // starts with nothing checked.
                productListInfo.setSelected_filters(new ArrayList<Filter>());
                // The first name may have scrolled out of the list and have no view holder, so a
                // fresh adapter, which starts on it, is set and selects it as a tap on it would.
                leftAdapter = new FilterNameAdapter(getActivity(), productListInfo.getFilters(), FilterFragment.this);
                leftList.setAdapter(leftAdapter);
                onFilterChanged(0, productListInfo.getFilters().get(0).getName());
                currentFilterName = productListInfo.getFilters().get(0).getName();
                selectedIndex = 0;
                // Unchecks the options already drawn in the right list.
                rightAdapter.setCheckedFilters(new ArrayList<Filter>());
                Toast.makeText(getContext(), "All filters cleared", Toast.LENGTH_SHORT).show();
            }
        });

        //create the adapters and set them to the recycler views
        leftAdapter = new FilterNameAdapter(getActivity(), productListInfo.getFilters(), this);
        // Both adapters receive this fragment, which implements the slug and change callbacks. The
        // right adapter also gets the selected filters, so options chosen earlier can be shown as
        // checked.
        rightAdapter = new FilterAdapter(getActivity(), this, productListInfo.getFilters(), productListInfo.getSelected_filters());

        leftList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rightList.setLayoutManager(new LinearLayoutManager(getActivity()));

        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);

        // Logs a "Filters" screen view each time the view is created.
        AnalyticsHelper.trackScreen(getActivity(), "Filters");

        return view;
    }

    /**
     * Puts each slug list into params by reference under its request key, so a list later emptied
     * by clear or changed by a tap is seen in the map too. An empty list still gets its key. The
     * category slug is added only when the product info has a parent category.
     */
    private void collectParams()
    {
        params.put("location", locationSlugs);
        params.put("color", colorSlugs);
        params.put("subcategory", subcategorySlugs);
        params.put("price", priceSlugs);
        params.put("fabric", fabricSlugs);
        params.put("tag[]", tagSlugs);
        params.put("material", materialSlugs);
        params.put("style", styleSlugs);
        params.put("type", typeSlugs);
        if(productListInfo.getParent_category() != null) params.put("category", productListInfo.getParent_category().getSlug());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onFilterChanged(int index, String filterName)
    {
        Logger.log("Filter name is " + filterName);

        // Redraws the left list so it reflects the new selection, then tells the right adapter
        // which filter to show and redraws it.
        leftAdapter.notifyDataSetChanged();
        rightAdapter.setSelection(index, filterName);
        rightAdapter.notifyDataSetChanged();
        selectedIndex = index;
        // From here on, tapped slugs are routed to this filter's list.
        this.currentFilterName = filterName;
    }

    @Override
    public void onFilterItemSelected(String slug)
    {
        Logger.log("Filter slug is " + slug);

        // Toggles the slug in the current filter's list: a first tap on "red" under "colors" adds
        // it and a second removes it, so taps alone never add a slug twice. Names must match these
        // cases exactly, unlike in init, and a name with no case here drops the tap.
        switch (this.currentFilterName)
        {
            case "locations":
                if (locationSlugs.contains(slug))
                {
                    locationSlugs.remove(slug);
                } else
                {
                    locationSlugs.add(slug);
                }
                break;
            case "colors":
                if (colorSlugs.contains(slug))
                {
                    colorSlugs.remove(slug);
                } else
                {
                    colorSlugs.add(slug);
                }
                break;
            case "price":
                if (priceSlugs.contains(slug))
                {
                    priceSlugs.remove(slug);
                } else
                {
                    priceSlugs.add(slug);
                }
                break;
            // Sort keeps one value: each tap replaces "sort_id" rather than toggling it.
            case "sort":
                params.put("sort_id", slug);
                break;
            case "tags":
                if (tagSlugs.contains(slug))
                    tagSlugs.remove(slug);
                else tagSlugs.add(slug);
                break;
            case "style":
                if (styleSlugs.contains(slug))
                    styleSlugs.remove(slug);
                else styleSlugs.add(slug);
                break;
            case "material":
                if (materialSlugs.contains(slug))
                    materialSlugs.remove(slug);
                else materialSlugs.add(slug);
                break;
            case "fabrics":
                if (fabricSlugs.contains(slug))
                    fabricSlugs.remove(slug);
                else fabricSlugs.add(slug);
                break;
            case "type":
                if (typeSlugs.contains(slug))
                    typeSlugs.remove(slug);
                else typeSlugs.add(slug);
                break;
            case "subcategories":
                if (subcategorySlugs.contains(slug))
                {
                    subcategorySlugs.remove(slug);
                } else
                {
                    subcategorySlugs.add(slug);
                }
                break;
        }
    }
}
