// Small stand-in for the Android support library's Snackbar, handing on to the framework: a dark
// bar (message and optional action) added at the bottom of the nearest FrameLayout at or above the
// given view, e.g. a CoordinatorLayout or the window's content view.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's Snackbar, bars here are not queued to show one at a time, animated, or
 * dismissable by swiping; each show adds its bar at once.
 */
public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new LinearLayout(parent.getContext());
        bar.setBackgroundColor(0xFF323232);
        bar.addView(label(text, Color.WHITE), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        View v = view;
        while (!(v instanceof FrameLayout)) {
            v = (View) v.getParent();
        }
        return new Snackbar((ViewGroup) v, text, duration);
    }

    /**
     * The library hides the action when the listener is null, but here it is still added and
     * throws when it is tapped.
     */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        TextView action = label(text, 0xFFFFC107);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            parent.removeView(bar);
        });
        bar.addView(action);
        return this;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE) {
            bar.postDelayed(() -> parent.removeView(bar), duration == LENGTH_LONG ? 2750 : 1500);
        }
    }

    private TextView label(CharSequence text, int color) {
        TextView label = new TextView(parent.getContext());
        label.setText(text);
        label.setTextColor(color);
        label.setPadding(24, 28, 24, 28);
        return label;
    }
}
