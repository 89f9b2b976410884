/*
 * Drives the dashboard's Recharge pager and the recharge history screen under Robolectric, and
 * checks each screen against the state in the server fixture's users map and store. The tab and
 * recharge helpers reach a page and type a number whose first four digits must select the operator
 * before the full number and amount go in, so every recharge made through the UI passes the same
 * confirm dialog. History tests either recharge through the UI first or seed the store's
 * "recharges" list with row and open HistoryActivity after saving a session token. Assertions poll
 * dialog text or list child counts with waitFor, since the screens update only after their
 * requests return.
 */
package com.calrero;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrero.activity.HistoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ApiConstants;
import unnamed.OperatorItem;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recharge tabs, prepaid recharge, recharge history with its search and complaint. */
public class RechargeTest extends AppTestCase {
    /** The Recharge page's tab at position. */
    private View tab(Activity home, int position) throws Exception {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Switches the outer pager to index 1 first so that the recharge pager is on screen;
        // position then picks a page inside R.id.viewpagerrecharge through page.
        return page(home, R.id.viewpagerrecharge, position);
    }

    /** Types a number (the first 4 digits detect the operator) and an amount, and confirms. */
    private void recharge(View prepaid, String amount) throws Exception {
        EditText number = prepaid.findViewById(R.id.input_prepaidnumber);
        Spinner operator = prepaid.findViewById(R.id.operator);
        // Only the four-digit prefix is typed first, and the test waits until the spinner shows
        // Airtel, so the operator lookup has run before the full number replaces the prefix.
        number.setText("9876");
        waitFor(() -> ((OperatorItem) operator.getSelectedItem()).getName().equals("Airtel"));
        // The full ten-digit number overwrites the prefix; the amount is typed after it.
        number.setText("9876543210");
        ((EditText) prepaid.findViewById(R.id.input_amount)).setText(amount);
        prepaid.findViewById(R.id.recharge).performClick();
        // The confirm dialog pairs number and amount, e.g. "9876543210 = 10" for amount "10"; only
        // after Confirm is the request sent.
        assertTrue(dialogText().contains("9876543210 = " + amount));
        press("Confirm");
    }

    @Test
    public void rechargeTabsFollowLoginFlags() throws Exception {
        // Both flags are set as the string "false" on the user before login, so the login reply
        // carries them and the Postpaid and DTH tabs must be left out.
        server.users.get(UID).put("enablepostpaid", "false").put("enabledth", "false");
        Activity home = dashboard(UID, PWD);
        tab(home, 0);
        // The tab strip sits in the recharge pager's parent, so textOf reads every tab label, one
        // per line.
        String tabs = textOf(((View) home.findViewById(R.id.viewpagerrecharge).getParent()).findViewById(R.id.tabs));
        // Order matters: these four tabs must come first in exactly this order, and other tabs may
        // follow them.
        assertTrue(tabs, tabs.startsWith("Prepaid\nDataCard\nElectricity\nUtilities\n"));
        assertFalse(tabs.contains("Postpaid") || tabs.contains("DTH"));
    }

    @Test
    public void prepaidRechargeDeductsWallet() throws Exception {
        View prepaid = tab(dashboard(UID, PWD), 0);
        // The first click has an empty number, so the field's error must be the empty-number
        // message and nothing is sent.
        prepaid.findViewById(R.id.recharge).performClick();
        assertEquals(prepaid.getContext().getString(R.string.err_msg_numberp),
                String.valueOf(((EditText) prepaid.findViewById(R.id.input_prepaidnumber)).getError()));
        // Five digits are too short and give the validation message instead of the empty one.
        type(prepaid, R.id.input_prepaidnumber, "98765");
        prepaid.findViewById(R.id.recharge).performClick();
        assertEquals(prepaid.getContext().getString(R.string.err_v_msg_numberp), error(prepaid, R.id.input_prepaidnumber));
        recharge(prepaid, "10");
        waitFor(() -> dialogText().startsWith("SUCCESS\nAirtel recharge of Rs 10 to 9876543210 done"));
        // After a recharge of 10 the server and the saved session must hold the same reduced
        // balance, 990.00.
        assertEquals("990.00", server.users.get(UID).getString("balance"));
        assertEquals("990.00", new UserSession(prepaid.getContext()).getBalance());
        // The stored recharge carries the operator code "AT" for the Airtel item that the prefix
        // selected.
        assertEquals("AT", ((JSONObject) ((List<?>) server.store.get("recharges")).get(0)).getString("op"));
    }

    @Test
    public void lowBalanceIsRefused() throws Exception {
        // With a balance of 5.00 a recharge of 10 must fail, and the balance must stay unchanged.
        server.users.get(UID).put("balance", "5.00");
        recharge(tab(dashboard(UID, PWD), 0), "10");
        waitFor(() -> dialogText().startsWith("FAILED\nINSUFFICIENT BALANCE"));
        assertEquals("5.00", server.users.get(UID).getString("balance"));
    }

