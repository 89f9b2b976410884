/*
 * Wraps an existing FragmentManager and forwards each method it overrides to that manager
 * unchanged, adding no state or checks of its own. Callers that are typed against this class
 * therefore get the wrapped manager's behaviour. Any FragmentManager method that is not overridden
 * here runs the base class code on the wrapper itself, not on the wrapped manager.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * The fragment manager that BaseActivity hands out: the activity's own, under the app's type.
 */
public class AppFragmentManager extends FragmentManager {

    /**
     * The wrapped manager. It is set once in the constructor and is read by every override.
     */
    private final FragmentManager manager;

    /**
     * Package-private, so only code in this package can wrap a manager, as BaseActivity does with
     * its support manager.
     */
    AppFragmentManager(FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * Transactions begun here belong to the wrapped manager, so their commits, back stack and
     * fragment lookups all act on that manager.
     */
    @Override public FragmentTransaction beginTransaction() { return manager.beginTransaction(); }
    @Override public boolean executePendingTransactions() { return manager.executePendingTransactions(); }
    @Override public Fragment findFragmentById(int id) { return manager.findFragmentById(id); }
    @Override public Fragment findFragmentByTag(String tag) { return manager.findFragmentByTag(tag); }
    @Override public void popBackStack() { manager.popBackStack(); }
    @Override public boolean popBackStackImmediate() { return manager.popBackStackImmediate(); }
    @Override public void popBackStack(String name, int flags) { manager.popBackStack(name, flags); }
    @Override public boolean popBackStackImmediate(String name, int flags) { return manager.popBackStackImmediate(name, flags); }
    @Override public void popBackStack(int id, int flags) { manager.popBackStack(id, flags); }
    @Override public boolean popBackStackImmediate(int id, int flags) { return manager.popBackStackImmediate(id, flags); }
    @Override public int getBackStackEntryCount() { return manager.getBackStackEntryCount(); }
    @Override public BackStackEntry getBackStackEntryAt(int index) { return manager.getBackStackEntryAt(index); }
    @Override public void addOnBackStackChangedListener(OnBackStackChangedListener listener) { manager.addOnBackStackChangedListener(listener); }
    @Override public void removeOnBackStackChangedListener(OnBackStackChangedListener listener) { manager.removeOnBackStackChangedListener(listener); }
    @Override public void putFragment(Bundle bundle, String key, Fragment fragment) { manager.putFragment(bundle, key, fragment); }
    @Override public Fragment getFragment(Bundle bundle, String key) { return manager.getFragment(bundle, key); }
    @Override public Fragment.SavedState saveFragmentInstanceState(Fragment fragment) { return manager.saveFragmentInstanceState(fragment); }
    /**
     * dump forwards as well, so debug dumps print the wrapped manager's state.
     */
    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { manager.dump(prefix, fd, writer, args); }
}
