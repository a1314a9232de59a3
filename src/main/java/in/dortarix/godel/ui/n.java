/*
 * Fragment shown while waiting; its only work is inflating a loading layout.
 */
package in.dortarix.godel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.dortarix.godel.AppResources;

/**
 * The waiting fragment (CachingWebClient finds it by this class name).
 */
public class n extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(AppResources.LayoutRes.dortarix_generic_loading, container, false);
    }
}
