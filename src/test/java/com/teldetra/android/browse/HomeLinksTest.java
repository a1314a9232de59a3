/*
 * Checks, on the Home screen from BrowseTest, that each kind of link starts ProductListActivity
 * with the right "params". The links are a banner in the first category tab, a collection row and
 * an offer row touched by tapRow, option tags in the category tabs, and the "more" tag dialog that
 * gathers several picks. row and tags reach views by adapter position through the layout manager,
 * which returns only rows that are laid out. So a test scrolls first when the row it needs is far
 * down.
 */
package com.teldetra.android.browse;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldetra.android.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A banner, a collection, an offer and option tags each open the product list with their "params". */
public class HomeLinksTest extends BrowseTest {

    @Test
    public void bannerOpensItsList() throws Exception {
        openHome();
        // Row 0 of the first tab is its banner.
        row(0, 0).findViewById(R.id.banner_image_view).performClick();
        HashMap<String, Object> params = startedParams(home);
        assertEquals("silk-sarees", params.get("category"));
        assertEquals("latest", params.get("sort_id"));
    }

    @Test
    public void collectionOpensItsListWithTitle() throws Exception {
        openHome();
        tapRow(list(3), 1);
        // peek leaves the intent queued, so startedParams can still consume it next.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals("festive-picks", startedParams(home).get("collections"));
        assertEquals("Festive Picks", next.getStringExtra("title"));
    }

    @Test
    public void offerOpensItsList() throws Exception {
        openHome();
        tapRow(list(4), 1);
        assertEquals("party-wear", startedParams(home).get("subcategory"));
    }

    @Test
    public void tagOpensItsCategoryList() throws Exception {
        openHome();
        // A single tag opens the list for the tab's category with that tag's value as a one-item
        // list.
        tags().getChildAt(0).performClick();
        HashMap<String, Object> params = startedParams(home);
        assertEquals("silk-sarees", params.get("category"));
        assertEquals(Arrays.asList("daily-wear"), params.get("option_value[]"));

        // Jewellery's fifteen option types: the last row, bound in a recycled holder, shows its own tags.
        RecyclerView jewellery = list(2);
        // Twenty scrolls of 500 pixels bring row 18, the last of 19, into layout, bound in a
        // holder reused from earlier rows.
        for (int i = 0; i < 20; i++) jewellery.scrollBy(0, 500);
        View last = row(2, 18);
        assertEquals("Shop by Enamel", ((TextView) last.findViewById(R.id.type_title)).getText().toString());
        ((ViewGroup) last.findViewById(R.id.flow_layout)).getChildAt(0).performClick();
        assertEquals(Arrays.asList("meenakari"), startedParams(home).get("option_value[]"));
    }

    @Test
    public void moreTagsOpenOneListWithEveryPick() throws Exception {
        openHome();
        ViewGroup tags = tags();
        // The last child of the tag row opens the dialog of all tags.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("_fragment_dialog_") != null);
        // A rotation recreates the open dialog with its values and category, and the five tabs once.
        home = homeController.recreate().get();
        assertEquals(5, home.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.home_pager).count());
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("_fragment_dialog_")).getDialog();
        RecyclerView picks = dialog.findViewById(R.id.tag_recycler_view);
        // Rows 0 and 2 are picked; the checks below know them as Daily Wear and Festive.
        picks.getLayoutManager().findViewByPosition(0).performClick();
        picks.getLayoutManager().findViewByPosition(2).performClick();
        // Rows recycled for other values show those values' own checks (no view cache, so the
        // rows scrolled out are rebound as on a longer list).
        picks.setItemViewCacheSize(0);
        picks.scrollBy(0, 2000);
        for (int i = 0; i < picks.getChildCount(); i++) {
            View row = picks.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tag_text_view)).getText().toString();
            // Each row still attached after the scroll must be checked exactly when its name is
            // one of the two picks.
            assertEquals(name, Arrays.asList("Daily Wear", "Festive").contains(name), ((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        }
        dialog.findViewById(R.id.btnDone).performClick();
        HashMap<String, Object> params = startedParams(home);
        assertEquals("silk-sarees", params.get("category"));
        // Done starts a single list with the dialog's category and both picked values, in list
        // order.
        assertEquals(Arrays.asList("daily-wear", "festive"), params.get("option_value[]"));
    }

    /** The row at this position of the tab's list. */
    private View row(int tab, int position) {
        return list(tab).getLayoutManager().findViewByPosition(position);
    }

    /** The Silk Sarees "Shop by Occasion" tags, after banner, sort icons, two sub-banner kinds and collections. */
    private ViewGroup tags() {
        return row(0, 5).findViewById(R.id.flow_layout);
    }
}
