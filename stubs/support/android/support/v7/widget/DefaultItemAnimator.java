// Small stand-in for the Android support library's DefaultItemAnimator. The stand-in RecyclerView
// does not animate its rows, so this only marks the choice.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
