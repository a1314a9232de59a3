/*
 * Tests ProductListActivity for a signed-in user. The list opens either from a search intent or
 * from the "params" that UrlParser builds from a site path. The tests check the listed products,
 * paging on scroll, the filter panel and the wishlist heart. count() reads the grid's adapter
 * size, with -1 while no adapter is set. filter() opens the panel with the FAB and picks each name
 * row on the left and then its value row on the right. apply() taps Apply and returns the reloaded
 * count. Every check waits on a count or a view appearing, because the lists fill after the
 * activity is set up. The wishlist is read back through api() with the user's token.
 */
package com.teldetra.android.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetra.android.R;
import com.teldetra.android.ShopTest;
import com.teldetra.android.models.User;
import com.teldetra.android.utility.UrlParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The product list, its filter panel and its hearts against the API stand-in. */
public class ProductListActivityTest extends ShopTest {

    private ProductListActivity open(Intent intent, int count) throws Exception {
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        // The wait is for an exact count, so each caller states how many products the first load
        // must hold; any other count makes the wait run out.
        waitFor(() -> count(activity) == count);
        return activity;
    }

    private ProductListActivity openUrl(String url, int count) throws Exception {
        return open(new Intent().putExtra("params", UrlParser.parseUrl(url)), count);
    }

