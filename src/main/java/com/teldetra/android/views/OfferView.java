package com.teldetra.android.views;

import com.teldetra.android.models.Offer;

import java.util.ArrayList;

/**
 * Offer screen contract: the loaded offers, an error or a network error.
 */
public interface OfferView {

    void showError();

    void showOffers(ArrayList<Offer> offers);

    void showNetworkError();
}
