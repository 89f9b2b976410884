package com.calrero;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrero.activity.CustomActivity;
import com.calrero.activity.LoginActivity;
import com.calrero.rbldmr.activity.RBLCreateSenderActivity;
import com.calrero.rbldmr.activity.RBLOTPActivity;
import com.calrero.rbldmr.activity.RBLTabsActivity;
import com.calrero.rbldmr.activity.RBLTransferActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BasePagerAdapter;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** RBL money transfer (issue 7): entry, sender, beneficiaries with OTP, transfer, history, keep-alive, delete. */
public class RblTest extends DmrTestCase {

    /** The remitter's RBL tabs, entered from the Money Transfer tab. */
    private Activity tabs() throws Exception {
        View tab = moneyTab();
        type(tab, R.id.service_mobile, "9800000001");
        tab.findViewById(R.id.btn_rbl).performClick();
        Activity tabs = next(RBLTabsActivity.class);
        waitFor(() -> screenText(tabs).contains("Kiran Rao"));
        return tabs;
    }

    @Test
    public void entryOpensTabsOrSenderRegistration() throws Exception {
        View tab = moneyTab();
        type(tab, R.id.service_mobile, "98000");
        tab.findViewById(R.id.btn_rbl).performClick();
        assertTrue(((EditText) tab.findViewById(R.id.service_mobile)).getError() != null);
        type(tab, R.id.service_mobile, "9800000009");
        tab.findViewById(R.id.btn_rbl).performClick();
        next(RBLCreateSenderActivity.class);
        type(tab, R.id.service_mobile, "9800000001");
        tab.findViewById(R.id.btn_rbl).performClick();
        Activity tabs = next(RBLTabsActivity.class);
        waitFor(() -> screenText(tabs).contains("Asha Verma\nAvailable Monthly Limit ₹ 25000.0"));
    }

    @Test
    public void registerSenderSendsTypedMobileAndChecksLastName() throws Exception {
        View tab = moneyTab();
        type(tab, R.id.service_mobile, "9800000009");
        tab.findViewById(R.id.btn_rbl).performClick();
        Activity form = next(RBLCreateSenderActivity.class);
        type(form, R.id.input_username, "9800000007");
        type(form, R.id.input_first, "Ravi");
        type(form, R.id.input_birth, "1990-01-01");
        type(form, R.id.input_address, "400001");
        form.findViewById(R.id.btn_add).performClick();
        assertEquals(form.getString(R.string.err_msg_last_name), text(form, R.id.errorinputLast));
        type(form, R.id.input_last, "Kumar");
        form.findViewById(R.id.btn_add).performClick();
        waitFor(() -> dialogText().contains("Sender 9800000007 registered"));
        assertEquals("Kumar", rows("rbl.remitters").get(1).getString("LastName"));
    }

    @Test
    public void addBeneficiaryValidatesAndNeedsOtp() throws Exception {
        Activity tabs = tabs();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> tabs.findViewById(R.id.input_name) != null);
        tabs.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.errorinputName).getVisibility());
        type(tabs, R.id.input_name, "Meena Shah");
        type(tabs, R.id.input_mobile, "9822222222");
        type(tabs, R.id.input_number, "55556666");
        assertEquals(3, AppCache.banks.size());
        tabs.findViewById(R.id.search).performClick();
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.banklist);
        banks.performItemClick(banks, 1, 1);
        assertEquals("HDFC0000001", text(tabs, R.id.input_ifsc));
        ShadowDialog.getLatestDialog().dismiss();
        tabs.findViewById(R.id.btn_validate).performClick();
        press(tabs.getString(R.string.yes));
        waitFor(() -> dialogText().contains("belongs to Account Holder 6666"));
        assertEquals("Account Holder 6666", text(tabs, R.id.input_name));
        tabs.findViewById(R.id.btn_add).performClick();
        Activity otp = next(RBLOTPActivity.class);
        type(otp, R.id.input_otc, "1");
        otp.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Invalid OTP"));
        otp.findViewById(R.id.re_otc).performClick();
        waitFor(() -> dialogText().contains("OTP sent again"));
        type(otp, R.id.input_otc, server.otps.get("rbl:RB1002"));
        otp.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Beneficiary Account Holder 6666 validated"));
        press("OK");
        waitFor(() -> screenText(next(RBLTabsActivity.class)).contains("Account Holder 6666"));
    }

    @Test
    public void transferChecksLimitsAndShowsInHistory() throws Exception {
        Activity tabs = tabs();
        tabs.findViewById(R.id.trans).performClick();
        Activity transfer = next(RBLTransferActivity.class);
        type(transfer, R.id.input_amt, "30000");
        transfer.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Maximum amount is ₹ 25000", text(transfer, R.id.errorinputAmt));
        assertTrue(!dialogText().contains("Amount"));
        type(transfer, R.id.input_amt, "600");
        transfer.findViewById(R.id.btn_transfer).performClick();
        press(transfer.getString(R.string.confirm));
        waitFor(() -> dialogText().contains("INSUFFICIENT BALANCE"));
        type(transfer, R.id.input_amt, "100");
        transfer.findViewById(R.id.btn_transfer).performClick();
        press(transfer.getString(R.string.confirm));
        waitFor(() -> dialogText().contains("SUCCESS\nRs 100.00 sent to Kiran Rao"));
        waitFor(() -> screenText(transfer).contains("Available Monthly Limit ₹ 24900.0"));
        assertEquals("400.00", server.users.get(UID).getString("dmrbalance"));
        transfer.onBackPressed();
        Activity back = next(RBLTabsActivity.class);
        waitFor(() -> screenText(back).contains("UTR UDM100001"));
    }

    @Test
    public void deleteBeneficiaryAndRefusedKeepAlive() throws Exception {
        Activity tabs = tabs();
        tabs.findViewById(R.id.del).performClick();
        press(tabs.getString(R.string.yes));
        waitFor(() -> shown("Beneficiary Kiran Rao deleted"));
        assertEquals(0, rows("rbl.beneficiaries").size());
        ((Map<?, ?>) server.store.get("rbl.sessions")).clear();
        Robolectric.buildActivity(RBLCreateSenderActivity.class).setup();
        waitFor(() -> dialogText().contains("Session expired"));
    }
}

