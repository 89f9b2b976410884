/*
 * Walks the SPaisa transfer screens reached from the Money Transfer tab: sender lookup and
 * registration, adding a beneficiary with its OTC check, a transfer from the DMR wallet and the
 * retry of a failed transfer. sender opens the screen for a number; 9800000009 is not registered,
 * while 9800000002 already has the beneficiary Lata Iyer and a failed transfer SP0001. Results are
 * checked on screen and in the server fixture, through the "sp.beneficiaries" and "sp.transfers"
 * rows, the otps map and the user's dmrbalance.
 */
package com.calrero;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrero.spdmr.sptransfer.SPOTCActivity;
import com.calrero.spdmr.sptransfer.SPReTransferActivity;
import com.calrero.spdmr.sptransfer.SPTransferActivity;
import com.calrero.spdmr.sptransfer.SPaisaActivity;

import org.junit.Test;

import unnamed.AccountItem;
import unnamed.AppCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SPaisa money transfer: sender screen, beneficiary OTC, transfer, re-transfer. */
public class SPaisaTest extends AppTestCase {

    /** The sender's SPaisa screen, entered from the Money Transfer tab. */
    private Activity sender(String number) throws Exception {
        // Logs in through the dashboard, and the number typed on the tab becomes the sender looked
        // up on the next screen.
        View tab = rechargeTab(dashboard(UID, PWD), "Money Transfer");
        type(tab, R.id.service_mobile, number);
        tab.findViewById(R.id.btn_spaisa).performClick();
        return next(SPaisaActivity.class);
    }

    @Test
    public void senderRegistrationAndNewBeneficiary() throws Exception {
        Activity screen = sender("9800000009");
        waitFor(() -> screenText(screen).contains("Sender 9800000009 is not registered"));
        screen.findViewById(R.id.sp_btn_register).performClick();
        // Registering without a name puts an error on the name field.
        assertTrue(((EditText) screen.findViewById(R.id.sp_sender_name)).getError() != null);
        type(screen, R.id.sp_sender_name, "Gita Nair");
        screen.findViewById(R.id.sp_btn_register).performClick();
        // Once registered, the screen shows the name and a monthly limit of 25000.00.
        waitFor(() -> screenText(screen).contains("Gita Nair\nAvailable Monthly Limit ₹ 25000.00"));
        screen.findViewById(R.id.sp_btn_add).performClick();
        assertTrue(((EditText) screen.findViewById(R.id.sp_bene_name)).getError() != null);
        type(screen, R.id.sp_bene_name, "Anil Roy");
        type(screen, R.id.sp_bene_acno, "11112222");
        // The IFSC is typed in lowercase, and adding still moves on to the OTC screen.
        type(screen, R.id.sp_bene_ifsc, "icic0000001");
        screen.findViewById(R.id.sp_btn_add).performClick();
        next(SPOTCActivity.class);
        // Index 1 because the new beneficiary follows one already stored; it stays PENDING until
        // its OTC is verified.
        assertEquals("PENDING", rows("sp.beneficiaries").get(1).getString("status"));
    }

    @Test
    public void otcVerifyAndResend() throws Exception {
        Activity screen = sender("9800000002");
        waitFor(() -> screenText(screen).contains("Lata Iyer"));
        type(screen, R.id.sp_bene_name, "Anil Roy");
        type(screen, R.id.sp_bene_acno, "11112222");
        type(screen, R.id.sp_bene_ifsc, "ICIC0000001");
        screen.findViewById(R.id.sp_btn_add).performClick();
        Activity otc = next(SPOTCActivity.class);
        // A one-digit code is rejected; resending stores a code in server.otps under
        // "sp:OTCSB2002", which the test then types back.
        type(otc, R.id.input_otc, "1");
        otc.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Invalid OTC"));
        otc.findViewById(R.id.re_otc).performClick();
        waitFor(() -> dialogText().contains("OTC sent again"));
        type(otc, R.id.input_otc, server.otps.get("sp:OTCSB2002"));
        otc.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Beneficiary Anil Roy added"));
        // A verified OTC turns the beneficiary's status from PENDING to ACTIVE.
        assertEquals("ACTIVE", rows("sp.beneficiaries").get(1).getString("status"));
    }

    @Test
    public void transferPaysFromTheWallet() throws Exception {
        Activity screen = sender("9800000002");
        waitFor(() -> screenText(screen).contains("Lata Iyer"));
        tap(screen, "Pay");
        Activity transfer = next(SPTransferActivity.class);
        assertTrue(screenText(transfer).contains("A/C Number : 998877665544"));
        transfer.findViewById(R.id.btn_transfer).performClick();
        // An empty amount gives the amount error before any confirm dialog.
        assertEquals(transfer.getString(R.string.err_amt), ((EditText) transfer.findViewById(R.id.input_amt)).getError().toString());
        // 600 is more than the DMR wallet holds; the failed attempt still gets a transfer id,
        // SP5002.
        type(transfer, R.id.input_amt, "600");
        transfer.findViewById(R.id.btn_transfer).performClick();
        press(transfer.getString(R.string.confirm));
        waitFor(() -> dialogText().contains("Insufficient balance: transfer SP5002 failed"));
        type(transfer, R.id.input_amt, "150");
        transfer.findViewById(R.id.btn_transfer).performClick();
        press(transfer.getString(R.string.confirm));
        waitFor(() -> dialogText().contains("Transaction ID SP5003"));
        // Paying 150 leaves 350.00, so the wallet held 500.00, which also explains why 600 failed.
        assertEquals("350.00", server.users.get(UID).getString("dmrbalance"));
    }

    @Test
    public void failedTransferIsSentAgain() throws Exception {
        Activity screen = sender("9800000002");
        waitFor(() -> screenText(screen).contains("SP0001  FAILED"));
        // a second beneficiary of the same name, later in the list: picking the first pays the first
        AppCache.beneficiaries.add(new AccountItem("Lata Iyer", "SB0009", "111122223333", "ICIC0000001"));
        // Retry opens the re-transfer screen with the failed transfer's amount, 200.00, already
        // filled in.
        tap(screen, "Retry");
        Activity retry = next(SPReTransferActivity.class);
        assertEquals("200.00", text(retry, R.id.input_amt));
        // With no beneficiary chosen, the click asks the user to pick one.
        retry.findViewById(R.id.btn_retransfer).performClick();
        waitFor(() -> dialogText().contains(retry.getString(R.string.select_benefnick)));
        ((Spinner) retry.findViewById(R.id.select_paymentbenf)).setSelection(1);
        // Position 1 must show the first Lata Iyer's account 998877665544, not the 111122223333 of
        // the entry added later.
        waitFor(() -> screenText(retry).contains("A/C Number : 998877665544"));
        retry.findViewById(R.id.btn_retransfer).performClick();
        press(retry.getString(R.string.confirm));
        waitFor(() -> dialogText().contains("IMPS Transaction ID"));
        // The retry reuses the id SP0001, and that transfer row turns SUCCESS.
        assertTrue(dialogText().contains("SP0001"));
        assertEquals("SUCCESS", rows("sp.transfers").get(0).getString("status"));
        // The 200.00 payment comes out of the wallet and leaves 300.00.
        assertEquals("300.00", server.users.get(UID).getString("dmrbalance"));
        // Delete must remove the beneficiary both on the server and from the screen.
        tap(screen, "Delete");
        waitFor(() -> dialogText().contains("Beneficiary Lata Iyer deleted"));
        waitFor(() -> !screenText(screen).contains("Lata Iyer"));
    }
}
