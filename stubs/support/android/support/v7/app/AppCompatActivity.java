// Small stand-in for the Android support library's AppCompatActivity, handing on to the framework
// (support-v4 r7's FragmentActivity and the framework action bar).
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Framework ActionBar, not the library's own type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
