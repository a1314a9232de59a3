/*
 * Holds the Activity weakly and the view strongly, and builds a new storyObserver for each
 * fetchStory call, so repeated fetches report independently.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.StoryInfo;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.StoryView;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

/**
 * Presenter that fetches one story by slug and reports the result to StoryView.
 */
public class StoryPresenter {

    private WeakReference<Activity> activityRef;
    private StoryView view;

    public StoryPresenter(Activity context, StoryView view) {
        this.activityRef = new WeakReference<>(context);
        this.view = view;
    }

    /**
     * Connect, timeout and unknown-host failures go to onNetworkError, and any other Throwable
     * goes to onStoryError.
     */
    private Subscriber<StoryInfo> storyObserver() {
        return new Subscriber<StoryInfo>() {
            // Completion does nothing, so a reply with no item leaves the view without any
            // callback.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onStoryError();
                }
            }

            @Override
            public void onNext(StoryInfo storyInfo) {
                // Nothing is cached; each emitted StoryInfo goes straight to the view.
                view.showStory(storyInfo);
            }
        };
    }

    public void fetchStory(String storySlug) {
        // The slug is passed through unchanged with no null or empty check here, and get()
        // supplies null if the Activity has been collected.
        ApiService.getStoryDetail(activityRef.get(), storySlug, storyObserver());
    }

}
