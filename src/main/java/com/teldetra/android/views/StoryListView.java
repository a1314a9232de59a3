package com.teldetra.android.views;

import com.teldetra.android.models.Story;

import java.util.ArrayList;

/**
 * Story list contract with separate calls for a first list and for appended batches.
 */
public interface StoryListView {

    void showProgress();

    void showStories(ArrayList<Story> stories);

    void hideProgress();

    void appendStories(ArrayList<Story> stories);
}
