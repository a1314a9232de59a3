package com.teldetra.android.views;

import com.teldetra.android.models.Collection;

import java.util.ArrayList;

/**
 * Collection list screen contract: progress toggles plus the loaded collections.
 */
public interface CollectionView {

    void showProgress();

    void showCollections(ArrayList<Collection> collections);

    void hideProgress();

}
