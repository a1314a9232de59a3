/*
 * Builds a shop screen with a banner pager above a list of product locations and their child
 * categories, filled from menu data that a presenter fetches. onCreate sets up the toolbar and
 * views, starts the load and shows a progress dialog. The presenter later calls showMenu, which
 * dismisses the dialog, attaches a banner adapter and converts the locations into the list's
 * models. The two error callbacks leave the screen as it is. The options menu offers cart,
 * wishlist and search, and hides all three while the search view is expanded.
 */
package com.teldetra.android.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.teldetra.android.R;
import com.teldetra.android.adapters.BannerPagerAdapter;
import com.teldetra.android.adapters.CategoryAdapter;
import com.teldetra.android.custom.WrapContentViewPager;
import com.teldetra.android.fragments.ProgressDialogFragment;
import com.teldetra.android.models.CategoryChild;
import com.teldetra.android.models.MenuInfo;
import com.teldetra.android.models.ProductLocation;
import com.teldetra.android.models.SubcategoryObject;
import com.teldetra.android.presenter.MenuPresenter;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.DateFormatter;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.MenuView;

import java.util.ArrayList;

/**
 * Implements MenuView so that the presenter can report the loaded menu, or a failure, back to this
 * activity.
 */
public class SubcategoryActivity extends AppCompatActivity implements MenuView {
    private WrapContentViewPager bannerPager;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private CategoryAdapter adapter;
    private MenuPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViewById(R.id.home_tabs).setVisibility(View.GONE);
        toolbar.setTitle("Shop");
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(0);
        DateFormatter.initialize(this);

        bannerPager = (WrapContentViewPager) findViewById(R.id.banner_view_pager);
        // No gap is left between adjacent banner pages.
        bannerPager.setPageMargin(0);

        recyclerView = (RecyclerView) findViewById(R.id.subcategory_recycler_view);
        presenter = new MenuPresenter(this, this);
        // The load starts before the progress dialog is shown below. That dialog is dismissed only
        // in showMenu, since onNetworkError and onMenuError do nothing here.
        presenter.loadMenu();

        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(this);

        // Records a screen view under the name "Subcategory".
        AnalyticsHelper.trackScreen(this, "Subcategory");

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Links the search view to the searchable configuration declared for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Returning true from both callbacks lets the expand or collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            // Called when SearchView is expanding
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                menu.findItem(R.id.cart).setVisible(false);
                menu.findItem(R.id.wishlist).setVisible(false);
                searchItem.setVisible(false);

                return true;
            }

            // Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                menu.findItem(R.id.cart).setVisible(true);
                menu.findItem(R.id.wishlist).setVisible(true);
                searchItem.setVisible(true);
                // Rebuilds the menu through onCreateOptionsMenu, so every item returns to its
                // inflated state.
                supportInvalidateOptionsMenu();

                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.cart:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;

            case R.id.wishlist:
                startActivity(new Intent(this, WishlistActivity.class));
                break;

            case R.id.search:
                MenuItemCompat.expandActionView(item);
                break;
        }

        // Every case, handled or not, still falls through to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void showMenu(MenuInfo menuInfo) {
        // Logs the whole menu object through its toString.
        Logger.log("Got menu info " + menuInfo.toString());

        ProgressDialogFragment.getInstance().dismiss();

        // A new banner adapter is built on each call, so a repeated load replaces the banners
        // rather than adding to them.
        BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(this, menuInfo.getBanners());
        bannerPager.setAdapter(bannerAdapter);
        bannerAdapter.notifyDataSetChanged();
        // The list adapter and its layout manager are likewise replaced on every call, and the
        // flattened locations keep their original order.
        adapter = new CategoryAdapter(this, toSubcategoryObjects(menuInfo.getLocations()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onNetworkError() {

    }

    @Override
    public void onMenuError() {

    }

    /**
     * Maps each ProductLocation, in order, to a SubcategoryObject carrying its name and its child
     * categories as CategoryChild entries with name and slug. For example, a location "Men" with
     * children "Shirts" and "Shoes" becomes one object named "Men" with those two children in that
     * order. An empty input gives an empty list, and a location with no children gives an object
     * with an empty child list.
     */
    private ArrayList<SubcategoryObject> toSubcategoryObjects(ArrayList<ProductLocation> productLocations) {
        ArrayList<SubcategoryObject> subcategories = new ArrayList<>();

        for(ProductLocation location : productLocations) {

            // A fresh child list per location keeps the objects from sharing one list.
            ArrayList<CategoryChild> childArrayList = new ArrayList<>();

            for(ProductLocation.ChildCategory c : location.getChildCategories()) {
                childArrayList.add(new CategoryChild(c.getName(), c.getSlug()));
            }

            SubcategoryObject object = new SubcategoryObject();
            object.setChildObjectList(childArrayList);
            object.setName(location.getName());

            subcategories.add(object);

        }

        return subcategories;
    }

}
