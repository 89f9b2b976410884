/*
 * Each test drives real activities under Robolectric, either built directly or replayed from the
 * start the previous screen made, and then waits for dialog or screen text, because results are
 * polled for rather than expected at once. Some steps also read the server's users, otps and store
 * maps, so a change is checked on the screen and where the app sent it. Several tests end by
 * calling unreachable() and expecting the internal-error message, so the same screen is checked
 * once with a working server and once without. ApiConstants.showProgress and the server.url system
 * property are static, JVM-wide settings that the later tests change.
 */
package com.calrero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calrero.activity.ChangePasswordActivity;
import com.calrero.activity.CustomActivity;
import com.calrero.activity.LoginActivity;
import com.calrero.activity.MainProfileActivity;
import com.calrero.activity.NotificationsActivity;
import com.calrero.activity.OTPActivity;
import com.calrero.activity.ProfileActivity;
import com.calrero.activity.SplashScreenActivity;
import com.calrero.splash.SplashActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.MenuItem;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start, login, OTP (typed or read from the SMS), dashboard by role, More menus and pages, logout, auto-login, notifications, profile. */
public class SessionTest extends AppTestCase {

    @Test
    public void startShowsLoginAndWrongPasswordIsRefused() throws Exception {
        // The launch chain is checked one hop at a time: SplashScreenActivity, then
        // SplashActivity, then LoginActivity.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        next(SplashActivity.class);
        Activity login = next(LoginActivity.class);
        // Clicking login with the user id left empty must put the err_msg_uid error on input_uid.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.err_msg_uid), ((EditText) login.findViewById(R.id.input_uid)).getError().toString());
        // Whichever user id server.users yields first is tried with the password "wrong", so no
        // single seed entry is assumed.
        login(server.users.keySet().iterator().next(), "wrong");
        waitFor(() -> dialogText().contains("Invalid user id or password"));
        // From here the server is unreachable, so even the valid UID and PWD pair must end in the
        // generic internal-error message.
        unreachable();
        login(UID, PWD);
        waitFor(() -> dialogText().contains(ApiConstants.msgInternalError));
    }

    @Test
    public void otpLoginOpensDashboard() throws Exception {
        // This SMS arrives before the login below, so it comes before any OTP exists for this
        // user.
        receiveSms("Your login OTP is 111111");
        login("9000000006", "otp12345");
        Activity otp = next(OTPActivity.class);
        // The code the server issued for this number is read straight from server.otps, so the
        // test knows it without parsing a message.
        String sent = server.otps.get("9000000006");
        receiveSms("Your login OTP is " + sent);
        // The app must take the code from the received SMS and fill input_otp by itself.
        waitFor(() -> text(otp, R.id.input_otp).equals(sent));
        // A wrong code typed over the auto-filled one must be refused with Invalid OTP before the
        // issued one is accepted.
        type(otp, R.id.input_otp, "000000");
        otp.findViewById(R.id.btn_otp).performClick();
        waitFor(() -> dialogText().contains("Invalid OTP"));
        type(otp, R.id.input_otp, sent);
        otp.findViewById(R.id.btn_otp).performClick();
        Activity home = next(CustomActivity.class);
        // The dashboard must greet the user behind 9000000006 by full name.
        assertTrue(screenText(home).contains("Omkar Patil"));
    }

