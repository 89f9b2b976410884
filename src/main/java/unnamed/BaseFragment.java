package unnamed;

import android.support.v4.app.Fragment;

/**
 * The pages' base; activity(), getHostActivity() and getActivityContext() all give the hosting
 * screen.
 */
public class BaseFragment extends Fragment {

    public BaseActivity activity() {
        return (BaseActivity) getActivity();
    }

    public BaseActivity getHostActivity() {
        return activity();
    }

    public BaseActivity getActivityContext() {
        return activity();
    }
}
