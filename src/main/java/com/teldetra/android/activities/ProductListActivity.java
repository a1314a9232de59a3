/*
 * Hosts a product list with a filter panel that slides over it. onCreate builds a fixed toolbar
 * and takes the request parameters either from a search intent or from the "params" extra. It then
 * adds ProductListFragment as the first back-stack entry. The fragment reports through
 * ProductListCallback: showProducts stores the ProductListInfo that the floating filter button
 * needs and shows the button, and showErrorState hides it. The button stacks a FilterFragment over
 * the hidden list. FilterActionListener callbacks or the back key pop it and bring back the action
 * bar and the button, and applied filters are passed to the list fragment.
 */
package com.teldetra.android.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.teldetra.android.R;
import com.teldetra.android.callbacks.FilterActionListener;
import com.teldetra.android.fragments.FilterFragment;
import com.teldetra.android.fragments.ProductListFragment;
import com.teldetra.android.models.ProductListInfo;
import com.teldetra.android.utility.DateFormatter;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.UrlParser;

import java.util.HashMap;
import java.util.Locale;

public class ProductListActivity extends AppCompatActivity
        implements ProductListFragment.ProductListCallback, FilterActionListener
{

    /**
     * This is the list in the container. It stays added, only hidden, while the filter panel
     * covers it, and it receives applied filters.
     */
    private ProductListFragment productListFragment;
    private FilterFragment filterFragment;
    /**
     * It stays null until the list fragment first reports products, and the filter button ignores
     * taps until then.
     */
    private ProductListInfo productListInfo;

    private FloatingActionButton filterButton;

    private FragmentTransaction transaction;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        filterButton = (FloatingActionButton) findViewById(R.id.fab_filter);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The tab strip is hidden; only the toolbar is used on this screen.
        findViewById(R.id.home_tabs).setVisibility(View.GONE);

        DateFormatter.initialize(this);

        AppBarLayout.LayoutParams toolbarParams =
                (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing every scroll flag keeps the toolbar fixed instead of letting it scroll off with
        // the list.
        toolbarParams.setScrollFlags(0);

        // A recreated activity gets its fragments back. The filter panel there has lost its
        // listener and info, so it is closed, and the restored list is used instead of a new one.
        if (savedInstanceState != null && getSupportFragmentManager().getBackStackEntryCount() > 1)
            getSupportFragmentManager().popBackStackImmediate();
        productListFragment = savedInstanceState == null ? new ProductListFragment()
                : (ProductListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // Whether new or restored, the list gets this activity as its callback so that
        // showProducts and showErrorState reach the filter button.
        productListFragment.setCallback(this);
        transaction = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();

        // A search intent builds params from a search URL. Example: the query "shoes" gives the
        // title "Search: SHOES" and params parsed from "/search/?search_term=shoes". Any other
        // launch passes the caller's "params" extra on to the fragment.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            Logger.info("Search term is " + query);
            toolbar.setTitle("Search: " + query.toUpperCase(Locale.getDefault()));
            args.putSerializable("params", UrlParser.parseUrl("/search/?search_term=" + query));
        } else {
            args.putSerializable("params", getIntent().getSerializableExtra("params"));
        }

        // This is checked after the search branch, so a "title" extra overrides the search title.
        if (getIntent().getSerializableExtra("title") != null) {
            toolbar.setTitle(getIntent().getSerializableExtra("title").toString());
        }

        productListFragment.setArguments(args);

        // Back-stack entry one, which onBackPressed uses to tell the list from the filter. A
        // recreated activity has it already.
        if (savedInstanceState == null)
            transaction.add(R.id.container, productListFragment).addToBackStack(null).commit();

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing until showProducts has supplied productListInfo.
                // showErrorState hides the button again when a load fails.
                if (productListInfo != null) {
                    filterButton.hide();

                    filterFragment = new FilterFragment();
                    // The panel gets this activity as its FilterActionListener, along with the
                    // latest product info.
                    filterFragment.init(ProductListActivity.this, productListInfo);
                    // Slide transitions exist only from Lollipop on, so on older devices the panel
                    // appears without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        filterFragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                        filterFragment.setExitTransition(new Slide(Gravity.TOP));
                    }
                    transaction =  getSupportFragmentManager().beginTransaction();
                    // The list is only hidden under the filter, so a pop shows the same list view
                    // again. The action bar and this button stay hidden while the filter shows.
                    // onApplyFilters, onCloseFilters and onBackPressed show both again.
                    transaction.hide(productListFragment).add(R.id.container, filterFragment).addToBackStack(null).commit();

                    getSupportActionBar().hide();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The home menu is reused here. Its search item expands into a SearchView tied, through
        // SearchManager, to this activity's searchable configuration.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // While the search field is open, the cart, the wishlist and the search icon
                // itself are hidden so that the field has the toolbar.
                menu.findItem(R.id.cart).setVisible(false);
                menu.findItem(R.id.wishlist).setVisible(false);
                searchItem.setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                menu.findItem(R.id.cart).setVisible(true);
                menu.findItem(R.id.wishlist).setVisible(true);
                searchItem.setVisible(true);
                // This asks for onCreateOptionsMenu to run again, so the menu is inflated afresh
                // after the collapse.
                supportInvalidateOptionsMenu();
                return true;
            }

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cart:
                Intent cartIntent = new Intent(this, ShoppingCartActivity.class);
                startActivity(cartIntent);
                break;
            case R.id.wishlist:
                Intent wishlistIntent = new Intent(this, WishlistActivity.class);
                startActivity(wishlistIntent);
                break;
            case R.id.search:
                MenuItemCompat.expandActionView(item);
                break;
            case android.R.id.home:
                // Up returns to the caller. When this screen is first in its task, Up opens
                // HomeActivity before finishing, so it lands on the home screen instead of closing
                // the task.
                if (!isTaskRoot()) {
                    finish();
                } else {
                    Intent intent = new Intent(ProductListActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
        // Every case still reaches the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // A count of 2 or more means the filter panel sits above the list entry. Popping it needs
        // the action bar and the filter button restored, as onCloseFilters does. A count of 1 is
        // the list alone, so the screen closes with the same task-root rule as Up.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            getSupportActionBar().show();
            filterButton.show();
            fragmentManager.popBackStack();
        } else {
            if (!isTaskRoot()) {
                finish();
            } else {
                Intent intent = new Intent(ProductListActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void showProducts(ProductListInfo productListInfo) {
        // Each call replaces the stored info, so the next filter panel opens with the latest
        // products.
        this.productListInfo = productListInfo;
        filterButton.show();
    }

    @Override
    public void showErrorState() {
        // Hiding the button keeps filters away from a list that failed to load, even though
        // productListInfo may still hold an earlier load's info.
        filterButton.hide();
    }

    @Override
    public void onApplyFilters(HashMap<String, Object> appliedFilters) {
        getSupportActionBar().show();
        filterButton.show();
        // Popping the filter entry reverses its hide of the list. The filters go to that same list
        // fragment, which this activity has held since onCreate.
        getSupportFragmentManager().popBackStack();
        productListFragment.applyFilters(appliedFilters);
    }

    @Override
    public void onCloseFilters() {
        // This matches onApplyFilters except that no filters are passed on, so the list keeps what
        // it already showed.
        getSupportActionBar().show();
        filterButton.show();
        getSupportFragmentManager().popBackStack();
    }
}
