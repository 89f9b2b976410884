/*
 * These tests cover the downline side of the app: the distributor panels, the user list and the
 * forms opened from it, and payment requests between a retailer and the dealer above it. Each test
 * logs in as the role it needs, opens the screen directly, from the More menu or by replaying the
 * intent the previous screen started, and then waits for text on screen or in a dialog. Balances
 * and requests are checked both on screen and in the server's users and store maps, so each move
 * of money is seen on both sides.
 */
package com.calrero;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrero.activity.CreateUserActivity;
import com.calrero.activity.CreditandDebitActivity;
import com.calrero.activity.DealerPanelActivity;
import com.calrero.activity.MDealerPanelActivity;
import com.calrero.activity.PaymentRequestActivity;
import com.calrero.activity.UserListActivity;
import com.calrero.activity.UserPaymentRequestActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConstants;

import static com.calrero.ReportsTest.DEALER;
import static com.calrero.ReportsTest.RETAILER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Dealer panel, downline users, credit/debit, create user and payment requests. */
public class UsersTest extends AppTestCase {

    /**
     * This takes the next activity start the application recorded and removes it from the queue,
     * so each call returns a later start than the one before.
     */
    private Intent started() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private View page(Activity tabs, int position) throws Exception {
        // Returns the page at a position in the viewpager of the tabbed activities used in this
        // file.
        return page(tabs, R.id.viewpager, position);
    }