    /** How many products the grid holds, -1 while it has no adapter. */
    private static int count(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.product_recycler_view);
        // -1 keeps "no list yet" apart from an empty list, which counts 0.
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    /** The product names the grid shows on screen. */
    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = activity.findViewById(R.id.product_recycler_view);
        // Only attached children are read, so this lists the products on screen, not everything
        // the adapter holds.
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.product_name_text_view)).getText().toString());
        return names;
    }

    /** Taps the row of a filter-panel list whose text view shows the text. */
    private static void pick(Activity activity, int list, int label, String text) throws Exception {
        // The panel's rows bind after it opens, so the row is awaited and then looked up again for
        // the click.
        waitFor(() -> row(activity, list, label, text) != null);
        row(activity, list, label, text).performClick();
    }

    private static View row(Activity activity, int list, int label, String text) {
        RecyclerView rows = activity.findViewById(list);
        if (rows == null) return null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(label)).getText().toString().equals(text)) return rows.getChildAt(i);
        return null;
    }

    /** Opens the filter panel with the FAB and picks each "Filter=Value" in turn. */
    private static void filter(Activity activity, String... picks) throws Exception {
        activity.findViewById(R.id.fab_filter).performClick();
        // Picks start only once the panel, and its Apply button, is shown.
        waitFor(() -> activity.findViewById(R.id.filters_apply_button) != null);
        for (String picked : picks) {
            // "Sort=Price: Low to High" gives the name "Sort" and the value "Price: Low to High";
            // a value that itself holds "=" would be cut there.
            String[] parts = picked.split("=");
            pick(activity, R.id.left_recycler_view, R.id.filter_name_text_view, parts[0]);
            pick(activity, R.id.right_recycler_view, R.id.filter_item_text_view, parts[1]);
        }
    }

    /** Taps Apply and returns how many products the reloaded list holds. */
    private static int apply(Activity activity) throws Exception {
        activity.findViewById(R.id.filters_apply_button).performClick();
        // The count is read once the grid reports an adapter after the reload.
        waitFor(() -> count(activity) != -1);
        return count(activity);
    }

    /** The stand-in's wishlist of the user, as JSON. */
    private static String wishlist(User user) {
        try {
            // A GET of wishlist.json with no body. Checked exceptions are wrapped, so callers such
            // as a waitFor lambda need no throws clause.
            return api(user.getAuthentication_token(), "GET", "wishlist.json", null).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void searchListsTheMatchingProducts() throws Exception {
        signIn();
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kanjivaram");
        ProductListActivity activity = open(search, 2);
        assertEquals(Arrays.asList("Kanjivaram Temple Border Saree", "Kanjivaram Peacock Butta Saree"), names(activity));
        // The title is the query in upper case after "Search: ".
        assertEquals("Search: KANJIVARAM", ((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle().toString());
        // A search from this screen starts a new one, which only works without singleTop.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
        // An empty search term keeps the filters that follow it.
        openUrl("/search/?search_term=&tag[]=bestseller", 4);
    }

    @Test
    public void scrollLoadsTheNextPage() throws Exception {
        signIn();
        ProductListActivity activity = openUrl("/search/?search_term=saree", 6);
        scroll(activity);
        // The first page holds 6 products and the second adds 3, making 9.
        waitFor(() -> count(activity) == 9);
        scroll(activity);
        waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout)).isRefreshing());
        // The third page came back empty; a filtered list of two pages pages again.
        filter(activity, "Sort=Price: Low to High");
        // Applying a sort reloads from the first page with 6 products. Another scroll reaching 9
        // shows paging restarted after the earlier empty page.
        assertEquals(6, apply(activity));
        scroll(activity);
        waitFor(() -> count(activity) == 9);
    }

    private static void scroll(Activity activity) {
        ((RecyclerView) activity.findViewById(R.id.product_recycler_view)).scrollBy(0, 300);
    }

    @Test
    public void filterAndSortKeepTheCollection() throws Exception {
        signIn();
        ProductListActivity activity = openUrl("/collections/festive-picks", 4);
        filter(activity, "Sort=Price: Low to High", "Color=Blue", "Color=Green");
        // Sorting by price with Blue and Green picked leaves 2 of the collection's 4 products,
        // cheaper first.
        assertEquals(2, apply(activity));
        assertEquals(Arrays.asList("Banarasi Katan Silk Saree", "Kanjivaram Peacock Butta Saree"), names(activity));
    }

    @Test
    public void clearDropsThePickedFilters() throws Exception {
        signIn();
        ProductListActivity activity = openUrl("/category/jewellery", 3);
        filter(activity, "Material=Brass");
        // Clear also works when the first filter name has scrolled out of the list.
        ((RecyclerView) activity.findViewById(R.id.left_recycler_view)).scrollBy(0, 2000);
        // Clear confirms with a toast; applying afterwards brings back all 3 products.
        activity.findViewById(R.id.filters_clear_button).performClick();
        assertEquals("All filters cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(3, apply(activity));
    }

    @Test
    public void reopenedFilterKeepsTheAppliedMaterial() throws Exception {
        signIn();
        ProductListActivity activity = openUrl("/category/jewellery", 3);
        filter(activity, "Material=Brass");
        // Brass leaves 2 of the 3 products.
        assertEquals(2, apply(activity));
        filter(activity);
        // Closing with the X must not change the applied list, which stays at 2.
        activity.findViewById(R.id.close_filters_image_view).performClick();
        waitFor(() -> activity.findViewById(R.id.filters_apply_button) == null);
        assertEquals(2, count(activity));
        filter(activity);
        // Back closes the panel as well and brings the FAB back, which the next filter() needs.
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.filters_apply_button) == null);
        waitFor(() -> activity.findViewById(R.id.fab_filter).getVisibility() == View.VISIBLE);
        filter(activity);
        // Apply with no new picks still gives 2, so the reopened panel kept Brass picked.
        assertEquals(2, apply(activity));
    }

    @Test
    public void recreatedScreenKeepsOneList() throws Exception {
        signIn();
        ActivityController<ProductListActivity> controller = Robolectric.buildActivity(ProductListActivity.class,
                new Intent().putExtra("params", UrlParser.parseUrl("/collections/festive-picks"))).setup();
        waitFor(() -> count(controller.get()) == 4);
        // With no picks, filter() only opens the panel, so the recreate happens with the panel
        // open.
        filter(controller.get());
        ProductListActivity activity = controller.recreate().get();
        waitFor(() -> count(activity) == 4);
        // A single back stack entry shows the panel was restored once, not stacked twice.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        filter(activity, "Color=Blue");
        // Blue alone leaves 1 of the 4 products.
        assertEquals(1, apply(activity));
    }

    @Test
    public void heartAddsTheProductToTheWishlist() throws Exception {
        User user = signIn();
        ProductListActivity activity = openUrl("/collections/festive-picks", 4);
        RecyclerView grid = activity.findViewById(R.id.product_recycler_view);
        // Hearts the first card, then waits until the user's wishlist JSON names its slug.
        grid.getChildAt(0).findViewById(R.id.like_container).performClick();
        waitFor(() -> wishlist(user).contains("sequin-party-saree-black"));
        // Opening the list again must show that card's heart with the favorited drawable.
        grid = openUrl("/collections/festive-picks", 4).findViewById(R.id.product_recycler_view);
        ImageView heart = grid.getChildAt(0).findViewById(R.id.like_image);
        assertEquals(R.drawable.ic_favorited, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }
}
