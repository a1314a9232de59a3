package com.teldetra.android.views;

import com.teldetra.android.models.StoryInfo;

/**
 * Single story screen contract: progress toggles plus the loaded story.
 */
public interface StoryView {
    void showProgress();

    void showStory(StoryInfo storyInfo);

    void hideProgress();
}