    /** Drags a finger down the view, as a pull to refresh. */
    private static void pull(View view) {
        // All three events share the down time now, and the move and up events land 390 pixels
        // below the start at x 10, giving a downward drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void panelsShowTheEntriesTheFlagsAllow() throws Exception {
        // The dealer's panel lists Credit / Debit and Retailers, and distributor_list stays
        // INVISIBLE.
        Activity panel = fromMore(DEALER, "dealer123", ApiConstants.panelDistributor, DealerPanelActivity.class);
        assertTrue(screenText(panel), screenText(panel).startsWith("Distributor Panel\nCredit / Debit\nRetailers\n"));
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.distributor_list).getVisibility());
        // retailer_list starts UserListActivity, and the recorded intent is replayed so the list
        // runs with the extras the panel gave it.
        panel.findViewById(R.id.retailer_list).performClick();
        Activity users = Robolectric.buildActivity(UserListActivity.class, started()).setup().get();
        waitFor(() -> screenText(users).contains("Omkar Patil"));
        // Each row shows the mobile number, the name and the balance with two decimals, for
        // example 9000000001, Ravi Kumar, 1000.00.
        assertTrue(screenText(users).contains("9000000001\nRavi Kumar\n1000.00"));

        // Setting enablemembers to false before this login hides add_user on the master panel,
        // while its Credit / Debit, Retailers and Distributors entries remain.
        server.users.get("9000000003").put("enablemembers", "false");
        Activity master = fromMore("9000000003", "mdealer123", ApiConstants.panelMasterDistributor, MDealerPanelActivity.class);
        assertTrue(screenText(master).startsWith("Master Distributor Panel\nCredit / Debit\nRetailers\nDistributors\n"));
        assertEquals(View.INVISIBLE, master.findViewById(R.id.add_user).getVisibility());
        // the SDealer's row opens the master panel under the row's title
        Activity sdealer = fromMore("9000000004", "sdealer123", ApiConstants.panelSuperDistributor, MDealerPanelActivity.class);
        assertTrue(screenText(sdealer).startsWith(ApiConstants.panelSuperDistributor + "\n"));
    }

    @Test
    public void userSearchPasswordReminderAndCreditLink() throws Exception {
        loginRequest(DEALER, "dealer123");
        // The role extra Vendor selects which downline list is loaded.
        Activity users = Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("role", "Vendor")).setup().get();
        waitFor(() -> screenText(users).contains("Ravi Kumar"));
        // Searching with the name field empty shows the username_name prompt.
        users.findViewById(R.id.search).performClick();
        assertTrue(dialogText().contains(users.getString(R.string.username_name)));
        ((EditText) users.findViewById(R.id.user_name)).setText("omkar");
        users.findViewById(R.id.search).performClick();
        waitFor(() -> !screenText(users).contains("Ravi Kumar"));
        assertTrue(screenText(users).contains("9000000006\nOmkar Patil"));

        // The reminder asks for confirmation first, and only after yes does the server report the
        // password sent to 9000000006, the one row left after the search.
        users.findViewById(R.id.liner_forgot).performClick();
        assertTrue(dialogText().contains(users.getString(R.string.forgot_send)));
        press(users.getString(R.string.yes));
        waitFor(() -> dialogText().contains("Password sent to the registered mobile of 9000000006"));
        // list_add_reverse starts CreditandDebitActivity with the row's mobile number in the
        // username extra.
        users.findViewById(R.id.list_add_reverse).performClick();
        Intent credit = started();
        assertEquals(CreditandDebitActivity.class.getName(), credit.getComponent().getClassName());
        assertEquals("9000000006", credit.getStringExtra("username"));
    }

    @Test
    public void userListWithoutARoleListsRetailers() throws Exception {
        loginRequest(DEALER, "dealer123");
        // Without a role extra the list must still load, and it shows Ravi Kumar.
        Activity users = Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("username", RETAILER)).setup().get();
        waitFor(() -> screenText(users).contains("Ravi Kumar"));
    }

    @Test
    public void creditAndDebitMoveTheBalance() throws Exception {
        loginRequest(DEALER, "dealer123");
        Activity form = Robolectric.buildActivity(CreditandDebitActivity.class, new Intent().putExtra("username", RETAILER)).setup().get();
        // The form is used only once the payment_mode spinner holds four entries.
        waitFor(() -> ((Spinner) form.findViewById(R.id.payment_mode)).getCount() == 4);
        form.findViewById(R.id.credit).performClick();
        // Crediting with no amount must show err_msg_amount.
        assertTrue(dialogText().contains(form.getString(R.string.err_msg_amount)));
        EditText amount = form.findViewById(R.id.amount);
        amount.setText("100");
        form.findViewById(R.id.credit).performClick();
        // Crediting 100 takes it from the dealer, who ends at 19900.00, and gives it to the
        // retailer, who ends at 1100.00.
        waitFor(() -> dialogText().contains("Rs 100.00 credited to 9000000001 (Main wallet)"));
        assertEquals("19900.00", server.users.get(DEALER).getString("balance"));
        assertEquals("1100.00", server.users.get(RETAILER).getString("balance"));
        amount.setText("40");
        form.findViewById(R.id.debit).performClick();
        waitFor(() -> dialogText().contains("Rs 40.00 debited from 9000000001"));
        // A debit of 40 leaves the retailer at 1060.00, and a debit of 5000 is more than that, so
        // it is refused as insufficient.
        assertEquals("1060.00", server.users.get(RETAILER).getString("balance"));
        amount.setText("5000");
        form.findViewById(R.id.debit).performClick();
        waitFor(() -> dialogText().contains("Insufficient balance"));
    }

    @Test
    public void createUserInTheDownline() throws Exception {
        fromMore(DEALER, "dealer123", ApiConstants.panelDistributor, DealerPanelActivity.class).findViewById(R.id.add_user).performClick();
        Activity form = next(CreateUserActivity.class);
        // The form is used only once package_id holds three packages.
        waitFor(() -> ((Spinner) form.findViewById(R.id.package_id)).getCount() == 3);
        ((EditText) form.findViewById(R.id.name)).setText("Al");
        ((EditText) form.findViewById(R.id.mobile)).setText("9000000099");
        // The two-letter name Al must be refused with err_short_name.
        form.findViewById(R.id.create).performClick();
        assertTrue(dialogText().contains(form.getString(R.string.err_short_name)));
        ((EditText) form.findViewById(R.id.name)).setText("Kiran Rao");
        form.findViewById(R.id.create).performClick();
        waitFor(() -> dialogText().contains("User 9000000099 created"));
        // The new user is stored under its mobile number with the dealer as parent and the role
        // Vendor.
        JSONObject created = server.users.get("9000000099");
        assertEquals(DEALER + " Vendor", created.getString("parent") + " " + created.getString("role"));
    }

    @Test
    public void paymentRequestIsSentListedAndAccepted() throws Exception {
        Activity home = dashboard(RETAILER, "retail123");
        View form = page(more(home, ApiConstants.menuPaymentRequest, PaymentRequestActivity.class), 0);
        // The form is used only once the bank spinner has at least one entry.
        waitFor(() -> ((Spinner) form.findViewById(R.id.bank)).getCount() > 0);
        form.findViewById(R.id.submit).performClick();
        assertTrue(dialogText().contains(form.getContext().getString(R.string.err_msg_amount)));
        ((EditText) form.findViewById(R.id.amount)).setText("500");
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> dialogText().contains("Payment request of Rs 500.00 sent"));
        // Reopening the screen and turning to its second page must list the new request with
        // amount 500.00 and mode Cash.
        View mine = page(more(home, ApiConstants.menuPaymentRequest, PaymentRequestActivity.class), 1);
        waitFor(() -> textOf(mine).contains("Amount : 500.00\nPayment Mode : Cash"));

        // The dealer must see the retailer's request; accepting it and confirming with yes removes
        // it from the list, raises the retailer to 1500.00 and marks it ACCEPTED in the store.
        Activity requests = fromMore(DEALER, "dealer123", ApiConstants.menuUserPaymentRequest, UserPaymentRequestActivity.class);
        waitFor(() -> screenText(requests).contains("User Name : 9000000001"));
        requests.findViewById(R.id.accept).performClick();
        press(requests.getString(R.string.yes));
        waitFor(() -> !screenText(requests).contains("User Name : 9000000001"));
        assertEquals("1500.00", server.users.get(RETAILER).getString("balance"));
        assertTrue(server.store.get("paymentRequests").toString().contains("\"status\":\"ACCEPTED\""));
    }

    @Test
    public void paymentRequestsAreDeletedAndRejected() throws Exception {
        // Two pending UPI requests are put straight into the store, each with prid equal to its
        // amount, so the rows can be told apart by amount.
        List<JSONObject> requests = new ArrayList<>();
        for (String amount : new String[]{"111.00", "222.00"})
            requests.add(new JSONObject().put("prid", amount).put("uid", RETAILER).put("amt", amount).put("paymentmode", "UPI")
                    .put("paymentmodeid", "3").put("paymentinfo", "").put("bank", "").put("accountnumber", "").put("type", "Main")
                    .put("status", "PENDING").put("timestamp", ReportsTest.NOW));
        server.store.put("paymentRequests", requests);
        loginRequest(RETAILER, "retail123");
        View mine = page(Robolectric.buildActivity(PaymentRequestActivity.class).setup().get(), 1);
        waitFor(() -> textOf(mine).contains("Amount : 111.00"));
        // findViewById returns the first delete button in the list, which belongs to 222.00: that
        // row must go while 111.00 stays.
        mine.findViewById(R.id.delete).performClick();
        press(mine.getContext().getString(R.string.yes));
        waitFor(() -> !textOf(mine).contains("Amount : 222.00"));
        assertTrue(textOf(mine).contains("Amount : 111.00"));

        loginRequest(DEALER, "dealer123");
        Activity list = Robolectric.buildActivity(UserPaymentRequestActivity.class).setup().get();
        waitFor(() -> screenText(list).contains("Amount : 111.00"));
        // Rejecting must leave the retailer at 1000.00 and no request PENDING in the store.
        list.findViewById(R.id.reject).performClick();
        press(list.getString(R.string.yes));
        waitFor(() -> dialogText().contains("Payment request rejected"));
        waitFor(() -> !screenText(list).contains("Amount : 111.00"));
        assertEquals("1000.00", server.users.get(RETAILER).getString("balance"));
        assertFalse(server.store.get("paymentRequests").toString().contains("PENDING"));
    }

    @Test
    public void paymentRequestsSayWhenTheServerIsUnreachable() throws Exception {
        // One pending request is put in the store so the second page has a row to refresh and
        // delete.
        server.store.put("paymentRequests", new ArrayList<>(List.of(new JSONObject().put("prid", "1").put("uid", RETAILER).put("amt", "111.00")
                .put("paymentmode", "UPI").put("paymentmodeid", "3").put("paymentinfo", "").put("bank", "").put("accountnumber", "")
                .put("type", "Main").put("status", "PENDING").put("timestamp", ReportsTest.NOW))));
        loginRequest(RETAILER, "retail123");
        Activity tabs = Robolectric.buildActivity(PaymentRequestActivity.class).setup().get();
        View form = page(tabs, 0);
        waitFor(() -> ((Spinner) form.findViewById(R.id.bank)).getCount() > 0);
        View mine = page(tabs, 1);
        waitFor(() -> textOf(mine).contains("Amount : 111.00"));
        // From here the server is unreachable, and each of the three actions, a pull to refresh, a
        // submit and a delete, must raise internalErrors() by one, to 1, 2 and 3 in turn.
        unreachable();
        pull(mine.findViewById(R.id.swirefersh));
        waitFor(() -> internalErrors() == 1);
        ((EditText) form.findViewById(R.id.amount)).setText("500");
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> internalErrors() == 2);
        mine.findViewById(R.id.delete).performClick();
        press(mine.getContext().getString(R.string.yes));
        waitFor(() -> internalErrors() == 3);
    }
}
