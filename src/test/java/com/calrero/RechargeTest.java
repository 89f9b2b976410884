package com.calrero;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ApiConstants;
import unnamed.BasePagerAdapter;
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
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpagerrecharge);
        pager.setCurrentItem(position);
        waitFor(() -> ((BasePagerAdapter) pager.getAdapter()).getItem(position).getView() != null);
        return ((BasePagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Types a number (the first 4 digits detect the operator) and an amount, and confirms. */
    private void recharge(View prepaid, String amount) throws Exception {
        EditText number = prepaid.findViewById(R.id.input_prepaidnumber);
        Spinner operator = prepaid.findViewById(R.id.operator);
        number.setText("9876");
        waitFor(() -> ((OperatorItem) operator.getSelectedItem()).getName().equals("Airtel"));
        number.setText("9876543210");
        ((EditText) prepaid.findViewById(R.id.input_amount)).setText(amount);
        prepaid.findViewById(R.id.recharge).performClick();
        assertTrue(dialogText().contains("9876543210 = " + amount));
        press("Confirm");
    }

    @Test
    public void rechargeTabsFollowLoginFlags() throws Exception {
        server.users.get(UID).put("enablepostpaid", "false").put("enabledth", "false");
        Activity home = dashboard(UID, PWD);
        tab(home, 0);
        String tabs = textOf(((View) home.findViewById(R.id.viewpagerrecharge).getParent()).findViewById(R.id.tabs));
        assertTrue(tabs, tabs.startsWith("Prepaid\nDataCard\nElectricity\nUtilities\n"));
        assertFalse(tabs.contains("Postpaid") || tabs.contains("DTH"));
    }

    @Test
    public void prepaidRechargeDeductsWallet() throws Exception {
        View prepaid = tab(dashboard(UID, PWD), 0);
        prepaid.findViewById(R.id.recharge).performClick();
        assertEquals(prepaid.getContext().getString(R.string.err_msg_numberp),
                String.valueOf(((EditText) prepaid.findViewById(R.id.input_prepaidnumber)).getError()));
        recharge(prepaid, "10");
        waitFor(() -> dialogText().startsWith("SUCCESS\nAirtel recharge of Rs 10 to 9876543210 done"));
        assertEquals("990.00", server.users.get(UID).getString("balance"));
        assertEquals("990.00", new UserSession(prepaid.getContext()).getBalance());
        assertEquals("AT", ((JSONObject) ((List<?>) server.store.get("recharges")).get(0)).getString("op"));
    }

    @Test
    public void lowBalanceIsRefused() throws Exception {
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
        waitFor(() -> textOf(menu).contains(ApiConstants.menuRechargeHistory));
        tapRow(menu, ApiConstants.menuRechargeHistory);
        Activity history = next(HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.activity_listview);
        waitFor(() -> textOf(list).contains("Airtel 9876543210 Rs 25"));
        assertTrue(textOf(list), textOf(list).contains("-25.00") && textOf(list).contains("SUCCESS"));

        list.findViewById(R.id.request_refund).performClick();
        press(history.getString(R.string.yes));
        // the reply's dialog, then the list reloads (behind a progress dialog)
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> textOf(d.getWindow().getDecorView()).contains("Complaint registered for RC100001")));
        waitFor(() -> textOf(list).contains("Complained"));

        EditText from = history.findViewById(R.id.inputDate1), to = history.findViewById(R.id.inputDate2);
        from.setText("32-13-2024");
        assertEquals(Color.RED, from.getCurrentTextColor());
        from.setText("01-01-2024");
        to.setText("31-01-2024");
        history.findViewById(R.id.icon_search).performClick();
        waitFor(() -> dialogText().contains("No record found!"));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void historyPagesPast50Rows() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < 55; i++)
            rows.add(new JSONObject().put("uid", UID).put("mn", "9876543210").put("op", "AT").put("summary", "Airtel 9876543210 Rs " + (i + 1))
                    .put("deduction", "-1.00").put("balance", "900.00").put("status", "SUCCESS").put("timestamp", today)
                    .put("isrefundrequest", "false").put("isrefundprocessed", "false").put("tranid", "RC" + (200000 + i)));
        server.store.put("recharges", rows);
        new UserSession(RuntimeEnvironment.getApplication()).saveSession("login", server.newToken(UID), "");
        RecyclerView list = Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.activity_listview);
        waitFor(() -> list.getChildCount() == 55);
        assertTrue(textOf(list).contains("Rs 1\n") && textOf(list).contains("Rs 55\n"));
    }

}
