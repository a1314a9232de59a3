/*
 * Checks StoryActivity under Robolectric for a signed-in user: the story list, opening a story,
 * retrying failed loads and recreating the screen. Each test first calls openStories, which fills
 * the shared controller, stories and list fields and returns once the list has an adapter. Checks
 * on loaded content wait on their condition with waitFor. Network failures are switched on inside
 * try and switched off in finally.
 */
package com.teldetra.android.browse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teldetra.android.R;
import com.teldetra.android.activities.StoryActivity;
import com.teldetra.android.fragments.StoryListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Stories: the first page, the next page on scroll, one story, retry after a failed load, and recreation. */
public class StoriesTest extends BrowseTest {

    private ActivityController<StoryActivity> controller;
    private StoryActivity stories;
    private RecyclerView list;

    /**
     * Returns only once the list has an adapter, so tests can read its item count straight away.
     */
    private void openStories() throws Exception {
        signIn();
        controller = Robolectric.buildActivity(StoryActivity.class).setup().visible();
        stories = controller.get();
        list = stories.findViewById(R.id.story_recycler_view);
        waitFor(() -> list.getAdapter() != null);
    }

    @Test
    public void showsTheFirstPage() throws Exception {
        openStories();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("The Weavers of Kanchipuram",
                ((TextView) list.getChildAt(0).findViewById(R.id.story_title_text_view)).getText().toString());
    }

    @Test
    public void scrollingLoadsTheNextPageOnce() throws Exception {
        openStories();
        list.scrollBy(0, 100);
        waitFor(() -> list.getAdapter().getItemCount() > 5);
        // Waiting for more than five and then asserting exactly six fails if the next page is
        // appended twice.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aStoryOpensInFullAndBackShowsTheListFromItsStart() throws Exception {
        openStories();
        list.scrollBy(0, 100);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Row 1 is the second story; the wait above ensures all six items exist before the tap
        // picks it by position.
        tapRow(list, 1);
        waitFor(() -> stories.findViewById(R.id.story_title_text_view) != null
                && "Brocades of Banaras".equals(((TextView) stories.findViewById(R.id.story_title_text_view)).getText().toString()));
        assertEquals("Story", stories.getSupportActionBar().getTitle());
        assertEquals("https://www.shop.example/stories_mob/banaras-brocades",
                shadowOf((WebView) stories.findViewById(R.id.story_content_web_view)).getLastLoadedUrl());

        stories.onBackPressed();
        // Looked up afresh, not through the list field, since the list shown after going back may
        // be a new view.
        waitFor(() -> stories.findViewById(R.id.story_recycler_view) != null
                && ((RecyclerView) stories.findViewById(R.id.story_recycler_view)).getAdapter() != null);
        // Five, not the six loaded before the tap: going back shows the list from its first page
        // again.
        assertEquals(5, ((RecyclerView) stories.findViewById(R.id.story_recycler_view)).getAdapter().getItemCount());
    }

    /**
     * Null while no title view is attached, so waitFor conditions compare with equals on the
     * constant instead.
     */
    private String title() {
        TextView title = stories.findViewById(R.id.story_title_text_view);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void aFailedRefreshStopsAndRetryShowsTheListAgain() throws Exception {
        openStories();
        SwipeRefreshLayout refresh = stories.findViewById(R.id.refresh_layout);
        // The listener sits in a private field with no getter, so reflection fetches it and the
        // test calls onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        try {
            offline(true);
            // Turned on first, as a swipe does, so the assertion below can show that the failed
            // load turned it off.
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            waitFor(() -> stories.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        } finally {
            offline(false);
        }
        assertFalse(refresh.isRefreshing());
        stories.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aStoryThatFailedToLoadLoadsOnRetry() throws Exception {
        openStories();
        try {
            offline(true);
            // Opened by slug rather than by a tap, so this load is the one made while offline.
            stories.onStorySelected("banaras-brocades");
            waitFor(() -> stories.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        } finally {
            offline(false);
        }
        stories.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> "Brocades of Banaras".equals(title()));
        assertEquals(View.VISIBLE, stories.findViewById(R.id.main_scroll_view).getVisibility());
    }

    @Test
    public void aRecreatedScreenKeepsOneListAndItsStory() throws Exception {
        openStories();
        stories = controller.recreate().get();
        // A second StoryListFragment would mean the new activity added the list again beside the
        // one restored from saved state.
        assertEquals(1, stories.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StoryListFragment).count());

        stories.onStorySelected("banaras-brocades");
        waitFor(() -> "Brocades of Banaras".equals(title()));
        stories = controller.recreate().get();
        waitFor(() -> "Brocades of Banaras".equals(title()));
        assertEquals("Story", stories.getSupportActionBar().getTitle());
    }
}
