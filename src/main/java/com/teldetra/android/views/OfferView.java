package com.teldetra.android.views;

import com.teldetra.android.models.Offer;

import java.util.ArrayList;

/**
 * Offer screen contract: loading, the loaded offers, or an error.
 */
public interface OfferView {

    void showError();

    void showOffers(ArrayList<Offer> offers);

    void showLoading();
}
