/*
 * Exercises the RBL money-transfer screens against the test server, mostly entering through the
 * dashboard's Money Transfer tab with a mobile number, which tabs() wraps for tests that start on
 * an existing remitter. Because the tabs rebuild their pages on each reply, settled() reads
 * Volley's in-flight request set by reflection and waits until it is empty before page checks.
 * Other tests check the static callbacks in ApiConstants after the screen is destroyed, count
 * "Session expired" dialogs to bound keep-alive retries, and search ShadowLog to show request
 * parameters are not logged.
 */
package com.calrero;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calrero.rbldmr.activity.RBLCreateSenderActivity;
import com.calrero.rbldmr.activity.RBLOTPActivity;
import com.calrero.rbldmr.activity.RBLTabsActivity;
import com.calrero.rbldmr.activity.RBLTransferActivity;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.NetworkSingleton;
import unnamed.RemitterQueryRequest;
import unnamed.TransferRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RBL money transfer: entry, sender, beneficiaries with OTP, transfer, history, keep-alive, delete. */
public class RblTest extends AppTestCase {

    /** The remitter's RBL tabs, entered from the Money Transfer tab. */
    private Activity tabs() throws Exception {
        // The tab for mobile 9800000001 leads to the remitter's tabs.
        View tab = rechargeTab(dashboard(UID, PWD), "Money Transfer");
        type(tab, R.id.service_mobile, "9800000001");
        tab.findViewById(R.id.btn_rbl).performClick();
        Activity tabs = next(RBLTabsActivity.class);
        // Waiting for the beneficiary name means the first list load has arrived.
        waitFor(() -> screenText(tabs).contains("Kiran Rao"));
        return tabs;
    }

    @Test
    public void entryOpensTabsOrSenderRegistration() throws Exception {
        View tab = rechargeTab(dashboard(UID, PWD), "Money Transfer");
        // A five-digit number is rejected on the field itself, with no screen opened.
        type(tab, R.id.service_mobile, "98000");
        tab.findViewById(R.id.btn_rbl).performClick();
        assertTrue(((EditText) tab.findViewById(R.id.service_mobile)).getError() != null);
        // 9800000009 has no remitter, so the entry opens sender registration.
        type(tab, R.id.service_mobile, "9800000009");
        tab.findViewById(R.id.btn_rbl).performClick();
        next(RBLCreateSenderActivity.class);
        type(tab, R.id.service_mobile, "9800000001");
        tab.findViewById(R.id.btn_rbl).performClick();
        Activity tabs = next(RBLTabsActivity.class);
        // For a registered number the tabs show the remitter name with its monthly limit on the
        // next line.
        waitFor(() -> screenText(tabs).contains("Asha Verma\nAvailable Monthly Limit ₹ 25000.0"));
    }

    @Test
    public void registerSenderSendsTypedMobileAndChecksLastName() throws Exception {
        View tab = rechargeTab(dashboard(UID, PWD), "Money Transfer");
        type(tab, R.id.service_mobile, "9800000009");
        tab.findViewById(R.id.btn_rbl).performClick();
        Activity form = next(RBLCreateSenderActivity.class);
        // The form's mobile is changed to 9800000007; the success dialog and the stored row prove
        // the typed number is the one sent.
        type(form, R.id.input_username, "9800000007");
        type(form, R.id.input_first, "Ravi");
        type(form, R.id.input_birth, "1990-01-01");
        type(form, R.id.input_address, "400001");
        form.findViewById(R.id.btn_add).performClick();
        // Without a last name the form shows its last-name error and stays put.
        assertEquals(form.getString(R.string.err_msg_last_name), text(form, R.id.errorinputLast));
        type(form, R.id.input_last, "Kumar");
        form.findViewById(R.id.btn_add).performClick();
        waitFor(() -> dialogText().contains("Sender 9800000007 registered"));
        // The new sender is the second row in the server's "rbl.remitters" table.
        assertEquals("Kumar", rows("rbl.remitters").get(1).getString("LastName"));
    }

