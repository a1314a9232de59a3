/*
 * Loads pages of stories through ApiService.getStories and hands them to StoryListView, either
 * replacing the list (fetchStories and showStories) or extending it (fetchMoreStories and
 * appendStories). Both paths share the same error routing: the message is logged, network-type
 * failures go to onNetworkError and all others go to onStoriesError. The page number is passed
 * through as given, and no page counter is kept here, so the caller tracks which page comes next.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.Story;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.StoryListView;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import rx.Subscriber;

public class StoryListPresenter {

    private WeakReference<Activity> activityRef;
    private StoryListView view;

    public StoryListPresenter(Activity context, StoryListView view) {
        this.activityRef = new WeakReference<>(context);
        this.view = view;
    }

    private Subscriber<ArrayList<Story>> storyListObserver() {
        return new Subscriber<ArrayList<Story>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onStoriesError();
                }
            }

            @Override
            public void onNext(ArrayList<Story> storyList) {
                view.showStories(storyList);
            }
        };
    }

    /**
     * Used for later pages. A failed load is logged and reported to the view as for the first load,
     * whose retry starts again from the first page.
     */
    private Subscriber<ArrayList<Story>> storyListAppendObserver() {
        return new Subscriber<ArrayList<Story>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Delegates to a new storyListObserver instance used only for its onError, so
                // logging and routing stay defined in one place.
                storyListObserver().onError(e);
            }

            @Override
            public void onNext(ArrayList<Story> storyList) {
                view.appendStories(storyList);
            }
        };
    }

    public void fetchStories(Integer page) {
        // The observer comes before page in the getStories arguments, unlike the other ApiService
        // calls in this class, where it comes last.
        ApiService.getStories(activityRef.get(), storyListObserver(), page);
    }

    /**
     * Same endpoint as fetchStories. Only the observer differs, so results arrive through
     * appendStories.
     */
    public void fetchMoreStories(Integer page) {
        ApiService.getStories(activityRef.get(), storyListAppendObserver(), page);
    }

}
