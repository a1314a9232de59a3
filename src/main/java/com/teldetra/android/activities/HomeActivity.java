/*
 * Main screen after sign-in, with three parts: a drawer showing the user's name, email and picture
 * from PreferenceStore, a tabbed pager of five product pages, and a toolbar menu with search, cart
 * and wishlist. onCreate builds these in a set order. It registers the drawer item listener before
 * drawerLayout is assigned, which works because the lambda reads it only on a tap. It clears
 * restored tab fragments before setupViewPager fills the adapter, and only then attaches the
 * TabLayout so the tabs take the adapter's titles. A deep link passed on by the launcher goes to
 * handleDeepLink, which opens the matching screen on top of this one. optionsMenu keeps the
 * toolbar menu so the drawer's search entry can expand the toolbar search.
 */
package com.teldetra.android.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.adapters.TabPagerAdapter;
import com.teldetra.android.custom.CustomTypefaceSpan;
import com.teldetra.android.fragments.CategoryFragment;
import com.teldetra.android.fragments.CollectionFragment;
import com.teldetra.android.fragments.OfferFragment;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.DateFormatter;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.PreferenceStore;
import com.teldetra.android.utility.UrlParser;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeActivity extends AppCompatActivity {

    private ViewPager homePager;
    private TextView usernameView;
    private TextView emailView;
    private CircleImageView profileImage;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * First menu passed to onCreateOptionsMenu; null until the toolbar menu has been created, and
     * the drawer's search entry looks its search item up here.
     */
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Set up before the USER_ keys are read from the store further down.
        PreferenceStore.getInstance().initialize(this);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        // Together with the drawer toggle below, this puts the drawer icon in the toolbar's home
        // slot.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.inflateMenu(R.menu.drawer);

        // Set up before the tab pages are created by setupViewPager.
        DateFormatter.initialize(this);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        homePager = (ViewPager) findViewById(R.id.home_pager);

        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // Name, email and picture views all sit in the drawer's first header view.
        usernameView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.username);
        emailView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.email);
        profileImage = (CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_image);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, MyAccountActivity.class);
                startActivity(intent);
            }
        });

        // Both keys are written by LauncherActivity.saveUserPrefs at sign-in; the stored objects
        // are shown via toString.
        usernameView.setText(PreferenceStore.getInstance().get("USER_NAME").toString());
        emailView.setText(PreferenceStore.getInstance().get("USER_EMAIL").toString());

        // Glide loads the stored picture URL into the round header image, showing the white
        // account vector until the image arrives.
        Glide.with(this).load(PreferenceStore.getInstance().getString("USER_PROFILE_PIC"))
                .placeholder(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_account_circle_white, null)).into(profileImage);

        // The font file is read from assets again on each use, here and in the typeface helpers
        // below.
        usernameView.setTypeface(Typeface.createFromAsset(getAssets(),
                "pangram_regular.otf"), Typeface.NORMAL);
        emailView.setTypeface(Typeface.createFromAsset(getAssets(),
                "pangram_regular.otf"), Typeface.NORMAL);

        // The lambda only runs on a tap, by which time drawerLayout has been assigned below; the
        // drawer closes first, then the chosen screen opens, and returning true marks the item as
        // selected.
        navigationView.setNavigationItemSelectedListener(
                (MenuItem menuItem) -> {
                    drawerLayout.closeDrawers();
                    switch (menuItem.getItemId()) {
                        case R.id.silk_sarees:
                            Intent intent = new Intent(HomeActivity.this, SubcategoryActivity.class);
                            // Passes the parsed category path, the same form handleDeepLink builds
                            // for listing links.
                            intent.putExtra("params", UrlParser.parseUrl("/category/silk-sarees"));
                            startActivity(intent);
                            break;
                        case R.id.my_account:
                            Intent accountIntent = new Intent(HomeActivity.this, MyAccountActivity.class);
                            startActivity(accountIntent);
                            break;
                        case R.id.my_wishlist:
                            Intent wishlistIntent = new Intent(HomeActivity.this, WishlistActivity.class);
                            startActivity(wishlistIntent);
                            break;
                        case R.id.my_orders:
                            Intent ordersIntent = new Intent(HomeActivity.this, MyOrdersActivity.class);
                            startActivity(ordersIntent);
                            break;
                        case R.id.cart:
                            Intent cartIntent = new Intent(HomeActivity.this, ShoppingCartActivity.class);
                            startActivity(cartIntent);
                            break;
                        case R.id.search:
                            // Reuses the toolbar search, so it needs onCreateOptionsMenu to have
                            // run and set optionsMenu.
                            onOptionsItemSelected(optionsMenu.findItem(R.id.search));
                            break;
                        case R.id.stories:
                            Intent storiesIntent = new Intent(HomeActivity.this, StoryActivity.class);
                            startActivity(storiesIntent);
                            break;
                    }
                    return true;
                }

        );

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's home button and logs an analytics event each
        // time the drawer finishes opening or closing.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.open_drawer, R.string.close_drawer) {

            @Override
            public void onDrawerClosed(View view) {
                AnalyticsHelper.trackEvent(HomeActivity.this, "Drawer Closed");
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                AnalyticsHelper.trackEvent(HomeActivity.this, "Drawer Opened");
                super.onDrawerOpened(drawerView);
            }

        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState sets the toggle icon to match whether the drawer is already open, e.g. after
        // recreation with the drawer out.
        actionBarDrawerToggle.syncState();

        // The pager keeps no saved page state, so the tab pages the system restored are dropped
        // before the adapter adds its own; else every tab would be added and loaded twice.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments())
                if (restored.getId() == R.id.home_pager) transaction.remove(restored);
            transaction.commitNow();
        }

        // Must follow the removal above and come before setupWithViewPager, which reads page
        // titles from this adapter.
        setupViewPager(homePager);

        // DEEPLINKED and DATA_URI are put by LauncherActivity. Any exception while parsing or
        // dispatching is only logged and this screen stays open. The "Home" screen view is tracked
        // only when the open is not a deep link; a recreated screen has opened its link already.
        boolean isDeepLink = savedInstanceState == null && getIntent().getBooleanExtra("DEEPLINKED", false);
        if(isDeepLink){
            try {
                Uri deepLink = Uri.parse(getIntent().getStringExtra("DATA_URI"));
                handleDeepLink(deepLink);
            } catch (Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
        } else {
            AnalyticsHelper.trackScreen(this, "Home");
        }

        tabLayout = (TabLayout) findViewById(R.id.home_tabs);
        // Builds one tab per adapter page, titled from the adapter, and keeps the tab and pager
        // selection in step.
        tabLayout.setupWithViewPager(homePager);
        // Runs after setupWithViewPager because the tab text views only exist once the tabs are
        // built.
        applyTabTypeface();
        applyMenuTypeface();
    }

    // Opens the screen matching the first path segment of the deep link
    private void handleDeepLink(Uri deepLink){
        AnalyticsHelper.trackEvent(HomeActivity.this, "Deeplinked Open");
        String urlEndPoint = deepLink.getPath();
        // The path starts with a slash, so split gives an empty element first and index 1 is the
        // first segment; e.g. "/products/red-silk" yields "products", and index 2 yields the slug
        // "red-silk".
        String segment = urlEndPoint.split("/")[1];
        // A segment not listed here opens nothing, so the home screen simply stays shown.
        switch (segment){
            case "products":
                Intent intent = new Intent(HomeActivity.this, ProductDetailActivity.class);
                intent.putExtra("product_slug", urlEndPoint.split("/")[2]);
                startActivity(intent);
                break;
            case "shopping_cart":
                startActivity(new Intent(HomeActivity.this, ShoppingCartActivity.class));
                break;
            case "orders":
                startActivity(new Intent(HomeActivity.this, MyOrdersActivity.class));
                break;
            case "stories":
                startActivity(new Intent(HomeActivity.this, StoryActivity.class));
                break;
            // The seven listing segments (category, brand, seller, subcategory, location, type,
            // collections) all open ProductListActivity with the whole path run through UrlParser,
            // so only the parsed params tell them apart.
            case "category":
                Intent categoryIntent = new Intent(HomeActivity.this, ProductListActivity.class);
                categoryIntent.putExtra("params", UrlParser.parseUrl(urlEndPoint));
                startActivity(categoryIntent);
                break;
            case "brand":
                Intent brandIntent = new Intent(HomeActivity.this, ProductListActivity.class);
                brandIntent.putExtra("params", UrlParser.parseUrl(urlEndPoint));
                startActivity(brandIntent);
                break;
            case "seller":
                Intent sellerIntent = new Intent(HomeActivity.this, ProductListActivity.class);
                sellerIntent.putExtra("params", UrlParser.parseUrl(urlEndPoint));
                startActivity(sellerIntent);
                break;
            case "subcategory":
                Intent subcategoryIntent = new Intent(HomeActivity.this, ProductListActivity.class);
                subcategoryIntent.putExtra("params", UrlParser.parseUrl(urlEndPoint));
                startActivity(subcategoryIntent);
                break;
            case "location":
                Intent locationIntent = new Intent(HomeActivity.this, ProductListActivity.class);
                locationIntent.putExtra("params", UrlParser.parseUrl(urlEndPoint));
                startActivity(locationIntent);
                break;
            case "type":
                Intent typeIntent = new Intent(HomeActivity.this, ProductListActivity.class);
                typeIntent.putExtra("params", UrlParser.parseUrl(urlEndPoint));
                startActivity(typeIntent);
                break;
            case "collections":
                Intent collectionsIntent = new Intent(HomeActivity.this, ProductListActivity.class);
                collectionsIntent.putExtra("params", UrlParser.parseUrl(urlEndPoint));
                startActivity(collectionsIntent);
                break;
            // profile, contact and privacy all open MyAccountActivity.
            case "profile":
                startActivity(new Intent(HomeActivity.this, MyAccountActivity.class));
                break;
            case "wishlist":
                startActivity(new Intent(HomeActivity.this, WishlistActivity.class));
                break;
            case "contact":
                startActivity(new Intent(HomeActivity.this, MyAccountActivity.class));
                break;
            case "privacy":
                startActivity(new Intent(HomeActivity.this, MyAccountActivity.class));
                break;
        }
    }

    /**
     * Gives each top-level drawer item a title span in the bundled font; the loop covers menu.size
     * items of this menu only, so items nested in submenus are not visited.
     */
    private void applyMenuTypeface() {
        Menu menu = navigationView.getMenu();
        Typeface typeface= Typeface.createFromAsset(getAssets(),"pangram_regular.otf");
        for (int i=0;i<menu.size();i++) {
            MenuItem menuItem = menu.getItem(i);
            SpannableString title = new SpannableString(menuItem.getTitle());
            title.setSpan(new CustomTypefaceSpan(menuItem.getTitle().toString(),typeface),0,title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuItem.setTitle(title);
        }
    }

    /**
     * Fills the shared tabPagerAdapter with five pages in tab order: three CategoryFragment pages
     * told apart by their "type" argument, then Collections and Offers.
     */
    private void setupViewPager(ViewPager viewPager) {
        // With five pages no page is more than four away from another, so a limit of 4 keeps every
        // page alive once loaded.
        viewPager.setOffscreenPageLimit(4);
        CategoryFragment silkSareesFragment = new CategoryFragment();
        Bundle silkSareesArgs = new Bundle();
        silkSareesArgs.putString("type", "silk-sarees");
        silkSareesFragment.setArguments(silkSareesArgs);
        tabPagerAdapter.addFragment(silkSareesFragment, "Silk Sarees");
        CategoryFragment designerSareesFragment = new CategoryFragment();
        Bundle designerSareesArgs = new Bundle();
        designerSareesArgs.putString("type", "designer-sarees");
        designerSareesFragment.setArguments(designerSareesArgs);
        tabPagerAdapter.addFragment(designerSareesFragment, "Designer Sarees");
        CategoryFragment jewelleryFragment = new CategoryFragment();
        Bundle jewelleryArgs = new Bundle();
        jewelleryArgs.putString("type", "jewellery");
        jewelleryFragment.setArguments(jewelleryArgs);
        tabPagerAdapter.addFragment(jewelleryFragment, "Jewellery");
        CollectionFragment collectionFragment = new CollectionFragment();
        tabPagerAdapter.addFragment(collectionFragment, "Collections");
        OfferFragment offerFragment = new OfferFragment();
        tabPagerAdapter.addFragment(offerFragment, "Offers");
        // Set after all pages are added, so the pager sees all five pages from the start.
        viewPager.setAdapter(tabPagerAdapter);
    }

    /**
     * Walks the TabLayout's own child views: its first child holds one view per tab, and every
     * TextView inside a tab gets the font. Tabs built after this call keep the default font.
     */
    private void applyTabTypeface() {
        ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup)vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView)tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(),
                            "pangram_regular.otf"), Typeface.NORMAL);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates into the toolbar's options menu; applyMenuTypeface below restyles the drawer
        // menu, not this one.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        applyMenuTypeface();
        // Only the first menu passed in is kept; later calls leave optionsMenu as it is.
        if(optionsMenu == null){
            optionsMenu = menu;
        }
        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The search view uses the searchable configuration registered for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // While search is expanded the cart, wishlist and search icons hide so the field has the
        // toolbar; collapsing shows them again and rebuilds the menu, which runs this method and
        // sets a fresh listener.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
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
                supportInvalidateOptionsMenu();
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Expanding the action view fires the expand listener set in onCreateOptionsMenu.
                MenuItemCompat.expandActionView(item);
                break;
            case R.id.cart:
                startActivity(new Intent(HomeActivity.this, ShoppingCartActivity.class));
                break;
            case R.id.wishlist:
                startActivity(new Intent(HomeActivity.this, WishlistActivity.class));
                break;
        }
        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }
}
