package com.teldetra.android.browse;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.teldetra.android.R;
import com.teldetra.android.activities.StoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Stories: the first page, the next page on scroll, and one story. */
public class StoriesTest extends BrowseTest {

    private StoryActivity stories;
    private RecyclerView list;

    private void openStories() throws Exception {
        signIn();
        stories = Robolectric.buildActivity(StoryActivity.class).setup().visible().get();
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
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aStoryOpensInFullAndBackShowsTheListFromItsStart() throws Exception {
        openStories();
        list.scrollBy(0, 100);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        tapRow(list, 1);
        waitFor(() -> stories.findViewById(R.id.story_title_text_view) != null
                && "Brocades of Banaras".equals(((TextView) stories.findViewById(R.id.story_title_text_view)).getText().toString()));
        assertEquals("Story", stories.getSupportActionBar().getTitle());
        assertEquals("https://www.shop.example/stories_mob/banaras-brocades",
                shadowOf((WebView) stories.findViewById(R.id.story_content_web_view)).getLastLoadedUrl());

        stories.onBackPressed();
        waitFor(() -> stories.findViewById(R.id.story_recycler_view) != null
                && ((RecyclerView) stories.findViewById(R.id.story_recycler_view)).getAdapter() != null);
        assertEquals(5, ((RecyclerView) stories.findViewById(R.id.story_recycler_view)).getAdapter().getItemCount());
    }
}
