// Small stand-in for the Android support library's LinearLayoutManager. The stand-in RecyclerView
// always lays its rows out in a vertical list, so this only marks that choice.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
