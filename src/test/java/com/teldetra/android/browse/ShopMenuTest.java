/*
 * Follows the drawer's Silk Sarees entry into SubcategoryActivity, built from the intent Home
 * started, and taps through its list as a user would. The first tap, at position 1, changes the
 * same list to 4 rows. The second tap, at position 2, must start ProductListActivity with that
 * subcategory in its "params".
 */
package com.teldetra.android.browse;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.teldetra.android.R;
import com.teldetra.android.activities.HomeActivity;
import com.teldetra.android.activities.SubcategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's shop menu: locations open to their subcategories, and one opens its product list. */
public class ShopMenuTest extends BrowseTest {

    @Test
    public void drawerShopMenuOpensASubcategoryList() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.silk_sarees, 0);
        SubcategoryActivity menu = Robolectric.buildActivity(SubcategoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        RecyclerView locations = menu.findViewById(R.id.subcategory_recycler_view);
        waitFor(() -> locations.getAdapter() != null);
        locations.getLayoutManager().findViewByPosition(1).performClick();
        waitFor(() -> locations.getAdapter().getItemCount() == 4);
        locations.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals("banarasi", startedParams(menu).get("subcategory"));
    }
}
