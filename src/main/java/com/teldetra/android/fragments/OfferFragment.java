/*
 * Lists offers and opens a product list for the tapped one. The presenter is built in onCreate.
 * onCreateView starts the load and shows a progress dialog, and the presenter answers through
 * showOffers, showError or showNetworkError. Each of these dismisses the progress dialog and
 * switches between the list and the info panel. A tap parses the offer's URL with UrlParser into
 * params that ProductListActivity receives. Retry repeats the load.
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
import com.teldetra.android.adapters.OfferAdapter;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.models.Offer;
import com.teldetra.android.presenter.OfferPresenter;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.UrlParser;
import com.teldetra.android.views.OfferView;
import com.teldetra.android.views.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists offers from OfferPresenter and opens a product list for the tapped one.
 */
public class OfferFragment extends Fragment implements OfferView {
    private OfferPresenter offerPresenter;
    /**
     * Starts empty and is swapped for the presenter's list in showOffers. Tap positions index into
     * it.
     */
    private ArrayList<Offer> offers = new ArrayList<>();
    private RecyclerView offerRecycler;
    private OfferAdapter adapter;
    private RelativeLayout infoLayout;
    private TextViewSecondary messageText;
    private LinearLayout retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it already exists when onCreateView calls loadOffers.
        offerPresenter = new OfferPresenter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the collection list layout: a recycler plus an info panel with a message and
        // retry button.
        View rootView = inflater.inflate(R.layout.fragment_collection, container, false);

        offerRecycler = (RecyclerView) rootView.findViewById(R.id.collection_recycler_view);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.info_layout);
        messageText = (TextViewSecondary) rootView.findViewById(R.id.tvMessage);
        // The error panel stays hidden until showError or showNetworkError reveals it.
        infoLayout.setVisibility(View.GONE);
        retryButton = (LinearLayout) rootView.findViewById(R.id.btnRetry);

        // Load offers
        offerPresenter.loadOffers();
        // getInstance is called before the static show, in the same order the retry handler uses.
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(getActivity());

        // Click listener in RecyclerView
        offerRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), offerRecycler, new RecyclerItemTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the offers field, which showOffers replaces at the same time as the
                // adapter, so positions line up with the rows shown.
                Offer offer = offers.get(position);
                Logger.debug("Offer Url is " + offer.getUrl());
                // The offer's URL becomes the key-value params that drive ProductListActivity's
                // query.
                HashMap<String,Object> params = UrlParser.parseUrl(offer.getUrl());

                Intent intent = new Intent(getActivity(), ProductListActivity.class);
                // The parsed HashMap is sent as a Serializable extra, so its values must be
                // serializable too.
                intent.putExtra("params", params);
                getActivity().startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.setVisibility(View.GONE);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(getActivity());
                // Retry hides the error panel and shows the progress dialog before reloading.
                offerPresenter.loadOffers();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only calls super; all setup happens in onCreate and onCreateView.
        super.onActivityCreated(savedInstanceState);
    }

    /***
     * Shows the list of offers
     * @param offers - List of offers
     */
    @Override
    public void showOffers(ArrayList<Offer> offers) {
        // Every outcome dismisses the progress dialog shown by onCreateView or retry.
        ProgressDialogFragment.getInstance().dismiss();
        infoLayout.setVisibility(View.GONE);
        offerRecycler.setVisibility(View.VISIBLE);
        // The list, adapter and layout manager are all replaced on every call, not updated in
        // place.
        this.offers = offers;
        adapter = new OfferAdapter(getActivity(), offers);
        // Setting the layout manager here rather than in onCreateView means it is also replaced on
        // each result.
        offerRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        offerRecycler.setAdapter(adapter);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void showError() {
        ProgressDialogFragment.getInstance().dismiss();
        // The info panel holds the message and the retry button; the list is hidden while it
        // shows.
        infoLayout.setVisibility(View.VISIBLE);
        offerRecycler.setVisibility(View.GONE);
        // Only this path sets the message text.
        messageText.setText("Something went wrong");
    }

    @Override
    public void showNetworkError() {
        // Shows the same panel and retry button as showError, but messageText is not set here.
        ProgressDialogFragment.getInstance().dismiss();
        infoLayout.setVisibility(View.VISIBLE);
        offerRecycler.setVisibility(View.GONE);
    }


}
