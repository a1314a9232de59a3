/*
 * Hosts a story list and a story detail screen in one container and swaps between them as the user
 * picks a story or presses Back. onCreate sets up the toolbar and adds the list only on a fresh
 * start. onStorySelected replaces the list with a detail fragment for the chosen slug.
 * onBackPressed puts the kept list instance back, or closes the activity when anything else is
 * showing. The toolbar title follows whichever fragment is shown, and the options menu hides cart,
 * wishlist and search while the search view is expanded.
 */
package com.teldetra.android.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.teldetra.android.R;
import com.teldetra.android.fragments.StoryDetailFragment;
import com.teldetra.android.fragments.StoryListFragment;
import com.teldetra.android.utility.DateFormatter;

/**
 * Implements the list's selection callback, so a tap on a story in the list arrives here as
 * onStorySelected.
 */
public class StoryActivity extends AppCompatActivity implements StoryListFragment.OnStorySelectedListener {

    private Toolbar toolbar;
    private FragmentTransaction transaction;
    private StoryListFragment storyListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.home_tabs).setVisibility(View.GONE);

        DateFormatter.initialize(this);
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(0);

        // Kept in a field so that Back from a detail view puts this same list instance back rather
        // than a new one. A recreated activity keeps the list the system restored, if it shows one.
        storyListFragment = new StoryListFragment();
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored instanceof StoryListFragment)
            storyListFragment = (StoryListFragment) restored;
        // The listener is set on whichever instance is kept, fresh or restored, so taps reach this
        // activity either way.
        storyListFragment.setListener(this);

        // A fresh transaction is begun for every swap because a committed transaction cannot be
        // committed again. The system restores the container's fragment on recreation.
        if (savedInstanceState == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, storyListFragment).commit();
        }

        // On a fresh start restored is null and fails both instanceof tests, so the title is
        // "Stories"; after recreation with a detail fragment showing, it is "Story".
        toolbar.setTitle(restored instanceof StoryDetailFragment ? "Story" : "Stories");


    }

    /**
     * Replaces whatever the container holds without adding to the back stack, so Back is handled
     * only by onBackPressed and not by the fragment manager.
     */
    @Override
    public void onStorySelected(String slug) {
        StoryDetailFragment storyDetailFragment = new StoryDetailFragment();
        // The slug is set before the fragment is committed, so it is in place when the fragment is
        // attached.
        storyDetailFragment.setSlug(slug);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, storyDetailFragment).commit();

        toolbar.setTitle("Story");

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
    public void onBackPressed() {
        // Back is decided by the fragment now in the container, not by a back stack.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if(currentFragment instanceof StoryListFragment) {
            finish();
        }
        else if(currentFragment instanceof StoryDetailFragment) {
            transaction = getSupportFragmentManager().beginTransaction();
            // No back stack entry is recorded here either, so each Back from a detail view returns
            // to the list, and the next Back closes the screen.
            transaction.replace(R.id.container, storyListFragment).commit();
            toolbar.setTitle("Stories");
        }
        else {
            // An empty container or any other fragment type closes the activity.
            finish();
        }
    }
}
