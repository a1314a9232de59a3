package com.teldetra.android.views;

import com.teldetra.android.models.StoryInfo;

/**
 * Single story screen contract: the loaded story, a failure or a network error.
 */
public interface StoryView {
    void onStoryError();

    void showStory(StoryInfo storyInfo);

    void onNetworkError();
}
