/*
 * Shows a paged list of stories fetched by a StoryListPresenter. The presenter answers through
 * showStories for a first page, appendStories for later pages, and onNetworkError or
 * onStoriesError on failure. page, endReached and stories are shared by the scroll loader, the
 * refresh and retry handlers and those callbacks. Every restart sets page back to 1 and clears
 * endReached, while scrolling near the end asks for the next page. A tapped row's position is
 * looked up in stories, and its slug is passed to the OnStorySelectedListener.
 */
package com.teldetra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldetra.android.R;
import com.teldetra.android.adapters.StoryAdapter;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.views.RecyclerItemTouchListener;
import com.teldetra.android.views.StoryListView;
import com.teldetra.android.models.Story;
import com.teldetra.android.presenter.StoryListPresenter;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.Logger;

import java.util.ArrayList;

public class StoryListFragment extends Fragment implements StoryListView {

    private RecyclerView recyclerView;
    private StoryAdapter adapter;
    private StoryListPresenter storyLoader;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout infoLayout;
    private LinearLayout retryButton;
    private TextViewSecondary messageView;

    /**
     * Number of the last page requested; it is increased before each fetchMoreStories call, not
     * when the page arrives.
     */
    private Integer page = 1;
    /**
     * Set once an appended page comes back empty, which stops further scroll loads until a
     * restart.
     */
    private boolean endReached = false;

    /**
     * Stories in the same order as the adapter rows, so a tapped position indexes straight into
     * it.
     */
    private ArrayList<Story> stories = new ArrayList<>();

    private OnStorySelectedListener listener;

    /**
     * Receives the slug of the tapped story; setListener must be called before the first tap,
     * because the click handler calls it without a null check.
     */
    public interface OnStorySelectedListener {
        void onStorySelected(String slug);
    }

    public void setListener(OnStorySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.story_recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The first page is requested while the view is still being built. The progress dialog
        // stays up until showStories, onNetworkError or onStoriesError dismisses it.
        storyLoader = new StoryListPresenter(getActivity(), this);
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(getActivity());
        // The view is rebuilt when the activity swaps the list back in, so it starts again from
        // page 1, as retry and refresh do.
        page = 1;
        endReached = false;
        storyLoader.fetchStories(page);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        setupScrollListener();
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        messageView = (TextViewSecondary) view.findViewById(R.id.tvMessage);
        retryButton = (LinearLayout) view.findViewById(R.id.btnRetry);
        infoLayout.setVisibility(View.GONE);

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                recyclerView, new RecyclerItemTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String slug = stories.get(position).getSlug();
                Logger.log("Story with slug - " + slug + " selected");
                listener.onStorySelected(slug);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Removing the adapter empties the list at once, and showStories attaches a new
                // one; the swipe gesture shows its own indicator, so no progress dialog is opened
                // here.
                recyclerView.setAdapter(null);
                page = 1;
                endReached = false;
                stories = new ArrayList<>();
                storyLoader.fetchStories(page);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error view first and opens the progress dialog, since this path
                // has no swipe indicator.
                infoLayout.setVisibility(View.GONE);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(getActivity());
                page = 1;
                endReached = false;
                stories = new ArrayList<>();
                storyLoader.fetchStories(page);
            }
        });

        AnalyticsHelper.trackScreen(getActivity(), "Story List");

        return view;
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    if(!endReached) {
                        // For example, with 10 rows on screen, the first visible at position 12
                        // and 30 items, 10 + 12 = 22 reaches 30 - 8 = 22, and the next page is
                        // requested.
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                        // isRefreshing also acts as the in-flight flag, so no second page is
                        // requested while one is loading or a full refresh runs.
                        if (!refreshLayout.isRefreshing()) {
                            // load the next page when within 8 items of the end
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 8) {
                                // The refresh indicator stays on until appendStories, or an error
                                // callback for a failed load, turns it off.
                                refreshLayout.setRefreshing(true);
                                page++;
                                storyLoader.fetchMoreStories(page);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void showStories(ArrayList<Story> storyList) {
        Logger.log("Stories is " + storyList.toString());
        // Each first page gets a fresh adapter over the delivered list, replacing any earlier
        // rows.
        adapter = new StoryAdapter(getActivity(), storyList);
        recyclerView.setAdapter(adapter);
        // A failed load hid the list and showed the info view, which a refresh, unlike retry,
        // leaves up; both are put back here.
        recyclerView.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
        stories = storyList;
        ProgressDialogFragment.getInstance().dismiss();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onNetworkError() {
        // The message text is left unchanged, so it shows whatever the layout or an earlier
        // onStoriesError put there.
        ProgressDialogFragment.getInstance().dismiss();
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStoriesError() {
        // Hides the list and shows the info view with the retry button; both the progress dialog
        // and the refresh indicator are cleared so neither stays up behind the error.
        infoLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        messageView.setText("Something went wrong");
        ProgressDialogFragment.getInstance().dismiss();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void appendStories(ArrayList<Story> storyList) {
        // Turning the indicator off lets the scroll loader, which checks isRefreshing, request
        // pages again.
        refreshLayout.setRefreshing(false);
        adapter.addStories(storyList);
        adapter.notifyDataSetChanged();

        // stories is the adapter's own list, so it already holds the new page.

        if (storyList.isEmpty()) {
            // An empty page marks the end; page has already been advanced past it.
            endReached = true;
        }
    }
}
