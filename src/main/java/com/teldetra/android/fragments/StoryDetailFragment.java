/*
 * Fetches one story by its slug through StoryPresenter and shows its first image, title, date, web
 * content and a horizontal row of linked products. A progress dialog covers each fetch. The
 * presenter answers through the StoryView methods: showStory fills the screen, while both error
 * callbacks hide it and show an info layout whose retry button fetches the same slug again.
 */
package com.teldetra.android.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.activities.ProductDetailActivity;
import com.teldetra.android.adapters.SimilarProductAdapter;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.views.RecyclerItemTouchListener;
import com.teldetra.android.views.StoryView;
import com.teldetra.android.models.StoryInfo;
import com.teldetra.android.presenter.StoryPresenter;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.DateFormatter;


/**
 * The fragment to show the details of a story
 */
public class StoryDetailFragment extends Fragment implements StoryView {
    private ImageView storyImage;
    private TextViewPrimary titleView;
    private TextViewSecondary dateView;
    private WebView contentWebView;
    private RecyclerView similarRecyclerView;
    private StoryPresenter presenter;
    /**
     * Must be set before the view is created, because onCreateView fetches the story with it.
     * setSlug also keeps it in the arguments, from which onCreate takes it back when the system
     * recreates the fragment.
     */
    private String storySlug;
    private TextViewPrimary similarProductsText;
    private LinearLayout similarDetails;
    private RelativeLayout infoLayout;
    private TextViewSecondary messageView;
    private LinearLayout retryButton;
    private ScrollView scrollView;

    public StoryDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the slug back from the arguments that setSlug stored, so a fragment recreated by
        // the system keeps its story.
        if (getArguments() != null)
            storySlug = getArguments().getString("slug");
    }

    /**
     * Set the story slug to display
     */
    public void setSlug(String slug) {
        this.storySlug = slug;
        // Replaces any earlier arguments with a new bundle holding only the slug. setArguments
        // must be called before the fragment is added.
        Bundle arguments = new Bundle();
        arguments.putString("slug", slug);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story_detail, container, false);

        storyImage = (ImageView) view.findViewById(R.id.story_image_view);
        titleView = (TextViewPrimary) view.findViewById(R.id.story_title_text_view);
        dateView = (TextViewSecondary) view.findViewById(R.id.story_date_text_view);
        contentWebView = (WebView) view.findViewById(R.id.story_content_web_view);
        similarRecyclerView = (RecyclerView) view.findViewById(R.id.similar_recycler_view);
        similarProductsText = (TextViewPrimary) view.findViewById(R.id.similar_products_text);
        similarDetails = (LinearLayout) view.findViewById(R.id.product_similar_details);
        scrollView = (ScrollView) view.findViewById(R.id.main_scroll_view);

        // getInstance() runs before show(), the same order the retry button uses. showStory,
        // onNetworkError and onStoryError each dismiss this progress dialog.
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(getActivity());

        presenter = new StoryPresenter(getActivity(), this);
        // The fetch starts as soon as the presenter exists. Its callbacks use infoLayout,
        // messageView and scrollView, which are all looked up in this method.
        presenter.fetchStory(storySlug);
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        messageView = (TextViewSecondary) view.findViewById(R.id.tvMessage);
        retryButton = (LinearLayout) view.findViewById(R.id.btnRetry);


        infoLayout.setVisibility(View.GONE);

        // Retry hides the info view, shows progress and fetches the same slug again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(getActivity());
                presenter.fetchStory(storySlug);
            }
        });


        AnalyticsHelper.trackScreen(getActivity(), "Story Detail");
        return view;
    }

    @Override
    public void showStory(final StoryInfo storyInfo) {
        // Expects at least one story image and a non-null product list, because both are read
        // without checks.
        ProgressDialogFragment.getInstance().dismiss();
        // A failed load hid the story, so a retry that succeeds shows it again.
        scrollView.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
                .load(storyInfo.getStory().getStory_images().get(0).getUrl().getUrl().split("\\?")[0])
                .asBitmap().centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(storyImage));
        titleView.setText(storyInfo.getStory().getTitle());
        dateView.setText(DateFormatter.formatDate(storyInfo.getStory().getCreated_at()));


        // JavaScript is turned on for the content page. Mixed content is allowed only from
        // Lollipop onward, the first version with this setting.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            contentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        contentWebView.getSettings().setLoadsImagesAutomatically(true);
        // The page is addressed by the slug in the returned story, not by the storySlug field.
        contentWebView.loadUrl("https://www.shop.example/stories_mob/" + storyInfo.getStory().getSlug());


        SimilarProductAdapter adapter = new SimilarProductAdapter(getActivity(), storyInfo.getProducts());
        similarRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        similarRecyclerView.setAdapter(adapter);
        // A tap opens the product detail screen with the tapped product under the "product" extra.
        // A long press does nothing.
        similarRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(
                getActivity(), similarRecyclerView, new RecyclerItemTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent detailIntent = new Intent(getActivity(), ProductDetailActivity.class);
                detailIntent.putExtra("product", storyInfo.getProducts().get(position));
                startActivity(detailIntent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        similarProductsText.setText("Shop this look");
        // Hides the whole similar-products section when the story has no products, so the heading
        // set just above is not shown.
        if (storyInfo.getProducts().size() == 0)
            similarDetails.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkError() {
        // Leaves the message text as it is, while onStoryError sets "Something went wrong".
        ProgressDialogFragment.getInstance().dismiss();
        scrollView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStoryError() {
        // Shows the same info layout and retry button as onNetworkError.
        infoLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        messageView.setText("Something went wrong");
        ProgressDialogFragment.getInstance().dismiss();
    }
}
