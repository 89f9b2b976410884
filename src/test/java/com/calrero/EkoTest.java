/*
 * Drives the money-transfer screens against the test server that AppTestCase resets before each
 * test. Most tests first log in through the login request. They then seed the server with post
 * calls, so the screen under test finds a verified customer with recipients ready. OTPs are read
 * from server.otps, and balances and stored rows are checked on the server after each flow. Two
 * tests call request singletons directly, to check that every caller gets an answer and that the
 * session is written before the answer arrives.
 */
package com.calrero;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calrero.ekodmr.eko.AddBeneMain;
import com.calrero.ekodmr.eko.CreateCustomerActivity;
import com.calrero.ekodmr.eko.OTCActivity;
import com.calrero.ekodmr.eko.ResendRf;
import com.calrero.ekodmr.eko.TransferActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.ApiConstants;
import unnamed.DeleteResponseHandler;
import unnamed.EkoRequestManager;
import unnamed.LimitBalanceHandler;
import unnamed.RefundHandler;
import unnamed.ResponseCodeHandler;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Eko money transfer: customer lookup and creation with OTP, recipients, transfer, history and refund. */
public class EkoTest extends AppTestCase {

    static final String CUST = "9822222222";

    /** A verified Eko customer with one recipient per account (IFSC SBIN0000001), made current in the session. */
    void customer(String... accounts) throws Exception {
        // This needs a logged-in session first, because post sends the session's apiToken; every
        // caller runs loginRequest or dashboard before it.
        post("ekodmr/CreateCustomer", "cust_id", CUST, "name", "Asha");
        // The customer is verified with the OTP the server recorded for its number, so no OTP
        // screen is involved.
        post("ekodmr/Verification", "cust_id", CUST, "otp", server.otps.get("eko:" + CUST));
        // Each recipient's mobile is 9700000 plus the account's first three digits, so
        // 111122223333 gives 9700000111, which the recipient list test expects.
        for (String account : accounts)
            post("ekodmr/AddReceipent", "cust_id", CUST, "recipient_name", "Payee " + account, "recipient_mobile", "9700000" + account.substring(0, 3),
                    "recipient_id", account + "_SBIN0000001", "bank_id", "1");
        // Both the sender number and the customer id are set, so screens opened afterwards treat
        // CUST as the current customer.
        new UserSession(RuntimeEnvironment.getApplication()).setCustomerNumber(CUST);
        new UserSession(RuntimeEnvironment.getApplication()).setCustomerId(CUST);
    }

    @Test
    public void ekoTabLooksUpCustomer() throws Exception {
        View tab = rechargeTab(dashboard(UID, PWD), "Eko Money");
        // Validating with an empty number must set the field error and open nothing.
        tab.findViewById(R.id.validate).performClick();
        assertEquals(tab.getContext().getString(R.string.err_msg_cust_number), error(tab, R.id.customer_no));
        type(tab, R.id.customer_no, "9811111111");
        // A number the server does not know opens the create-customer screen.
        tab.findViewById(R.id.validate).performClick();
        next(CreateCustomerActivity.class);
        // With no accounts, the customer is only created and verified, which is enough for the
        // next lookup to find it.
        customer();
        type(tab, R.id.customer_no, CUST);
        tab.findViewById(R.id.validate).performClick();
        next(AddBeneMain.class);
        // The lookup stores the customer's limit in the session, and getMaxAmount reads it back.
        assertEquals("25000.00", new UserSession(tab.getContext()).getMaxAmount());
    }

