// Small stand-in for the Android support library's TabLayout, handing on to the framework: a
// horizontal LinearLayout with one tab per page of a support-v4 ViewPager.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's TabLayout, this neither scrolls nor draws a selection indicator, and it
 * builds tabs only in setupWithViewPager rather than rebuilding them when the adapter's data
 * changes.
 */
public class TabLayout extends LinearLayout {

    private final List<Tab> tabs = new ArrayList<>();

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds one tab per page title; a click selects the page, a page change selects the tab. */
    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            Tab tab = new Tab(new FrameLayout(getContext())).setCustomView(title);
            tab.view.setOnClickListener(v -> viewPager.setCurrentItem(position));
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
        }
    }

    public static class Tab {
        final FrameLayout view;

        Tab(FrameLayout view) {
            this.view = view;
        }

        public Tab setCustomView(View customView) {
            view.removeAllViews();
            view.addView(customView);
            return this;
        }
    }
}
