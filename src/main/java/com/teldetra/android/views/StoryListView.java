/*
 * Story list screen contract: a full list, appended stories, a load error or a network error.
 */
package com.teldetra.android.views;

import com.teldetra.android.models.Story;

import java.util.ArrayList;

public interface StoryListView {

    void onStoriesError();

    void showStories(ArrayList<Story> stories);

    void onNetworkError();

    void appendStories(ArrayList<Story> stories);
}