    @Test
    public void addBeneficiaryValidatesAndNeedsOtp() throws Exception {
        Activity tabs = tabs();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 is inflated only after the pager switches to it, so its fields exist only after a
        // wait.
        waitFor(() -> tabs.findViewById(R.id.input_name) != null);
        tabs.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.errorinputName).getVisibility());
        type(tabs, R.id.input_name, "Meena Shah");
        type(tabs, R.id.input_mobile, "9822222222");
        type(tabs, R.id.input_number, "55556666");
        // By this point the bank cache holds exactly three banks.
        assertEquals(3, AppCache.banks.size());
        tabs.findViewById(R.id.search).performClick();
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.banklist);
        // Position 1 in the bank list fills IFSC HDFC0000001.
        banks.performItemClick(banks, 1, 1);
        assertEquals("HDFC0000001", text(tabs, R.id.input_ifsc));
        // The bank dialog is dismissed so the next press() acts on the validation prompt.
        ShadowDialog.getLatestDialog().dismiss();
        tabs.findViewById(R.id.btn_validate).performClick();
        press(tabs.getString(R.string.yes));
        waitFor(() -> dialogText().contains("belongs to Account Holder 6666"));
        // The verified name is "Account Holder " plus the last four digits of 55556666, that is
        // 6666.
        assertEquals("Account Holder 6666", text(tabs, R.id.input_name));
        tabs.findViewById(R.id.btn_add).performClick();
        Activity otp = next(RBLOTPActivity.class);
        // A wrong code, then a resend, then the resent code read under "rbl:RB1002".
        type(otp, R.id.input_otc, "1");
        otp.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Invalid OTP"));
        otp.findViewById(R.id.re_otc).performClick();
        waitFor(() -> dialogText().contains("OTP sent again"));
        type(otp, R.id.input_otc, server.otps.get("rbl:RB1002"));
        otp.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Beneficiary Account Holder 6666 validated"));
        press("OK");
        Activity back = next(RBLTabsActivity.class);
        waitFor(() -> screenText(back).contains("Account Holder 6666"));
    }

    @Test
    public void transferChecksLimitsAndShowsInHistory() throws Exception {
        Activity tabs = tabs();
        tabs.findViewById(R.id.trans).performClick();
        Activity transfer = next(RBLTransferActivity.class);
        type(transfer, R.id.input_amt, "30000");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // 30000 is over the 25000 maximum: the field shows the error and no confirmation dialog
        // appears.
        assertEquals("Maximum amount is ₹ 25000", text(transfer, R.id.errorinputAmt));
        assertTrue(!dialogText().contains("Amount"));
        // 600 passes the field checks but the server refuses it for insufficient balance.
        type(transfer, R.id.input_amt, "600");
        transfer.findViewById(R.id.btn_transfer).performClick();
        press(transfer.getString(R.string.confirm));
        waitFor(() -> dialogText().contains("INSUFFICIENT BALANCE"));
        type(transfer, R.id.input_amt, "100");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // The confirmation shows the amount as plain text, with no HTML line-break tag left in it.
        assertTrue(dialogText().contains("Amount ₹ 100") && !dialogText().contains("<br/>"));
        press(transfer.getString(R.string.confirm));
        waitFor(() -> dialogText().contains("SUCCESS\nRs 100.00 sent to Kiran Rao"));
        // The limit falls by the amount sent: 25000 minus 100 is 24900.
        waitFor(() -> screenText(transfer).contains("Available Monthly Limit ₹ 24900.0"));
        // The amount is checked while typing: 25000 is above the remaining 24900, and 5 is below
        // the minimum of 10.
        type(transfer, R.id.input_amt, "25000");
        assertEquals("Available Monthly Limit ₹ 24900.00", text(transfer, R.id.errorinputAmt));
        type(transfer, R.id.input_amt, "5");
        assertEquals("Minimum amount is ₹ 10", text(transfer, R.id.errorinputAmt));
        assertEquals("400.00", server.users.get(UID).getString("dmrbalance"));
        // Going back reopens the tabs, whose history includes the transfer's UTR.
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
        // The server's beneficiary table is empty after the delete.
        assertEquals(0, rows("rbl.beneficiaries").size());
        // The list is checked only after every reload has replied, since an earlier page may be
        // rebuilt again.
        settled(tabs);
        assertTrue(screenText(tabs).contains(tabs.getString(R.string.no_records)));
        View add = page(tabs, R.id.viewpager, 2);
        ((Map<?, ?>) server.store.get("rbl.sessions")).clear();
        // With sessions cleared, building the sender screen sends a request that the server
        // refuses as expired.
        Robolectric.buildActivity(RBLCreateSenderActivity.class).setup();
        waitFor(() -> dialogText().contains("Session expired"));
        // the Add tab sends its keep-alive after each reply, but not again after a refused one
        type(add, R.id.input_name, "Meena Shah");
        type(add, R.id.input_mobile, "9822222222");
        type(add, R.id.input_number, "55556666");
        type(add, R.id.input_ifsc, "HDFC0000001");
        add.findViewById(R.id.btn_add).performClick();
        // Three expired dialogs are expected in all; after half a second the count must still be
        // three, showing no further keep-alive followed the refused one.
        waitFor(() -> expired() == 3);
        Thread.sleep(500);
        waitFor(() -> expired() == 3);
    }

    @Test
    public void requestsThatGetNoReplySayError() throws Exception {
        Activity tabs = tabs();
        // Pages are switched only after the first loads have settled.
        ViewPager pager = settled(tabs);
        pager.setCurrentItem(2);
        waitFor(() -> tabs.findViewById(R.id.input_name) != null);
        // From here on no request gets a reply.
        unreachable();
        tabs.findViewById(R.id.del).performClick();
        press(tabs.getString(R.string.yes));
        waitFor(() -> internalErrors() == 1);
        // the beneficiary list, then the history
        ((RBLTabsActivity) tabs).fetchBeneficiaryList();
        waitFor(() -> internalErrors() == 2);
        ((RBLTabsActivity) tabs).fetchTransactionHistory();
        waitFor(() -> internalErrors() == 3);
        type(tabs, R.id.input_name, "Meena Shah");
        type(tabs, R.id.input_mobile, "9822222222");
        type(tabs, R.id.input_number, "55556666");
        type(tabs, R.id.input_ifsc, "HDFC0000001");
        tabs.findViewById(R.id.btn_add).performClick();
        waitFor(() -> internalErrors() == 4);
        // the remitter query and the recharge-style post tell their callers too, and log no parameters
        String[] got = new String[2];
        Map<String, String> params = new HashMap<>();
        params.put("beneficiary_id", "5555000011112222");
        // These two senders report through their callbacks; each must hand back
        // ApiConstants.msgInternalError as the message.
        RemitterQueryRequest.getInstance(tabs).sendRequest((type, message) -> got[0] = message, ApiConstants.dmrQueryRegistrationUrl, new HashMap<>());
        TransferRequest.getInstance(tabs).send((type, message) -> got[1] = message, ApiConstants.ipayBeneficiaryRemoveUrl, params);
        waitFor(() -> ApiConstants.msgInternalError.equals(got[0]) && ApiConstants.msgInternalError.equals(got[1]));
        // The beneficiary id sent as a parameter must appear in no log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("5555000011112222")));
    }

    @Test
    public void emptyRemitterReplySaysErrorAndLogsNoMobile() throws Exception {
        // No login happens here; the request is sent from the application context directly.
        String[] got = new String[1];
        Map<String, String> params = new HashMap<>();
        params.put("Mobile", "9811112222");
        // an empty list as the reply (what the history answers for an unknown session)
        RemitterQueryRequest.getInstance(RuntimeEnvironment.getApplication()).sendRequest((type, message) -> got[0] = type, ApiConstants.dmrHistoryUrl, params);
        // The callback's type argument must be "ERROR" for an empty reply.
        waitFor(() -> "ERROR".equals(got[0]));
        // The mobile parameter must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("9811112222")));
    }

    @Test
    public void closedTabsScreenIsLetGo() throws Exception {
        // The screen runs through setup, pause, stop and destroy.
        Robolectric.buildActivity(RBLTabsActivity.class).setup().pause().stop().destroy();
        // After destroy both static references in ApiConstants are cleared, so nothing keeps the
        // closed screen.
        assertNull(ApiConstants.dmrTabReloadListener);
        assertNull(ApiConstants.dmrApiSecondary);
    }

    /** The tabs build their pages again on each reply of a load: waits until every reply is in. */
    private ViewPager settled(Activity tabs) throws Exception {
        // Volley's RequestQueue keeps its in-flight requests in the private mCurrentRequests set,
        // read here by reflection.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(NetworkSingleton.getInstance(tabs).getRequestQueue());
        waitFor(() -> {
            // Volley adds to and removes from this set on other threads under its lock, so the
            // emptiness check takes the same lock.
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
        return tabs.findViewById(R.id.viewpager);
    }

    /**
     * Counts every "Session expired" dialog shown in the whole test, including ones already
     * dismissed.
     */
    private static long expired() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> textOf(d.getWindow().getDecorView()).contains("Session expired")).count();
    }
}

