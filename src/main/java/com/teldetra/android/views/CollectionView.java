package com.teldetra.android.views;

import com.teldetra.android.models.Collection;

import java.util.ArrayList;

/**
 * Collection list screen contract: the loaded collections, a failure or a network error.
 */
public interface CollectionView {

    void showError();

    void showCollections(ArrayList<Collection> collections);

    void showNetworkError();

}
