package in.dortarix.godel.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the helper fragments the browser shows over its page.
 */
public abstract class BaseFragment extends Fragment {
}