    @Test
    public void newCustomerIsVerifiedWithOtp() throws Exception {
        // Only the sender number is set; the create screen registers the number it finds in the
        // session.
        new UserSession(loginRequest(UID, PWD)).setCustomerNumber("9833333333");
        Activity create = Robolectric.buildActivity(CreateCustomerActivity.class).setup().get();
        create.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.errorinputName).getVisibility());
        type(create, R.id.input_name, "Ravi");
        create.findViewById(R.id.btn_add).performClick();
        Activity otc = next(OTCActivity.class);
        type(otc, R.id.input_otc, "000000");
        otc.findViewById(R.id.btn_otc).performClick();
        // A wrong OTP keeps the screen open and shows the server's rejection.
        waitFor(() -> dialogText().contains("Invalid OTP"));
        otc.findViewById(R.id.re_otc).performClick();
        // dialogText joins the dialog's texts with newlines, so the title Success comes first.
        waitFor(() -> dialogText().startsWith("Success\nOTP sent to 9833333333"));
        type(otc, R.id.input_otc, server.otps.get("eko:9833333333"));
        otc.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Customer Ravi verified"));
        // Closing the success dialog is what moves on to the recipient screen.
        press("OK");
        next(AddBeneMain.class);
    }

    @Test
    public void recipientsAreListedAddedAndDeleted() throws Exception {
        loginRequest(UID, PWD);
        customer("111122223333");
        Activity main = Robolectric.buildActivity(AddBeneMain.class).setup().get();
        String list = textOf(page(main, R.id.viewpager, 0));
        // The row of a recipient that is already stored shows no Validate action.
        assertTrue(list, list.contains("IFSC Code : SBIN0000001") && list.contains("Mobile No. : 9700000111") && !list.contains("Validate"));
        View add = page(main, R.id.viewpager, 1);
        // The add page fills the customer field from the session's sender number.
        assertEquals(CUST, ((EditText) add.findViewById(R.id.input_username)).getText().toString());
        add.findViewById(R.id.btn_addbenef).performClick();
        assertEquals(main.getString(R.string.err_msg_acount_name), error(add, R.id.input_name));
        add.findViewById(R.id.mdi_ifsc).performClick();
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.banklist);
        // Picking position 1, the second bank in the dialog, fills the IFSC field with that bank's
        // code.
        banks.performItemClick(null, 1, 1);
        assertEquals("HDFC0000001", ((EditText) add.findViewById(R.id.input_ifsc)).getText().toString());
        type(add, R.id.input_name, "x");
        type(add, R.id.input_number, "111122223333");
        type(add, R.id.input_mobile, "9711111111");
        add.findViewById(R.id.btn_addbenef).performClick();
        // The server refuses an account that is already stored, and the form keeps what was typed.
        waitFor(() -> dialogText().contains("Recipient already registered"));
        assertEquals("111122223333", ((EditText) add.findViewById(R.id.input_number)).getText().toString());
        type(add, R.id.input_number, "5555666677");
        // Validation asks for confirmation first. Its reply fills the name field with the holder's
        // name, which here ends in the account's last four digits.
        add.findViewById(R.id.btn_validate).performClick();
        press("Yes");
        waitFor(() -> dialogText().contains("Bank : HDFC Bank"));
        assertEquals("Account Holder 6677", ((EditText) add.findViewById(R.id.input_name)).getText().toString());
        add.findViewById(R.id.btn_addbenef).performClick();
        waitFor(() -> dialogText().contains("Recipient Account Holder 6677 added"));
        press("OK");
        Activity again = next(AddBeneMain.class);
        assertTrue(textOf(page(again, R.id.viewpager, 0)).contains("A/C Number : 5555666677"));
        // The first row's delete is confirmed, after which the server holds one of the two
        // recipients.
        page(again, R.id.viewpager, 0).findViewById(R.id.del).performClick();
        press("Yes");
        waitFor(() -> dialogText().contains("Recipient deleted"));
        assertEquals(1, ((JSONObject) customers().get(CUST)).getJSONArray("recipients").length());
    }

    @Test
    public void sharedHandlersAnswerEachCaller() throws Exception {
        // Logs in while the server is reachable, then points the app at a closed port so every
        // request below fails.
        Context app = loginRequest(UID, PWD);
        unreachable();
        Map<String, String> params = new HashMap<>();
        String[] got = new String[8];
        // Each handler is called twice, each time with its own listener. The wait passes only when
        // all eight listeners have been called, so a second call to a singleton must not leave the
        // first caller unanswered.
        EkoRequestManager.getInstance(app).sendRequest((type, message) -> got[0] = type, ApiConstants.ekoAddRecipientUrl, params);
        EkoRequestManager.getInstance(app).sendRequest((type, message) -> got[1] = type, ApiConstants.ekoAddRecipientUrl, params);
        DeleteResponseHandler.getInstance(app).sendRequest((type, message) -> got[2] = type, ApiConstants.ekoDeleteRecipientUrl, params);
        DeleteResponseHandler.getInstance(app).sendRequest((type, message) -> got[3] = type, ApiConstants.ekoDeleteRecipientUrl, params);
        RefundHandler.getInstance(app).sendRequest((type, message) -> got[4] = type, ApiConstants.ekoRefundUrl, params);
        RefundHandler.getInstance(app).sendRequest((type, message) -> got[5] = type, ApiConstants.ekoRefundUrl, params);
        ResponseCodeHandler.getInstance(app).sendRequest((type, message) -> got[6] = type, ApiConstants.ekoCreateCustomerUrl, params);
        ResponseCodeHandler.getInstance(app).sendRequest((type, message) -> got[7] = type, ApiConstants.ekoCreateCustomerUrl, params);
        waitFor(() -> Arrays.stream(got).allMatch(Objects::nonNull));
    }

    @Test
    public void customerLookupSavesTheSessionBeforeItAnswers() throws Exception {
        Context app = loginRequest(UID, PWD);
        customer();
        // A different customer id is stored first, so the assertion can tell whether the lookup
        // wrote CUST.
        new UserSession(app).setCustomerId("9811111111");
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.keyApiToken, new UserSession(app).getApiToken());
        params.put(ApiConstants.keyCustId, CUST);
        params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
        String[] seen = new String[1];
        // The listener reads the session at the moment it is called, so seeing CUST there shows
        // the id was stored before the answer.
        LimitBalanceHandler.getInstance(app).sendRequest((type, message) -> seen[0] = type + " " + new UserSession(app).getCustomerId(), ApiConstants.ekoGetCustomersUrl, params);
        waitFor(() -> seen[0] != null);
        assertEquals("00 " + CUST, seen[0]);
    }

    /**
     * The server's customers, keyed by number; each value is a JSONObject with a recipients array.
     */
    Map<?, ?> customers() {
        return (Map<?, ?>) server.store.get("eko.customers");
    }

    @Test
    public void transferPaysTheSearchedRecipientWithinLimit() throws Exception {
        // Location permissions are granted before the transfer screen opens, in addition to the
        // ones AppTestCase grants.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        loginRequest(UID, PWD);
        customer("111122223333", "444455556666");
        Activity main = Robolectric.buildActivity(AddBeneMain.class).setup().get();
        View list = page(main, R.id.viewpager, 0);
        // The search text makes the transfer button act on the second recipient, as the account
        // line on the transfer screen then shows.
        type(list, R.id.searchtext, "444455556666");
        list.findViewById(R.id.trans).performClick();
        Activity transfer = next(TransferActivity.class);
        assertTrue(screenText(transfer).contains("A/C Number : 444455556666"));
        type(transfer, R.id.input_proof, "ABCDE1234F");
        type(transfer, R.id.input_pincode, "110001");
        // 30000 is above the customer's limit, and the field error appears as soon as the amount
        // is typed, before transfer is pressed.
        type(transfer, R.id.input_amt, "30000");
        assertEquals(transfer.getString(R.string.err_amt_valid), error(transfer, R.id.input_amt));
        type(transfer, R.id.input_amt, "100");
        transfer.findViewById(R.id.btn_transfer).performClick();
        press("Confirm");
        waitFor(() -> dialogText().contains("IMPS transfer of Rs 100.00 to Payee 444455556666 (444455556666) done"));
        // The server debits the user's wallet balance (dmrbalance) for the 100 transfer.
        assertEquals("400.00", server.users.get(UID).getString("dmrbalance"));
    }

    @Test
    public void pendingTransferIsRefundedWithOtp() throws Exception {
        loginRequest(UID, PWD);
        // The wallet is topped up so that the 6000 transfer below can be paid.
        server.users.get(UID).put("dmrbalance", "10000.00");
        customer("111122223333");
        String recipient = ((JSONObject) customers().get(CUST)).getJSONArray("recipients").getJSONObject(0).getString("recipient_id");
        // The transfer is posted to the server directly and stays pending. Its transaction id is
        // kept to look up the refund OTP.
        String tid = new JSONObject(post("mobile/v5/rechargeeko", "mn", CUST, "op", "89", "amt", "6000", "field1", recipient,
                "field2", "2_0_1_ABCDE1234F_110001_0,0,0")).getString("tranid");
        // A fixed ISO timestamp lets the test check the history's display format: 14:03:09 must
        // appear on a 12-hour clock as 02:03:09 PM.
        rows("dmr.transfers").get(0).put("timestamp", "2020-01-05T14:03:09");
        Activity main = Robolectric.buildActivity(AddBeneMain.class).setup().get();
        View history = page(main, R.id.viewpager, 2);
        waitFor(() -> textOf(history).contains("PENDING"));
        assertTrue(textOf(history), textOf(history).contains("Time : 2020-01-05 02:03:09 PM"));
        history.findViewById(R.id.refund).performClick();
        // The pending row's refund button opens the refund OTP screen.
        Activity refund = next(ResendRf.class);
        type(refund, R.id.input_otc, "000000");
        refund.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Invalid OTP"));
        refund.findViewById(R.id.re_otc).performClick();
        waitFor(() -> dialogText().contains("Refund OTP sent"));
        // The refund OTP is recorded under the transaction id, apart from the customer's OTP.
        type(refund, R.id.input_otc, server.otps.get("ekorefund:" + tid));
        refund.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Rs 6000.00 refunded"));
        // The refund puts the 6000 back in the wallet, returning it to 10000.00.
        assertEquals("10000.00", server.users.get(UID).getString("dmrbalance"));
        // The regex keeps only the status word of the row's JSON text, so
        // ..."status":"REFUNDED"... becomes REFUNDED. Because .* is greedy, the last status key
        // wins.
        assertEquals("REFUNDED", ((List<?>) server.store.get("dmr.transfers")).get(0).toString().replaceAll(".*\"status\":\"(\\w+)\".*", "$1"));
    }
}

