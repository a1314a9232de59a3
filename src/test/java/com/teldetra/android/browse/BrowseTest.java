/*
 * Base class for the Home-screen tests. openHome signs in and builds a visible HomeActivity. It
 * waits until each of the five pager tabs has a view and its list has an adapter, and it stores
 * the controller and activity in fields the subclasses share. tab and list reach a tab's fragment
 * and its RecyclerView through the pager's TabPagerAdapter. tapRow touches a row at its centre,
 * and startedParams checks that the last started activity is the product list and returns its
 * "params".
 */
package com.teldetra.android.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.teldetra.android.R;
import com.teldetra.android.ShopTest;
import com.teldetra.android.adapters.TabPagerAdapter;
import com.teldetra.android.activities.HomeActivity;
import com.teldetra.android.activities.ProductListActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Browse screens: Home with its five tabs loaded, and a tap on a list row as a user makes it. */
abstract class BrowseTest extends ShopTest {

    protected ActivityController<HomeActivity> homeController;
    protected HomeActivity home;

    /** Home for a fresh user, once every tab's list has arrived. */
    protected HomeActivity openHome() throws Exception {
        signIn();
        // visible() attaches the window, so the lists lay out rows that tests can find by position
        // and touch.
        homeController = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        home = homeController.get();
        waitFor(() -> {
            // A tab counts as loaded only when its fragment has a view and its list has an
            // adapter.
            for (int i = 0; i < 5; i++) if (tab(i).getView() == null || list(i).getAdapter() == null) return false;
            return true;
        });
        return home;
    }

    protected Fragment tab(int position) {
        return ((TabPagerAdapter) ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter()).getItem(position);
    }

    /** The list of the tab at this position. */
    protected RecyclerView list(int position) {
        View view = tab(position).getView();
        // Positions 0 to 2 are category tabs using category_recycler_view; 3 and 4 use
        // collection_recycler_view.
        return view.findViewById(position < 3 ? R.id.category_recycler_view : R.id.collection_recycler_view);
    }

    /** Taps the row at this position: a down and an up on its centre. */
    protected static void tapRow(RecyclerView recycler, int position) {
        View row = recycler.getLayoutManager().findViewByPosition(position);
        // getX and getY are relative to the list, so this centre lies in the list's own
        // coordinates, where its touch events are read.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The "params" of the product list this activity started last. */
    @SuppressWarnings("unchecked")
    protected static HashMap<String, Object> startedParams(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        // The class is asserted before the cast, so a wrong target fails on the assertion instead
        // of on a cast or a null.
        return (HashMap<String, Object>) next.getSerializableExtra("params");
    }
}
