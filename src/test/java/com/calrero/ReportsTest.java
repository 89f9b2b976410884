/*
 * Seeds the server fixture's store lists ("recharges", "dmrTransfers", "statement") and checks the
 * report screens that a retailer or dealer opens from the More menu: DMR history, the two
 * account-fills statements, transaction search and downline transactions. add appends a row to a
 * store list and creates the list on first use, and recharge adds one Airtel row for a given user.
 * Each test logs in, opens a screen, waits for the text it loads and then runs a date, number or
 * user search, including searches that find nothing. The last test opens its screens first and
 * only then cuts the server off, so each search adds one internal-error message.
 */
package com.calrero;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrero.activity.AccountFillsActivity;
import com.calrero.activity.DMRAccountFillsActivity;
import com.calrero.activity.DMRHistoryActivity;
import com.calrero.activity.DownActivity;
import com.calrero.activity.TransactionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ApiConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DMR history, account fills, transaction search and downline transactions. */
public class ReportsTest extends AppTestCase {

    /**
     * The tests log these two users in with passwords retail123 and dealer123, and the downline
     * test reads the retailer's recharge through the dealer.
     */
    static final String RETAILER = "9000000001", DEALER = "9000000002";
    /**
     * Formatted once when the class loads, with the default locale, so every seeded row carries
     * the same timestamp of the current run.
     */
    static final String NOW = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());

    /** Adds a row to a list that the stand-in server keeps. */
    @SuppressWarnings("unchecked")
    private void add(String list, JSONObject row) {
        ((List<JSONObject>) server.store.computeIfAbsent(list, name -> new ArrayList<JSONObject>())).add(row);
    }

    private void recharge(String uid) throws Exception {
        // Deducts 25.00 and carries RC100001, the values the search test reads back as "Recharge
        // Amount : 25.00" and "Trans. ID : RC100001".
        add("recharges", new JSONObject().put("uid", uid).put("mn", "9876543210").put("summary", "Airtel 9876543210 Rs 25")
                .put("deduction", "-25.00").put("balance", "975.00").put("status", "SUCCESS").put("timestamp", NOW)
                .put("isrefundrequest", "false").put("isrefundprocessed", "false").put("tranid", "RC100001"));
    }

    @Test
    public void dmrHistoryShowsTransfersOfTheRange() throws Exception {
        // A 500 transfer with a deduction of -505.00 and today's timestamp: the opening view shows
        // it, but the January 2024 search must not.
        add("dmrTransfers", new JSONObject().put("uid", RETAILER).put("mn", "9811111111").put("summary", "IMPS to 1234567890 Rs 500")
                .put("deduction", "-505.00").put("balance", "-5.00").put("status", "SUCCESS").put("timestamp", NOW)
                .put("isrefundrequest", "false").put("isrefundprocessed", "false").put("tranid", "DM1"));
        Activity history = fromMore(RETAILER, "retail123", ApiConstants.menuDmrHistory, DMRHistoryActivity.class);
        waitFor(() -> screenText(history).contains("IMPS to 1234567890 Rs 500"));
        history.findViewById(R.id.request_refund).performClick();
        press(history.getString(R.string.yes));
        // Both the complaint reply and the reloaded row marked Complained must appear.
        waitFor(() -> shown("Complaint registered for DM1") && screenText(history).contains("Complained"));

        EditText from = history.findViewById(R.id.inputDate1), to = history.findViewById(R.id.inputDate2);
        // The 31st of February is not a real date even though the day and month are each in range,
        // so the field turns red.
        from.setText("31-02-2024");
        assertEquals(Color.RED, from.getCurrentTextColor());
        from.setText("01-01-2024");
        to.setText("31-01-2024");
        history.findViewById(R.id.icon_search).performClick();
        waitFor(() -> dialogText().contains("No record found!"));
        assertFalse(screenText(history).contains("IMPS"));
    }

    @Test
    public void accountFillsShowEachWalletsStatement() throws Exception {
        // One Main-wallet credit and one DMR-wallet debit, so each statement screen must show only
        // its own wallet's row.
        add("statement", new JSONObject().put("id", "1").put("uid", RETAILER).put("wallet", "Main").put("credit", "300.00")
                .put("debit", "0.00").put("balance", "1300.00").put("summary", "Transfer from 9000000002 Cash").put("timestamp", NOW));
        add("statement", new JSONObject().put("id", "2").put("uid", RETAILER).put("wallet", "DMR").put("credit", "0.00")
                .put("debit", "50.00").put("balance", "450.00").put("summary", "Transfer to 9000000002 UPI").put("timestamp", NOW));
        Activity home = dashboard(RETAILER, "retail123");
        Activity main = more(home, ApiConstants.menuAccountFills, AccountFillsActivity.class);
        waitFor(() -> screenText(main).contains("Transfer from 9000000002 Cash"));
        // Credits show with CR and debits with DR, and the screen's title is the menu name
        // followed by a newline.
        assertTrue(screenText(main), screenText(main).contains(ApiConstants.menuAccountFills + "\n")
                && screenText(main).contains("300.00 CR") && !screenText(main).contains("UPI"));
        Activity dmr = more(home, ApiConstants.menuDmrAccountFills, DMRAccountFillsActivity.class);
        waitFor(() -> screenText(dmr).contains("Transfer to 9000000002 UPI"));
        assertTrue(screenText(dmr).contains("50.00 DR") && !screenText(dmr).contains("Cash"));

        ((EditText) dmr.findViewById(R.id.inputDate1)).setText("01-01-2024");
        ((EditText) dmr.findViewById(R.id.inputDate2)).setText("02-01-2024");
        // January 1–2, 2024 holds neither row, so the empty-statement message appears and the UPI
        // row goes away.
        dmr.findViewById(R.id.icon_search).performClick();
        waitFor(() -> dialogText().contains("Account fills not found!"));
        assertFalse(screenText(dmr).contains("UPI"));
    }

    @Test
    public void transactionSearchByNumber() throws Exception {
        recharge(RETAILER);
        Activity search = fromMore(RETAILER, "retail123", ApiConstants.menuTransactionSearch, TransactionActivity.class);
        // An empty search field shows the prompt rather than sending a request.
        search.findViewById(R.id.search_btn1).performClick();
        assertTrue(dialogText().contains(search.getString(R.string.enter_trans_search)));
        ((EditText) search.findViewById(R.id.search_trans)).setText("9876543210");
        search.findViewById(R.id.search_btn1).performClick();
        waitFor(() -> screenText(search).contains("Provider Name : Airtel"));
        assertTrue(screenText(search).contains("Recharge Amount : 25.00") && screenText(search).contains("Trans. ID : RC100001"));

        ((EditText) search.findViewById(R.id.search_trans)).setText("9000000000");
        // A number with no recharges gives "No Record Found!".
        search.findViewById(R.id.search_btn1).performClick();
        waitFor(() -> dialogText().contains("No Record Found!"));
    }

    @Test
    public void downlineTransactionsOfTheChosenUser() throws Exception {
        recharge(RETAILER);
        Activity down = fromMore(DEALER, "dealer123", ApiConstants.menuDownlineHistory, DownActivity.class);
        Spinner users = down.findViewById(R.id.status);
        // The user spinner must load four entries, with Ravi Kumar at position 1; the search
        // before any choice asks to select a user.
        waitFor(() -> users.getCount() == 4);
        assertEquals("Ravi Kumar", users.getItemAtPosition(1));
        down.findViewById(R.id.icon_search).performClick();
        assertTrue(dialogText().contains(down.getString(R.string.select_user)));

        users.setSelection(1);
        // Idles the main looper for 100 ms so the spinner's selection is handled before the search
        // runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        down.findViewById(R.id.icon_search).performClick();
        waitFor(() -> screenText(down).contains("Mobile Number : 9876543210"));
        assertTrue(screenText(down).contains("Provider Name : Airtel"));

        // The user at position 2 has no recharges, so the earlier result must be cleared from the
        // screen.
        users.setSelection(2);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        down.findViewById(R.id.icon_search).performClick();
        waitFor(() -> dialogText().contains("No Record Found User!"));
        assertFalse(screenText(down).contains("9876543210"));
    }

    @Test
    public void reportsSayWhenTheServerIsUnreachable() throws Exception {
        // Logs in through the request alone, with no dashboard, so each activity is built
        // directly.
        loginRequest(DEALER, "dealer123");
        Activity history = Robolectric.buildActivity(DMRHistoryActivity.class).setup().get();
        // The dealer has no DMR or statement rows, so each screen opens to its empty message while
        // the server still replies.
        waitFor(() -> dialogText().contains("No record found!"));
        Activity fills = Robolectric.buildActivity(DMRAccountFillsActivity.class).setup().get();
        waitFor(() -> dialogText().contains("Account fills not found!"));
        Activity down = Robolectric.buildActivity(DownActivity.class).setup().get();
        Spinner users = down.findViewById(R.id.status);
        waitFor(() -> users.getCount() == 4);
        users.setSelection(1);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Requests made after this get no reply; internalErrors counts the error messages shown,
        // and each search must add exactly one.
        unreachable();
        history.findViewById(R.id.icon_search).performClick();
        waitFor(() -> internalErrors() == 1);
        fills.findViewById(R.id.icon_search).performClick();
        waitFor(() -> internalErrors() == 2);
        down.findViewById(R.id.icon_search).performClick();
        waitFor(() -> internalErrors() == 3);
        // the downline users load as the screen opens
        Robolectric.buildActivity(DownActivity.class).setup();
        waitFor(() -> internalErrors() == 4);
    }
}
