package com.calrero;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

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

import unnamed.ApiConstants;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Start, login, OTP, dashboard by role, More menu, logout, auto-login, notifications, profile. */
public class SessionTest extends AppTestCase {

    @Test
    public void startShowsLoginAndWrongPasswordIsRefused() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        next(SplashActivity.class);
        Activity login = next(LoginActivity.class);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.err_msg_uid), ((EditText) login.findViewById(R.id.input_uid)).getError().toString());
        login(server.users.keySet().iterator().next(), "wrong");
        waitFor(() -> dialogText().contains("Invalid user id or password"));
    }

    @Test
    public void otpLoginOpensDashboard() throws Exception {
        login("9000000006", "otp12345");
        Activity otp = next(OTPActivity.class);
        ((EditText) otp.findViewById(R.id.input_otp)).setText("000000");
        otp.findViewById(R.id.btn_otp).performClick();
        waitFor(() -> dialogText().contains("Invalid OTP"));
        ((EditText) otp.findViewById(R.id.input_otp)).setText(server.otps.get("9000000006"));
        otp.findViewById(R.id.btn_otp).performClick();
        Activity home = next(CustomActivity.class);
        assertTrue(screenText(home).contains("Omkar Patil"));
    }

    @Test
    public void dealerMenuAndLogout() throws Exception {
        Activity home = dashboard("9000000002", "dealer123");
        assertTrue(screenText(home).contains("Main ₹ 20000.0"));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> screenText(home).contains(ApiConstants.panelDistributor));
        assertTrue(screenText(home).contains(ApiConstants.menuDownlineHistory));
        tapRow((RecyclerView) home.findViewById(R.id.more_list), ApiConstants.menuLogout);
        assertTrue(home.isFinishing());
        assertEquals("00", new UserSession(home).getApiToken());
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void savedSessionLogsInAgainAndPanProfileIsAsked() throws Exception {
        login("9000000007", "pan12345");
        next(ProfileActivity.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity profile = next(ProfileActivity.class);
        assertTrue(profile.getIntent().getBooleanExtra(ApiConstants.keyPanCard, false));
        ViewGroup form = (ViewGroup) profile.findViewById(R.id.page_body);
        ((EditText) form.getChildAt(1)).setText("ABCDE1234F");
        ((EditText) form.getChildAt(2)).setText("123412341234");
        profile.findViewById(R.id.btn_submit).performClick();
        next(CustomActivity.class);
        assertEquals("ABCDE1234F", server.users.get("9000000007").getString("pancard"));
    }

    @Test
    public void notificationsListAndClear() throws Exception {
        login("9000000001", "retail123");
        next(CustomActivity.class);
        Activity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        waitFor(() -> screenText(list).contains("New login to your account"));
        list.findViewById(R.id.btn_clear).performClick();
        waitFor(() -> !screenText(list).contains("New login to your account"));
        assertTrue(server.store.get("notifications:9000000001").toString().equals("[]"));
    }

    @Test
    public void profileUpdateRefreshesSession() throws Exception {
        login("9000000001", "retail123");
        next(CustomActivity.class);
        Activity profile = Robolectric.buildActivity(MainProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.input_first)).setText("Rahul");
        profile.findViewById(R.id.btn_reg).performClick();
        waitFor(() -> dialogText().contains("Profile updated successfully"));
        waitFor(() -> new UserSession(profile).getFirstName().equals("Rahul"));
        assertEquals("Rahul", server.users.get("9000000001").getString("firstname"));
    }
}
