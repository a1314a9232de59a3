/*
 * Shows one product category as a list and picks what to load from the "type" argument. A
 * presenter created in onCreate fetches the data and calls back into showCategories, showError or
 * showNetworkError. Each of these hides the shared progress dialog that onCreateView and the retry
 * button show. For the silk-sarees type, a successful load also asks the presenter to register the
 * device, and onDeviceRegistered records that in preferences.
 */
package com.teldetra.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldetra.android.R;
import com.teldetra.android.adapters.HomeAdapter;
import com.teldetra.android.custom.PreCachingLayoutManager;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.views.CategoryView;
import com.teldetra.android.models.CategoryInfo;
import com.teldetra.android.models.UserDevice;
import com.teldetra.android.presenter.CategoryPresenter;
import com.teldetra.android.utility.PreferenceStore;

public class CategoryFragment extends Fragment implements CategoryView {

    public RecyclerView categoryRecycler;
    private HomeAdapter categoryAdapter;
    private RelativeLayout infoLayout;
    private TextViewSecondary messageText;
    private LinearLayout retryButton;
    private CategoryPresenter presenter;
    private String categorySlug;
    
    /**
     * The presenter must exist before onCreateView, which starts the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Create presenter
        presenter = new CategoryPresenter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        categoryRecycler = (RecyclerView) view.findViewById(R.id.category_recycler_view);
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        messageText = (TextViewSecondary) view.findViewById(R.id.tvMessage);
        retryButton = (LinearLayout) view.findViewById(R.id.btnRetry);
        // The info panel starts hidden, and only the error callbacks show it.
        infoLayout.setVisibility(View.GONE);

        //Find out which category we are showing
        categorySlug = getArguments().getString("type");
        assert categorySlug != null;
        // Each known slug calls a different presenter method. Any other slug loads the jewellery
        // category.
        loadCategory();
        //Show loading
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(getActivity());

        //Listener for retry button
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.setVisibility(View.GONE);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(getActivity());
                // Retry repeats the load this tab's type picked.
                loadCategory();
            }
        });

        return view;
    }

    /**
     * Slugs match case-insensitively, so "Silk-Sarees" also loads silk sarees.
     */
    private void loadCategory() {
        if(categorySlug.equalsIgnoreCase("silk-sarees")){
            presenter.loadSilkSarees();
        } else if (categorySlug.equalsIgnoreCase("designer-sarees")) {
            presenter.loadDesignerSarees();
        } else {
            presenter.loadJewellery();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void showCategories(CategoryInfo info) {
        infoLayout.setVisibility(View.GONE);
        categoryRecycler.setVisibility(View.VISIBLE);
        // A new adapter and a new layout manager are created on each successful load, so a retry
        // replaces the old list rather than adding to it.
        categoryAdapter = new HomeAdapter(getActivity(), info, categorySlug);
        categoryRecycler.setLayoutManager(new PreCachingLayoutManager(getActivity()));
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();

        //Dismiss loading
        ProgressDialogFragment.getInstance().dismiss();

        //Register the device if this is silk-sarees
        if(categorySlug.equalsIgnoreCase("silk-sarees")){
            // Runs after every successful silk-sarees load, including loads that follow a retry.
            presenter.registerDevice();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showError() {
        infoLayout.setVisibility(View.VISIBLE);
        categoryRecycler.setVisibility(View.GONE);
        messageText.setText("Something went wrong");
        //Dismiss loading
        ProgressDialogFragment.getInstance().dismiss();
    }

    /**
     * Leaves messageText unchanged, so it shows the layout's own text or the message an earlier
     * showError set.
     */
    @Override
    public void showNetworkError() {
        //Dismiss loading
        ProgressDialogFragment.getInstance().dismiss();
        categoryRecycler.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores SENT_FCM_TO_SERVER as true once the presenter reports the device registered.
     */
    @Override
    public void onDeviceRegistered(UserDevice userDevice) {
        //After device was registered set this to true
        PreferenceStore.getInstance().putBoolean("SENT_FCM_TO_SERVER", true);
    }
}