/** Logging in, the dashboard's Money Transfer tab, and screen helpers. */
abstract class DmrTestCase extends AppTestCase {

    static final String UID = "9000000001", PWD = "retail123";
    static boolean HOST = false;

    /** The app's singletons keep the first test's Context (and its preferences), and the dashboard's start flag: a fresh start. */
    @Before
    public void freshStatics() throws Exception {
        ClassLoader loader = ApiConstants.class.getClassLoader();
        File dir = new File(loader.getResource("unnamed/ApiConstants.class").toURI()).getParentFile();
        for (String name : dir.list()) {
            if (!name.endsWith(".class") || name.startsWith("NetworkSingleton") || name.startsWith("TransferLimits")) continue;
            Class<?> type = Class.forName("unnamed." + name.substring(0, name.length() - 6), false, loader);
            if (Arrays.stream(type.getDeclaredMethods()).noneMatch(m -> m.getName().equals("getInstance"))) continue;
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == type || field.getType() == UserSession.class)) {
                    field.setAccessible(true);
                    System.out.println("RESET " + type.getSimpleName() + "." + field.getName());
                    field.set(null, null);
                }
        }
        ApiConstants.showProgress = true;
        System.out.println("LIMITS " + unnamed.TransferLimits.instance);
    }

    @Before
    public void grant() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    Activity next(Class<? extends Activity> expected) throws Exception {
        final Intent[] started = new Intent[1];
        try {
            waitFor(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + expected.getSimpleName() + "; dialog: " + dialogText());
        }
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Logs in, opens the dashboard's Recharge page and its Money Transfer tab. */
    View moneyTab() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_uid, UID);
        type(login, R.id.input_pwd, PWD);
        login.findViewById(R.id.btn_login).performClick();
        next(CustomActivity.class);
        if (HOST) {
            waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
            unnamed.BaseActivity host = Robolectric.buildActivity(unnamed.BaseActivity.class).setup().get();
            unnamed.ServiceTabFragment fragment = new unnamed.ServiceTabFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            host.getSupportFragmentManager().executePendingTransactions();
            return fragment.getView();
        }
        Activity home = next(CustomActivity.class);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        ViewPager pager = home.findViewById(R.id.viewpagerrecharge);
        BasePagerAdapter adapter = (BasePagerAdapter) pager.getAdapter();
        int position = 0;
        while (!adapter.getPageTitle(position).equals("Money Transfer")) position++;
        pager.setCurrentItem(position);
        final int page = position;
        waitFor(() -> adapter.getItem(page).getView() != null);
        return adapter.getItem(page).getView();
    }

    static void type(Object screen, int id, String text) {
        View field = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        ((EditText) field).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the button labelled label in the dialog on top. */
    static void press(String label) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        if (button == null) throw new AssertionError("no button " + label + " in " + dialogText());
        button.performClick();
    }

    /** Whether a dialog with this text has been shown. */
    static boolean shown(String text) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> textOf(d.getWindow().getDecorView()).contains(text));
    }

    /** Clicks the (first) button labelled label on the screen. */
    static void tap(Activity screen, String label) {
        find(screen.getWindow().getDecorView(), label).performClick();
    }

    static View find(View view, String label) {
        if (view instanceof Button) return ((Button) view).getText().toString().equals(label) ? view : null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    @SuppressWarnings("unchecked")
    List<JSONObject> rows(String name) {
        return (List<JSONObject>) server.store.get(name);
    }
}
