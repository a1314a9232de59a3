/*
 * Checks Home's five tabs: the number of rows each shows once loaded, and that each tab's Retry
 * button reloads its own list. retry() taps Retry and waits until the list holds a different
 * adapter object. It spots the reload by the adapter being replaced, not by a change in count.
 */
package com.teldetra.android.browse;

import android.support.v7.widget.RecyclerView;

import com.teldetra.android.R;
import com.teldetra.android.fragments.ProgressDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Home: the three category tabs, Collections and Offers, each filled from the stand-in. */
public class HomeTabsTest extends BrowseTest {

    @Test
    public void showsCategoryCollectionAndOfferTabs() throws Exception {
        openHome();
        // rows: banner, sort icons, one per sub-banner kind, collections, option types
        assertEquals(7, list(0).getAdapter().getItemCount());
        assertEquals(6, list(1).getAdapter().getItemCount());
        assertEquals(19, list(2).getAdapter().getItemCount());
        assertEquals(3, list(3).getAdapter().getItemCount());
        assertEquals(3, list(4).getAdapter().getItemCount());
    }

    @Test
    public void retryRepeatsTheTabsOwnLoad() throws Exception {
        openHome();
        // After Retry, the second tab shows its 6 rows again, as on the first load.
        assertEquals(6, retry(1).getItemCount());
    }

    @Test
    public void collectionsRetryDismissesItsProgress() throws Exception {
        openHome();
        // The spinner from the first load must be gone first, so the later check sees only what
        // Retry left behind.
        waitFor(() -> !ProgressDialogFragment.shown);
        retry(3);
        // Checked as soon as the new adapter is set: by then the progress dialog must already be
        // dismissed.
        assertFalse(ProgressDialogFragment.shown);
    }

    /** Taps the tab's Retry and waits for the list it loads. */
    private RecyclerView.Adapter<?> retry(int position) throws Exception {
        RecyclerView.Adapter<?> before = list(position).getAdapter();
        tab(position).getView().findViewById(R.id.btnRetry).performClick();
        waitFor(() -> list(position).getAdapter() != before);
        return list(position).getAdapter();
    }
}