    @Test
    public void historySearchAndComplaint() throws Exception {
        Activity home = dashboard(UID, PWD);
        recharge(tab(home, 0), "25");
        waitFor(() -> dialogText().startsWith("SUCCESS"));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView menu = home.findViewById(R.id.more_list);
        // The More page's list fills in later, so the test waits for the history entry before
        // tapping it.
        waitFor(() -> textOf(menu).contains(ApiConstants.menuRechargeHistory));
        tapRow(menu, ApiConstants.menuRechargeHistory);
        Activity history = next(HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.activity_listview);
        // Each row's text joins operator, number and amount, as in "Airtel 9876543210 Rs 25".
        waitFor(() -> textOf(list).contains("Airtel 9876543210 Rs 25"));
        assertTrue(textOf(list), textOf(list).contains("-25.00") && textOf(list).contains("SUCCESS"));

        // The list holds a single row, so findViewById on the list finds that row's refund button.
        list.findViewById(R.id.request_refund).performClick();
        press(history.getString(R.string.yes));
        // the reply's dialog, then the list reloads (behind a progress dialog)
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> textOf(d.getWindow().getDecorView()).contains("Complaint registered for RC100001")));
        // After the complaint reply the list reloads, and the row must then read Complained.
        waitFor(() -> textOf(list).contains("Complained"));

        EditText from = history.findViewById(R.id.inputDate1), to = history.findViewById(R.id.inputDate2);
        // Day 32 and month 13 do not form a valid date, so the field's text turns red.
        from.setText("32-13-2024");
        assertEquals(Color.RED, from.getCurrentTextColor());
        from.setText("01-01-2024");
        to.setText("31-01-2024");
        // A search over January 2024 must return nothing and leave the list with no children.
        history.findViewById(R.id.icon_search).performClick();
        waitFor(() -> dialogText().contains("No record found!"));
        assertEquals(0, list.getChildCount());
    }

    /** A recharge row of today as the stand-in server keeps it. */
    private static JSONObject row(String mn, String status, int i) throws Exception {
        // Each row gets the current time as its timestamp; i goes into both the summary and the
        // transaction id, e.g. i=2 gives "Airtel … Rs 2" and "RC200002", while deduction and
        // balance are the same on every row.
        return new JSONObject().put("uid", UID).put("mn", mn).put("op", "AT").put("summary", "Airtel " + mn + " Rs " + i)
                .put("deduction", "-1.00").put("balance", "900.00").put("status", status)
                .put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()))
                .put("isrefundrequest", "false").put("isrefundprocessed", "false").put("tranid", "RC" + (200000 + i));
    }

    /** The recharge history screen of a logged-in user whose server holds rows. */
    private HistoryActivity history(List<JSONObject> rows) {
        // put replaces whatever "recharges" list the store held before.
        server.store.put("recharges", rows);
        // Saves a login session with a fresh token for UID, so the activity's requests are made as
        // that user without opening the dashboard.
        new UserSession(RuntimeEnvironment.getApplication()).saveSession("login", server.newToken(UID), "");
        // setup() takes the activity through create, start and resume, which starts the history
        // load.
        return Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    @Test
    public void historyPagesPast50Rows() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        // Fifty-five rows, so the list can reach 55 children only if it loads past the first 50.
        for (int i = 1; i <= 55; i++) rows.add(row("9876543210", "SUCCESS", i));
        RecyclerView list = history(rows).findViewById(R.id.activity_listview);
        waitFor(() -> list.getChildCount() == 55);
        // The trailing newline keeps "Rs 1" from matching "Rs 10" through "Rs 19".
        assertTrue(textOf(list).contains("Rs 1\n") && textOf(list).contains("Rs 55\n"));
    }

    @Test
    public void historySearchFilterRefreshAndShare() throws Exception {
        // The three rows differ by number and status: SUCCESS and FAILED share 9876543210, and
        // PENDING has 7000000001.
        HistoryActivity history = history(new ArrayList<>(Arrays.asList(row("9876543210", "SUCCESS", 1), row("7000000001", "PENDING", 2), row("9876543210", "FAILED", 3))));
        RecyclerView list = history.findViewById(R.id.activity_listview);
        waitFor(() -> list.getChildCount() == 3);
        // Lowercase "pending" must still match the PENDING row, so the filter cannot be
        // case-sensitive.
        type(history, R.id.search_field, "pending");
        waitFor(() -> list.getChildCount() == 1 && textOf(list).contains("7000000001"));
        // Clearing the field brings back all rows before the number and status search is tried.
        type(history, R.id.search_field, "");

        type(history, R.id.inputnumber, "9876543210");
        ((Spinner) history.findViewById(R.id.status)).setSelection(3);
        // Waits for the spinner to finish laying out, so the selection from setSelection(3) is in
        // place before the search.
        waitFor(() -> !history.findViewById(R.id.status).isLayoutRequested());
        history.findViewById(R.id.icon_search).performClick();
        // The number matches rows 1 and 3, and the status choice narrows that to the FAILED row 3;
        // "Rs 3\n" rules out any other amount.
        waitFor(() -> list.getChildCount() == 1 && textOf(list).contains("Airtel 9876543210 Rs 3\n"));

        View swipe = history.findViewById(R.id.swirefersh);
        long now = SystemClock.uptimeMillis();
        // A down event at y=10 followed by a move to y=400 makes a pull-down gesture on the swipe
        // layout, whose refresh must bring back all three rows.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        waitFor(() -> list.getChildCount() == 3);

        // Child 1 is the PENDING row, so its receipt must name 7000000001 and RC200002.
        list.getChildAt(1).findViewById(R.id.share).performClick();
        // Sharing starts a chooser; its EXTRA_INTENT holds the text intent that carries the
        // receipt.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String receipt = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(receipt, receipt.contains("Summary : Airtel 7000000001 Rs 2\n") && receipt.contains("Transaction ID : RC200002\n"));
    }

    @Test
    public void historyWithoutReplySaysSo() throws Exception {
        HistoryActivity history = history(new ArrayList<>(Arrays.asList(row("9876543210", "SUCCESS", 1))));
        RecyclerView list = history.findViewById(R.id.activity_listview);
        waitFor(() -> list.getChildCount() == 1);
        // From here on requests get no reply, so both the search and the complaint must show the
        // internal-error message.
        unreachable();
        history.findViewById(R.id.icon_search).performClick();
        waitFor(() -> dialogText().contains(ApiConstants.msgInternalError));
        // Dismisses the first error dialog so that the second one can be told apart.
        press("OK");
        list.findViewById(R.id.request_refund).performClick();
        press(history.getString(R.string.yes));
        waitFor(() -> dialogText().contains(ApiConstants.msgInternalError));
    }

    @Test
    public void electricityBillPendingSavesBalance() throws Exception {
        // Balance 6000.00 minus the 5000 bill leaves 1000.00, which the session must hold even
        // though the bill ends PENDING.
        server.users.get(UID).put("balance", "6000.00");
        View bill = rechargeTab(dashboard(UID, PWD), "Electricity");
        // Validation runs in order (number, then amount, then operator), and each click stops at
        // the first missing field.
        bill.findViewById(R.id.recharge).performClick();
        assertEquals(bill.getContext().getString(R.string.err_msg_number), error(bill, R.id.input_postpaidnumber));
        type(bill, R.id.input_postpaidnumber, "9876543210");
        bill.findViewById(R.id.recharge).performClick();
        assertEquals(bill.getContext().getString(R.string.err_msg_amount), error(bill, R.id.input_amountpost));
        type(bill, R.id.input_amountpost, "5000");
        bill.findViewById(R.id.recharge).performClick();
        assertTrue(dialogText().contains(bill.getContext().getString(R.string.select_op)));
        press("OK");

        Spinner operator = bill.findViewById(R.id.operator);
        // Index 1 is the State Electricity Board entry, as the confirm dialog shows; with the
        // default selection the click asked to choose an operator.
        operator.setSelection(1);
        waitFor(() -> !operator.isLayoutRequested());
        type(bill, R.id.input_ac_number, "CN-4455");
        bill.findViewById(R.id.recharge).performClick();
        assertTrue(dialogText(), dialogText().startsWith("State Electricity Board\n9876543210 = 5000"));
        press("Confirm");
        waitFor(() -> dialogText().startsWith("PENDING\nState Electricity Board recharge of Rs 5000 to 9876543210 is pending"));
        assertEquals("1000.00", new UserSession(bill.getContext()).getBalance());
        // The first sent recharge carries the operator code SEB.
        JSONObject sent = rows("recharges").get(0);
        assertEquals("SEB", sent.getString("op"));
    }

    @Test
    public void contactPickFillsNumberAndDetectsOperator() throws Exception {
        // Registers a contacts provider whose query returns one phone number for any URI, so the
        // picked contact resolves to "+91 98765-43210".
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                contact.addRow(new Object[]{"+91 98765-43210"});
                return contact;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        Activity home = dashboard(UID, PWD);
        View prepaid = tab(home, 0);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x=1000 on the number field must start an ACTION_PICK activity for
        // result.
        prepaid.findViewById(R.id.input_prepaidnumber).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1000, 5, 0));
        Intent pick = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a phone URI makes the screen query the provider registered above.
        Shadows.shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        // The "+91" prefix, spaces and dash are stripped to leave 9876543210, whose prefix must
        // then select Airtel.
        assertEquals("9876543210", text(home, R.id.input_prepaidnumber));
        Spinner operator = prepaid.findViewById(R.id.operator);
        waitFor(() -> ((OperatorItem) operator.getSelectedItem()).getName().equals("Airtel"));
    }

}