    @Test
    public void dealerMenuRowsOpenTheirScreensAndLogout() throws Exception {
        Activity home = dashboard("9000000002", "dealer123");
        // The dealer's header shows the main wallet as a rupee amount with one decimal, here
        // 20000.0.
        assertTrue(screenText(home).contains("Main ₹ 20000.0"));
        assertTrue(textOf(page(home, R.id.viewpager, 0)).contains("Welcome Deepa"));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The third page holds the menu, and for a dealer it contains the Distributor panel and
        // the downline history rows.
        waitFor(() -> screenText(home).contains(ApiConstants.panelDistributor));
        assertTrue(screenText(home).contains(ApiConstants.menuDownlineHistory));
        Map<String, Activity> screens = new HashMap<>();
        // The loop walks a copy of AppCache.menuItems and skips Logout, which is tapped last
        // because it ends the session that every other row still needs.
        for (MenuItem item : new ArrayList<>(AppCache.menuItems))
            if (!item.getLabel().equals(ApiConstants.menuLogout)) {
                Intent started = tapMenu(home, item.getLabel());
                // Each started intent is turned back into its activity class by name and set up
                // with that intent, so every row's screen runs its onCreate; screens maps the row
                // label to that activity.
                screens.put(item.getLabel(), Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get());
            }
        // The wait covers two screens that show server data: the IFSC on Bank Details and the 0.50
        // % rate on Recharge Commission.
        waitFor(() -> screenText(screens.get(ApiConstants.menuBankDetails)).contains("IFSC : SBIN0000001")
                && screenText(screens.get(ApiConstants.menuRechargeCommission)).contains("Commission : 0.50 %"));
        tapMenu(home, ApiConstants.menuLogout);
        assertTrue(home.isFinishing());
        // After logout the saved API token reads "00", and the SplashActivity launch that follows
        // must then go to the login form.
        assertEquals("00", new UserSession(home).getApiToken());
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void savedSessionLogsInAgainAndPanProfileIsAsked() throws Exception {
        // For 9000000007, login leads to ProfileActivity and not to the dashboard.
        login("9000000007", "pan12345");
        next(ProfileActivity.class);
        // Relaunching SplashActivity reuses the saved session and asks for the profile again, now
        // with keyPanCard set true in the intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity profile = next(ProfileActivity.class);
        assertTrue(profile.getIntent().getBooleanExtra(ApiConstants.keyPanCard, false));
        // The form's fields are taken by position under page_body: child 1 gets the PAN and child
        // 2 the twelve-digit number.
        ViewGroup form = (ViewGroup) profile.findViewById(R.id.page_body);
        ((EditText) form.getChildAt(1)).setText("ABCDE1234F");
        ((EditText) form.getChildAt(2)).setText("123412341234");
        profile.findViewById(R.id.btn_submit).performClick();
        next(CustomActivity.class);
        // The submitted PAN must reach the server's record for this user.
        assertEquals("ABCDE1234F", server.users.get("9000000007").getString("pancard"));
        // Once the PAN is saved, both the saved session and a fresh login go straight to the
        // dashboard.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(CustomActivity.class);
        login("9000000007", "pan12345");
        next(CustomActivity.class);
    }

    @Test
    public void notificationsListAndClear() throws Exception {
        login("9000000001", "retail123");
        next(CustomActivity.class);
        // The login notice created by the login above must appear in the list.
        Activity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        waitFor(() -> screenText(list).contains("New login to your account"));
        list.findViewById(R.id.btn_clear).performClick();
        waitFor(() -> !screenText(list).contains("New login to your account"));
        // Clearing empties this user's stored list, and "[]" is the string form of that empty
        // list.
        assertTrue(server.store.get("notifications:9000000001").toString().equals("[]"));
        unreachable();
        Robolectric.buildActivity(NotificationsActivity.class).setup();
        waitFor(() -> dialogText().contains(ApiConstants.msgInternalError));
    }

    @Test
    public void profileUpdateRefreshesSessionAndHeader() throws Exception {
        Activity home = dashboard("9000000001", "retail123");
        Activity profile = more(home, ApiConstants.menuProfile, MainProfileActivity.class);
        ((EditText) profile.findViewById(R.id.input_first)).setText("Rahul");
        profile.findViewById(R.id.btn_reg).performClick();
        waitFor(() -> dialogText().contains("Profile updated successfully"));
        // The home activity, which is still open, must pick up the new first name joined to the
        // unchanged last name Kumar.
        waitFor(() -> text(home, R.id.name).equals("Rahul Kumar"));
        assertEquals("Rahul", new UserSession(profile).getFirstName());
        assertEquals("Rahul", server.users.get("9000000001").getString("firstname"));
    }

    @Test
    public void changePasswordIsCheckedByTheNextLogin() throws Exception {
        Activity page = more(dashboard("9000000001", "retail123"), ApiConstants.menuChangePassword, ChangePasswordActivity.class);
        ViewGroup form = (ViewGroup) page.findViewById(R.id.page_body);
        // Submitting the empty form puts err_msg_field on child 1 of page_body, and String.valueOf
        // lets the comparison work even when no error was set.
        page.findViewById(R.id.btn_submit).performClick();
        assertEquals(page.getString(R.string.err_msg_field), String.valueOf(((EditText) form.getChildAt(1)).getError()));
        ((EditText) form.getChildAt(1)).setText("wrong");
        ((EditText) form.getChildAt(2)).setText("newpass1");
        page.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> dialogText().contains("Old password is wrong"));
        ((EditText) form.getChildAt(1)).setText("retail123");
        ((EditText) form.getChildAt(2)).setText("newpass1");
        page.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> dialogText().contains("Password changed successfully"));
        // After the change the old password must be refused and the new one must open the
        // dashboard.
        login("9000000001", "retail123");
        waitFor(() -> dialogText().contains("Invalid user id or password"));
        login("9000000001", "newpass1");
        next(CustomActivity.class);
    }

    @Test
    public void superDealerAndApiMemberDashboards() throws Exception {
        Activity home = dashboard("9000000004", "sdealer123");
        // A super dealer gets three pages, and the third page's text has the Super Distributor
        // title starting at offset 2, the offset passed to startsWith.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(textOf(page(home, R.id.viewpager, 2)).startsWith(ApiConstants.panelSuperDistributor, 2));
        ApiConstants.showProgress = true;
        Activity member = dashboard("9000000005", "api12345");
        ViewPager pages = member.findViewById(R.id.viewpager);
        // An API member gets only two pages, titled Home and More, and Change Password is reached
        // from More.
        assertEquals("Home More", pages.getAdapter().getPageTitle(0) + " " + pages.getAdapter().getPageTitle(1));
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(textOf(page(member, R.id.viewpager, 1)).contains(ApiConstants.menuChangePassword));
    }

    /** The phone receiving an SMS with text: a GSM SMS-DELIVER pdu (sender 1234, UCS-2 text). */
    private static void receiveSms(String text) throws Exception {
        // UTF-16BE gives two bytes per character here: "Your login OTP is 111111" has 24
        // characters, so 48 bytes, and body.length becomes the last header byte.
        byte[] body = text.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08, 0x62, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length});
        pdu.write(body);
        // The pdu goes in the pdus extra with format 3gpp, the shape the platform's SMS_RECEIVED
        // broadcast uses, so any receiver registered for that action gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
    }

    @Test
    public void noConnectionOrNoReplyLeavesNoScreenStuck() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the splash screen must show no_net_connection_view.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        org.robolectric.android.controller.ActivityController<SplashScreenActivity> start = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(() -> start.get().findViewById(R.id.no_net_connection_view).getVisibility() == android.view.View.VISIBLE);
        // The splash screen is backed out of and destroyed while offline, and the network is then
        // restored; the 2.5 second sleep and the idle main looper let any delayed start run, and
        // none may appear.
        start.get().onBackPressed();
        start.destroy();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        Thread.sleep(2500);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        dashboard(UID, PWD);
        // With a saved session but no network, the test sleeps past the request timeout, and
        // SplashActivity must then have fallen back to the login form.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Thread.sleep(ApiConstants.timeoutMillis + 500);
        next(LoginActivity.class);

        ApiConstants.showProgress = true;
        Activity home = Robolectric.buildActivity(CustomActivity.class).setup().get();
        // While offline the dashboard shows the fab, and tapping it once the network is back must
        // start CustomActivity again.
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        home.findViewById(R.id.fab).performClick();
        next(CustomActivity.class);

        // The socket listens with a backlog of one and never accepts, so the connection completes
        // but no reply ever comes and the request keeps waiting.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // server.url now points at the silent socket's port on the loopback address.
            System.setProperty("server.url", "http://127.0.0.1:" + silent.getLocalPort());
            ApiConstants.showProgress = true;
            org.robolectric.android.controller.ActivityController<CustomActivity> waiting = Robolectric.buildActivity(CustomActivity.class).setup();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Destroying the activity while its request still waits must dismiss the progress
            // dialog it opened.
            waiting.destroy();
            assertTrue(!progress.isShowing());
        }
    }
}
