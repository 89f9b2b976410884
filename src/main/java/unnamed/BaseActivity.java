package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * The screens' base: an AppCompatActivity whose fragment manager is the app's own.
 */
public class BaseActivity extends AppCompatActivity {

    private AppFragmentManager fragmentManager;

    @Override
    public AppFragmentManager getSupportFragmentManager() {
        // Built on the first call and then reused, so every caller shares one wrapper.
        if (fragmentManager == null) fragmentManager = new AppFragmentManager(super.getSupportFragmentManager());
        return fragmentManager;
    }
}
