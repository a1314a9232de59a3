/*
 * Lists collections and opens a product list for the one tapped. The presenter made in onCreate
 * loads the collections when the view is built and again on retry. On success, showCollections
 * keeps the list and builds a new adapter from it, and the error callbacks show the info panel
 * instead. Each of these callbacks hides the progress dialog that the load step showed.
 */
package com.teldetra.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldetra.android.R;
import com.teldetra.android.activities.ProductListActivity;
import com.teldetra.android.adapters.CollectionAdapter;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.views.CollectionView;
import com.teldetra.android.views.RecyclerItemTouchListener;
import com.teldetra.android.models.Collection;
import com.teldetra.android.utility.UrlParser;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionFragment extends Fragment implements CollectionView {

    private RecyclerView collectionRecycler;
    private CollectionAdapter collectionAdapter;
    private com.teldetra.android.presenter.CollectionPresenter presenter;
    private RelativeLayout infoLayout;
    private TextViewSecondary messageText;
    private LinearLayout retryButton;
    /**
     * Starts empty and is replaced by each successful load. Item taps index into it, so it must be
     * the same list the adapter shows.
     */
    private ArrayList<Collection> collections = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Create presenter
        presenter = new com.teldetra.android.presenter.CollectionPresenter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        collectionRecycler = (RecyclerView) view.findViewById(R.id.collection_recycler_view);
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        messageText = (TextViewSecondary) view.findViewById(R.id.tvMessage);
        retryButton = (LinearLayout) view.findViewById(R.id.btnRetry);
        infoLayout.setVisibility(View.GONE);

        //Load collections
        presenter.loadCollections();
        //Show progressdialog
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(getActivity());

        //Listener for collection item
        collectionRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), collectionRecycler, new RecyclerItemTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //Open product list page on item click
                Collection collection = collections.get(position);
                // The slug becomes a path: slug "bridal" gives "/collections/bridal". UrlParser
                // turns that path into the map passed as the "params" extra, and the collection
                // name is passed as the title.
                HashMap<String, Object> params = UrlParser.parseUrl("/collections/"+collection.getSlug());
                Intent productIntent = new Intent(getActivity(), ProductListActivity.class);
                productIntent.putExtra("params", params);
                productIntent.putExtra("title", collection.getName());
                getActivity().startActivity(productIntent);
            }

            // Long presses are ignored.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        //Listener for retry button
        retryButton.setOnClickListener(new View.OnClickListener() {
            // Hides the error panel and shows progress before reloading, so the same callbacks
            // that end a first load also end a retry.
            @Override
            public void onClick(View view) {
                infoLayout.setVisibility(View.GONE);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(getActivity());
                presenter.loadCollections();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void showCollections(ArrayList<Collection> collections) {
        //Dismiss progressdialog
        ProgressDialogFragment.getInstance().dismiss();
        infoLayout.setVisibility(View.GONE);
        collectionRecycler.setVisibility(View.VISIBLE);
        // Kept in step with the adapter's list so that tap positions map to the right collection.
        this.collections = collections;
        collectionAdapter = new CollectionAdapter(getActivity(), collections);
        // A fresh vertical linear layout manager and a fresh adapter are set on every success.
        collectionRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        collectionRecycler.setAdapter(collectionAdapter);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showError() {
        //Dismiss progressdialog
        ProgressDialogFragment.getInstance().dismiss();
        infoLayout.setVisibility(View.VISIBLE);
        collectionRecycler.setVisibility(View.GONE);
        messageText.setText("Something went wrong");
    }

    /**
     * Unlike showError, this leaves the message text as it is.
     */
    @Override
    public void showNetworkError() {
        //Dismiss progressdialog
        ProgressDialogFragment.getInstance().dismiss();
        collectionRecycler.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }
}
