package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The pages' base; activity(), getHostActivity() and getActivityContext() all give the hosting
 * screen.
 */
public class BaseFragment extends Fragment {

    public BaseActivity activity() {
        // A host that is not a BaseActivity throws ClassCastException here.
        return (BaseActivity) getActivity();
    }

    public BaseActivity getHostActivity() {
        return activity();
    }

    public BaseActivity getActivityContext() {
        return activity();
    }

    /** A string resource's text. */
    public String textOf(int id) {
        return getString(id);
    }

    /** The newer framework's attach callback, which r7's Fragment knows as onAttach(Activity). */
    public void onAttach(Context context) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast selects the Context overload. Without it the call would resolve to this method
        // and recurse.
        onAttach((Context) activity);
    }
}
