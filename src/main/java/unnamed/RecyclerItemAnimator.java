package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The lists' item animator.
 */
public class RecyclerItemAnimator extends DefaultItemAnimator {
}
