/*
 * Shows the user's wishlist as a two-column grid fetched by a presenter, with swipe-to-refresh, an
 * info panel for empty or failed loads, and actions to remove an item or move it to the cart.
 * onCreate starts the first load with the refresh spinner running, and showWishlist fills the grid
 * or, when the list is empty, turns the panel's button into one that closes the screen. Removing
 * an item calls the presenter and drops its row at once. Moving an item to the bag shows a
 * progress dialog until showAddedToCart opens the cart or onAddToCartError shows a toast.
 */
package com.teldetra.android.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teldetra.android.R;
import com.teldetra.android.adapters.WishlistAdapter;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.fragments.ProgressDialogFragment;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.presenter.WishlistPresenter;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.DateFormatter;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.WishlistView;

/**
 * Implements WishlistListener for row actions coming from the adapter and WishlistView for results
 * coming from the presenter.
 */
public class WishlistActivity extends AppCompatActivity implements WishlistAdapter.WishlistListener, WishlistView {

    private Toolbar toolbar;

    private RecyclerView wishlistView;
    private TextViewSecondary messageView;
    private RelativeLayout infoLayout;
    private LinearLayout retryButton;
    private SwipeRefreshLayout refreshLayout;
    private WishlistAdapter adapter;
    private WishlistPresenter presenter;
    /**
     * Set to true when a wishlist arrives and cleared on retry.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setTitle("My Wishlist");

        wishlistView = (RecyclerView) findViewById(R.id.wishlist_recycler_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViewById(R.id.home_tabs).setVisibility(View.GONE);
        DateFormatter.initialize(this);
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(0);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
        messageView = (TextViewSecondary) findViewById(R.id.tvMessage);
        retryButton = (LinearLayout) findViewById(R.id.btnRetry);

        infoLayout.setVisibility(View.GONE);
        // The panel starts hidden and the swipe spinner serves as the loading indicator for the
        // first load.
        refreshLayout.setRefreshing(true);

        presenter = new WishlistPresenter(this, this);
        presenter.loadWishlist();


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old grid is cleared before reloading, so stale items vanish while the new
                // list loads.
                wishlistView.setAdapter(null);
                presenter.loadWishlist();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the progress dialog instead of the swipe spinner, because the error
                // handlers leave the refresh layout hidden; showWishlist makes it visible again
                // once products arrive.
                infoLayout.setVisibility(View.GONE);
                loaded = false;
                wishlistView.setAdapter(null);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(WishlistActivity.this);
                presenter.loadWishlist();
            }
        });

        AnalyticsHelper.trackScreen(this, "Wishlist");

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The wishlist entry is hidden on this screen; when search collapses, the menu is rebuilt
        // and this line hides it again.
        menu.findItem(R.id.wishlist).setVisible(false);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            // Called when SearchView is expanding
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                menu.findItem(R.id.cart).setVisible(false);
                searchItem.setVisible(false);

                return true;
            }

            // Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                menu.findItem(R.id.cart).setVisible(true);
                searchItem.setVisible(true);
                // Rebuilds the menu through onCreateOptionsMenu, which also hides the wishlist
                // entry again.
                supportInvalidateOptionsMenu();

                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // There is no wishlist case, since that item is hidden on this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.cart:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;

            case R.id.search:
                MenuItemCompat.expandActionView(item);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showWishlist(Wishlist wishlist) {

        Logger.log("Wishlist is " + wishlist.toString());

        // Stops the swipe spinner whether or not the list turns out to be empty.
        refreshLayout.setRefreshing(false);
        loaded = true;

        if(wishlist.getProducts().size() > 0) {
            adapter = new WishlistAdapter(this, wishlist.getProducts(), this);
            // Two columns, so three products fill one full row and half of a second.
            wishlistView.setLayoutManager(new GridLayoutManager(this, 2));
            wishlistView.setAdapter(adapter);

            infoLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        else {
            // With no products the grid area is hidden and the panel shows the empty-state message
            // instead.
            infoLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            messageView.setText("No products in wishlist");


            TextViewPrimary button = (TextViewPrimary) findViewById(R.id.tvBtnMessage);
            button.setText("Continue Shopping");

            // Replaces the retry listener set in onCreate, so from here on the panel's button
            // closes the screen instead of reloading.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   finish();
                }
            });

            infoLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onWishlistUpdateError() {

    }

    @Override
    public void showWishlistUpdate(Wishlist wishlist) {

    }

    @Override
    public void showAddedToCart(OrderInfo orderInfo) {
        // Dismisses the dialog shown by onMoveToBag, then opens the cart.
        ProgressDialogFragment.getInstance().dismiss();
        startActivity(new Intent(this, ShoppingCartActivity.class));
    }

    @Override
    public void onAddToCartError() {
        ProgressDialogFragment.getInstance().dismiss();
        Toast.makeText(this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWishlistError() {
        // The panel's button keeps whichever listener it last had, either retry or close.
        infoLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        messageView.setText("Something went wrong");
    }

    @Override
    public void onNetworkError() {
        // Dismisses the dialog in case a retry or a move to bag showed it; the message text is
        // left as it was.
        ProgressDialogFragment.getInstance().dismiss();
        refreshLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRemoveItem(String productId, Integer position) {
        Logger.log("Product id is " + productId + " and index is " + position);
        // The presenter is called with the product id and the row at the adapter-supplied position
        // is removed at once, without waiting for showWishlistUpdate, which does nothing here.
        presenter.toggleWishlist(productId);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onMoveToBag(String variantId) {
        ProgressDialogFragment.getInstance();
        // The dialog stays up until showAddedToCart or onAddToCartError dismisses it.
        ProgressDialogFragment.show(this);
        presenter.addToCart(variantId);
    }
}
