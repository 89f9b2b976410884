package com.calrero;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrero.activity.CustomActivity;
import com.calrero.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;
import unnamed.AccountApi;
import unnamed.ApiConstants;
import unnamed.BaseActivity;
import unnamed.NetworkSingleton;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;

/**
 * Base of the app's tests: the stand-in server with fresh state, the app pointed at it, waiting
 * for replies while the main looper runs, logging in, and finding and using screens and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final String UID = "9000000001", PWD = "retail123";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.shared();
        server.reset();
        System.setProperty("server.url", server.url());
        // Granted up front so the app's checks for these permissions pass.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        ApiConstants.showProgress = true;
        // Must come before dropSingletons, which nulls NetworkSingleton.instance and would lose
        // the queue that still holds the last test's requests.
        stopRequests();
        dropSingletons();
    }

    /** The requests of the last test that are still under way must not answer into this one. */
    private static void stopRequests() throws Exception {
        Field instance = NetworkSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        NetworkSingleton network = (NetworkSingleton) instance.get(null);
        if (network == null) return;
        // The predicate matches every request; stop then halts the queue's dispatcher threads.
        network.getRequestQueue().cancelAll(request -> true);
        network.getRequestQueue().stop();
    }

    /** The app's singletons keep the Context of the test that made them: each test makes its own. */
    private static void dropSingletons() throws Exception {
        // The app's classes must sit in a directory on the class path; a resource inside a jar
        // gives a URI that new File rejects.
        File dir = new File(ClassLoader.getSystemClassLoader().getResource("unnamed").toURI());
        for (String name : dir.list()) {
            if (!name.endsWith(".class") || name.contains("$")) continue;
            // Passing false leaves static initializers unrun, so listing a class has no side
            // effects.
            Class<?> type = Class.forName("unnamed." + name.replace(".class", ""), false, ApiConstants.class.getClassLoader());
            // Matches the singleton's own-typed field: in VerificationHandler it clears instance
            // but not session, which getInstance makes again whenever it makes a new instance.
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        }
    }

    /** Points the app at a loopback port where nothing listens: each request fails with no response. */
    protected static void unreachable() throws Exception {
        // Port 0 takes a free port; closing the socket at the end of the block leaves nothing
        // listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("server.url", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** The activity that the app starts next, created as the system would, once it is started. */
    protected Activity next(Class<? extends Activity> expected) throws Exception {
        final Intent[] started = new Intent[1];
        try {
            waitFor(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + expected.getSimpleName() + "; dialog: " + dialogText());
        }
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Real time, not the looper's clock, because replies come from Volley's network threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Volley posts replies to the main looper, so nothing is delivered until it is idled.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Types uid and pwd into the login screen and taps Login. */
    protected Activity login(String uid, String pwd) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_uid, uid);
        type(login, R.id.input_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Starts the app afresh, logs in without OTP and opens the dashboard (it starts again once the operators have loaded). */
    protected Activity dashboard(String uid, String pwd) throws Exception {
        ApiConstants.showProgress = true;
        login(uid, pwd);
        next(CustomActivity.class);
        // The first CustomActivity is dropped; the one started after the operators load is
        // returned.
        return next(CustomActivity.class);
    }

    /** Taps the dashboard's More row labelled label and returns the intent that it starts. */
    protected Intent tapMenu(Activity home, String label) throws Exception {
        ViewPager pages = home.findViewById(R.id.viewpager);
        RecyclerView list = page(home, R.id.viewpager, pages.getAdapter().getCount() - 1).findViewById(R.id.more_list);
        // Advances the main looper by one second so delayed posts run before the row is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapRow(list, label);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen that the dashboard's More row labelled label opens. */
    protected Activity more(Activity home, String label, Class<? extends Activity> screen) throws Exception {
        Intent started = tapMenu(home, label);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Logs in and opens the screen of the More row labelled label. */
    protected Activity fromMore(String uid, String pwd, String label, Class<? extends Activity> screen) throws Exception {
        return more(dashboard(uid, pwd), label, screen);
    }

    /** The dashboard's Recharge page tab titled title. */
    protected View rechargeTab(Activity home, String title) throws Exception {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        ViewPager pager = home.findViewById(R.id.viewpagerrecharge);
        int position = 0;
        while (!pager.getAdapter().getPageTitle(position).equals(title)) position++;
        return page(home, R.id.viewpagerrecharge, position);
    }

    /** The view of page position of the pager pagerId once it is built. */
    protected View page(Activity activity, int pagerId, int position) throws Exception {
        waitFor(() -> ((ViewPager) activity.findViewById(pagerId)).getAdapter() != null);
        ViewPager pager = activity.findViewById(pagerId);
        pager.setCurrentItem(position);
        // a rebuilt adapter's pages are not shown where the manager still holds the first ones
        waitFor(() -> shownPage(activity, pagerId, position) != null);
        return shownPage(activity, pagerId, position);
    }

    private static View shownPage(Activity activity, int pagerId, int position) {
        // FragmentPagerAdapter tags its pages this way: pager id 42 at position 2 gives
        // "android:switcher:42:2".
        Fragment page = ((BaseActivity) activity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
        // Null until the fragment is added and its view created, which page polls for.
        return page == null ? null : page.getView();
    }

    /** Logs uid in through the login request that the login screen sends, and returns the app. */
    protected Context loginRequest(String uid, String pwd) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] code = new String[1];
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.keyUid, uid);
        params.put(ApiConstants.keyPwd, pwd);
        params.put(ApiConstants.keyIp, "127.0.0.1");
        params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
        AccountApi.getInstance(context).sendLoginRequest((type, message) -> code[0] = type, uid, pwd, true, ApiConstants.loginUrl, params);
        waitFor(() -> code[0] != null);
        assertEquals("SUCCESS", code[0]);
        return context;
    }

    /** Posts to the stand-in server with the session's token (seeding state the way the app's requests would). */
    protected String post(String path, String... keysAndValues) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "//ws/" + path).openConnection();
        connection.setDoOutput(true);
        // The token comes from the session, so a login must have stored it first.
        StringBuilder body = new StringBuilder("apiToken=" + new UserSession(RuntimeEnvironment.getApplication()).getApiToken());
        // Only values are URL-encoded, so keys must already be plain form names; an odd count of
        // arguments throws.
        for (int i = 0; i < keysAndValues.length; i += 2)
            body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // "\\A" makes the whole body one token; an empty body makes next throw
        // NoSuchElementException.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A list that the stand-in server keeps. */
    @SuppressWarnings("unchecked")
    protected List<JSONObject> rows(String name) {
        return (List<JSONObject>) server.store.get(name);
    }

    protected static EditText field(Object root, int id) {
        // root must be an Activity or a View, and id must name an EditText, or a
        // ClassCastException follows.
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    protected static void type(Object root, int id, String text) {
        field(root, id).setText(text);
    }

    protected static String error(Object root, int id) {
        // A field with no error gives "null".
        return String.valueOf(field(root, id).getError());
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the button labelled label in the dialog on top. */
    protected static void press(String label) {
        // With no dialog shown yet, getLatestDialog is null and this throws NullPointerException.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        if (button == null) throw new AssertionError("no button " + label + " in " + dialogText());
        button.performClick();
    }

    /** Clicks the (first) button labelled label on the screen. */
    protected static void tap(Activity screen, String label) {
        find(screen.getWindow().getDecorView(), label).performClick();
    }

    protected static View find(View view, String label) {
        // Depth-first in child order, so the first matching button wins.
        if (view instanceof Button) return ((Button) view).getText().toString().equals(label) ? view : null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** Touches the first row of list that shows label, as a finger would, with the whole list laid out. */
    protected static void tapRow(RecyclerView list, String label) {
        // An exact 480-px width and unbounded height make the RecyclerView lay out every row, not
        // only those a screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matching uses contains, not equals, so "Pay" would also match a row showing "Payee".
            if (!textOf(row).contains(label)) continue;
            long now = SystemClock.uptimeMillis();
            float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // Up 50 ms after down, well under the long-press timeout, so the list sees a click.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            return;
        }
        throw new AssertionError("no row " + label);
    }

    /** All the text that a view tree shows, joined by newlines. */
    protected static String textOf(View view) {
        // Covers Buttons and EditTexts too; each text ends with a newline, so a dialog titled
        // "Success" with message "OTP sent" reads "Success\nOTP sent\n".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        // GONE and INVISIBLE children and everything under them are left out.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE)
                    text.append(textOf(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /** The text of the dialog on top, or "" when none shows. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? textOf(dialog.getWindow().getDecorView()) : "";
    }

    /** Whether a dialog with this text has been shown. */
    protected static boolean shown(String text) {
        // Includes dismissed dialogs, so a message that has since closed still counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> textOf(d.getWindow().getDecorView()).contains(text));
    }

    /** How many dialogs have shown the internal-error message (a request that got no reply). */
    protected static long internalErrors() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> textOf(d.getWindow().getDecorView()).contains(ApiConstants.msgInternalError)).count();
    }

    protected static String screenText(Activity activity) {
        return textOf(activity.getWindow().getDecorView());
    }
}
