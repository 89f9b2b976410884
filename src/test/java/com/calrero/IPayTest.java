/*
 * Drives the iPay money-transfer screens under Robolectric against a test server that the tests
 * also call directly through post() and inspect through server.store, server.otps and
 * server.users. Most tests log in and use remitter() to seed a remitter and its active
 * beneficiaries straight through the server's endpoints, then build IPayTabsActivity and work on
 * its pager pages. OTPs are never guessed: each is read from server.otps under keys such as
 * "ipaybene:<id>" or "ipaykyc:<mobile>" after the server has issued it. Replies arrive
 * asynchronously, so every check after a click waits with waitFor on a dialog or view text instead
 * of asserting at once.
 */
package com.calrero;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calrero.ipaydmr.activity.IPayCreateSenderActivity;
import com.calrero.ipaydmr.activity.IPayKycActivity;
import com.calrero.ipaydmr.activity.IPayOTPActivity;
import com.calrero.ipaydmr.activity.IPayTabsActivity;
import com.calrero.ipaydmr.activity.IPayTransferActivity;
import com.calrero.ipaydmr.activity.MoneyIPayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** iPay money transfer: the entry tab, remitter lookup and registration, beneficiaries with OTP, transfer, history, KYC. */
public class IPayTest extends AppTestCase {

    /**
     * The remitter mobile used by every test; it is also the key into the server's
     * "ipay.remitters" map read by beneficiaries() and part of the KYC OTP key.
     */
    static final String REM = "9844444444";

    /** A registered remitter, current in the session, with one active beneficiary per account; returns the last one's id. */
    String remitter(String... accounts) throws Exception {
        // The beneficiary calls below send the fixed remitter_id "5001" rather than reading an id
        // from this reply.
        post("ipaydmr/remitter", "mobile", REM, "name", "Meena", "pincode", "110001");
        // With no accounts the loop never runs, so remitter() then registers only the remitter and
        // returns null.
        String id = null;
        for (String account : accounts) {
            // Each account gets a beneficiary named "Bene " plus the account number, for example
            // "Bene 555566667777", which the transfer test later expects in its success dialog.
            id = new JSONObject(post("ipaydmr/beneficiary_register", "remitter_id", "5001", "benificiary_name", "Bene " + account,
                    "benificiary_mobile", "9711111111", "benificiary_account_no", account, "benificiary_ifsc", "ICIC0000001"))
                    .getJSONObject("data").getJSONObject("beneficiary").getString("id");
            // Validating with the OTP the server stored under "ipaybene:" plus the new id is the
            // step that makes the beneficiary active rather than pending.
            post("ipaydmr/beneficiary_register_validate", "remitter_id", "5001", "beneficiary_id", id, "otp", server.otps.get("ipaybene:" + id));
        }
        // Storing REM as the last customer number makes it the session's current remitter, so
        // tests can build IPayTabsActivity directly without the lookup screen.
        new UserSession(RuntimeEnvironment.getApplication()).setLastCustomerNumber(REM);
        return id;
    }

    /**
     * Reads the beneficiary array from the server's in-memory store rather than through the app,
     * so an assertion sees what the server actually holds.
     */
    JSONArray beneficiaries() throws Exception {
        return ((JSONObject) ((Map<?, ?>) server.store.get("ipay.remitters")).get(REM)).getJSONArray("beneficiaries");
    }

    @Test
    public void lastTabLooksUpAndRegistersRemitter() throws Exception {
        // Starts from the dashboard's iPay tab rather than the seeded session, so the whole lookup
        // path runs.
        rechargeTab(dashboard(UID, PWD), "iPay Money").findViewById(R.id.open_ipay).performClick();
        Activity money = next(MoneyIPayActivity.class);
        type(money, R.id.customer_no, REM);
        // The number is not yet registered, so the lookup leads to the sender registration screen.
        money.findViewById(R.id.validate).performClick();
        Activity create = next(IPayCreateSenderActivity.class);
        // An empty form must show the first-name error and send nothing.
        create.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.errorinputFirst).getVisibility());
        type(create, R.id.input_first, "Meena");
        type(create, R.id.input_address, "110001");
        create.findViewById(R.id.btn_add).performClick();
        waitFor(() -> dialogText().contains("Remitter Meena registered"));
        // Looking up the same number again now finds the registered remitter and opens the tabs.
        type(money, R.id.customer_no, REM);
        money.findViewById(R.id.validate).performClick();
        next(IPayTabsActivity.class);
    }

    @Test
    public void beneficiaryIsAddedWithOtpAndRemoved() throws Exception {
        loginRequest(UID, PWD);
        remitter();
        // Pager page 1 is the add-beneficiary form.
        View add = page(Robolectric.buildActivity(IPayTabsActivity.class).setup().get(), R.id.viewpager, 1);
        add.findViewById(R.id.btn_add).performClick();
        // Submitting the empty form flags the account number first.
        assertEquals(View.VISIBLE, add.findViewById(R.id.errorinputNumber).getVisibility());
        type(add, R.id.input_number, "123456789012");
        // Tapping the IFSC field reveals the bank search button only after some work, hence the
        // wait before clicking it.
        add.findViewById(R.id.input_ifsc).performClick();
        waitFor(() -> add.findViewById(R.id.search).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.search).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.banklist)).performItemClick(null, 2, 2);
        type(add, R.id.input_name, "x");
        type(add, R.id.input_mobile, "9722222222");
        // Validation asks for confirmation; "Yes" sends the account check to the server.
        add.findViewById(R.id.btn_validate).performClick();
        press("Yes");
        waitFor(() -> dialogText().contains("Account 123456789012 verified"));
        // The server's verified holder name replaces the typed "x"; the expected name is "Account
        // Holder " plus the account's last four digits, 123456789012 giving 9012.
        assertEquals("Account Holder 9012", field(add, R.id.input_name).getText().toString());
        add.findViewById(R.id.btn_add).performClick();
        Activity otp = next(IPayOTPActivity.class);
        // A wrong code first, to check that a rejected OTP leaves the screen able to take another.
        type(otp, R.id.input_otc, "000000");
        otp.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Invalid OTP"));
        // The beneficiary created in this test is expected to have id 70001, so its OTP is read
        // under "ipaybene:70001".
        type(otp, R.id.input_otc, server.otps.get("ipaybene:70001"));
        otp.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Beneficiary Account Holder 9012 activated"));
        press("OK");
        // Once the OTP is accepted and dismissed the tabs reopen; page 0 lists beneficiaries with
        // their IFSC.
        View list = page(next(IPayTabsActivity.class), R.id.viewpager, 0);
        assertTrue(textOf(list).contains("ICIC0000001"));
        list.findViewById(R.id.del).performClick();
        press("Yes");
        Activity remove = next(IPayOTPActivity.class);
        // Removal issues a fresh OTP under the same key, read only after the delete request so the
        // new value is used.
        type(remove, R.id.input_otc, server.otps.get("ipaybene:70001"));
        remove.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("removed"));
        // Checked against the server store, not the screen, so the removal really reached the
        // server.
        assertEquals(0, beneficiaries().length());
    }

    @Test
    public void transferWithinMonthlyLimitShowsInHistory() throws Exception {
        loginRequest(UID, PWD);
        remitter("555566667777");
        page(Robolectric.buildActivity(IPayTabsActivity.class).setup().get(), R.id.viewpager, 0).findViewById(R.id.trans).performClick();
        Activity transfer = next(IPayTransferActivity.class);
        // 30000 is above the remitter's monthly limit, so the amount error shows the available
        // 25000.00 and no confirmation dialog opens.
        type(transfer, R.id.input_amt, "30000");
        transfer.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Available Monthly Limit \u20b9 25000.00", ((android.widget.TextView) transfer.findViewById(R.id.errorinputAmt)).getText().toString());
        type(transfer, R.id.input_amt, "100");
        transfer.findViewById(R.id.btn_transfer).performClick();
        press("Confirm");
        waitFor(() -> dialogText().contains("IMPS transfer of Rs 100.00 to Bene 555566667777 (555566667777) done"));
        // The user's DMR balance on the server reads 400.00 after the Rs 100 transfer.
        assertEquals("400.00", server.users.get(UID).getString("dmrbalance"));
        // A newly built tabs activity loads history on page 2, which must include the transfer's
        // UTR.
        View history = page(Robolectric.buildActivity(IPayTabsActivity.class).setup().get(), R.id.viewpager, 2);
        waitFor(() -> textOf(history).contains("UTR200001"));
    }

    @Test
    public void swipeShowsPendingBeneficiaryActivatedFromRowWithResentOtp() throws Exception {
        loginRequest(UID, PWD);
        remitter("111100002222");
        // The list page is built before the next beneficiary exists, so it can appear only after a
        // refresh.
        View list = page(Robolectric.buildActivity(IPayTabsActivity.class).setup().get(), R.id.viewpager, 0);
        // Registered but not validated, so this beneficiary stays pending.
        String id = new JSONObject(post("ipaydmr/beneficiary_register", "remitter_id", "5001", "benificiary_name", "Ravi",
                "benificiary_mobile", "9733333333", "benificiary_account_no", "333344445555", "benificiary_ifsc", "ICIC0000001"))
                .getJSONObject("data").getJSONObject("beneficiary").getString("id");
        View swipe = list.findViewById(R.id.swirefersh);
        // The drag distance is given in dp and converted to pixels, so the pull is the same on any
        // screen density.
        float density = swipe.getResources().getDisplayMetrics().density;
        // A down then a move 100 dp lower is the pull-to-refresh gesture that reloads the list.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 10 + 100 * density, 0));
        waitFor(() -> textOf(list).contains("333344445555"));
        RecyclerView rows = list.findViewById(R.id.activity_listview);
        // Rows are searched by account number because their order is not fixed; only the pending
        // row's validate button is clicked.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (textOf(rows.getChildAt(i)).contains("333344445555")) rows.getChildAt(i).findViewById(R.id.validates).performClick();
        press("Yes");
        Activity otp = next(IPayOTPActivity.class);
        // The first OTP is kept so the test can show it stops working after a resend.
        String first = server.otps.get("ipaybene:" + id);
        otp.findViewById(R.id.re_otc).performClick();
        waitFor(() -> dialogText().contains("OTP sent again"));
        // After "OTP sent again" the earlier code must be refused.
        type(otp, R.id.input_otc, first);
        otp.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Invalid OTP"));
        // Reading the key again yields the resent OTP, which activates the beneficiary.
        type(otp, R.id.input_otc, server.otps.get("ipaybene:" + id));
        otp.findViewById(R.id.btn_otc).performClick();
        waitFor(() -> dialogText().contains("Beneficiary Ravi activated"));
    }

    /** A failed transfer reloads the remitter and the login once, even when that reload fails too. */
    @Test
    public void failedTransferReloadsOnlyOnce() throws Exception {
        // Sets up a beneficiary and opens the transfer screen while the remitter still exists on
        // the server.
        loginRequest(UID, PWD);
        remitter("555566667777");
        page(Robolectric.buildActivity(IPayTabsActivity.class).setup().get(), R.id.viewpager, 0).findViewById(R.id.trans).performClick();
        Activity transfer = next(IPayTransferActivity.class);
        ((Map<?, ?>) server.store.get("ipay.remitters")).remove(REM);
        // The remitter was deleted from the server store, so the transfer fails with "Remitter not
        // found".
        type(transfer, R.id.input_amt, "100");
        transfer.findViewById(R.id.btn_transfer).performClick();
        press("Confirm");
        // Counts every dialog shown so far whose text contains "Remitter not found".
        Callable<Long> failures = () -> ShadowDialog.getShownDialogs().stream().filter(d -> textOf(d.getWindow().getDecorView()).contains("Remitter not found")).count();
        // Exactly two such dialogs are expected: the failed transfer and the single reload.
        waitFor(() -> failures.call() == 2);
        // Thirty rounds of idling the main looper with 20 ms sleeps, about 600 ms, give any
        // further reload time to run before the count is checked again.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, (long) failures.call());
    }

    /** Requests that get no reply at all (nothing listens) report the failure, so no screen waits for ever. */
    @Test
    public void requestsWithNoReplyReportError() throws Exception {
        loginRequest(UID, PWD);
        remitter();
        // Tabs and the add page are built while the server still answers, so only the later
        // requests go unanswered.
        Activity tabs = Robolectric.buildActivity(IPayTabsActivity.class).setup().get();
        View add = page(tabs, R.id.viewpager, 1);
        Activity kyc = Robolectric.buildActivity(IPayKycActivity.class).setup().get();
        type(kyc, R.id.input_aadhaar, "123412341234");
        kyc.findViewById(R.id.btn_continue).performClick();
        // The KYC screen reaches its OTP step before the server becomes unreachable.
        waitFor(() -> kyc.findViewById(R.id.layout_otp).getVisibility() == View.VISIBLE);
        unreachable();
        // The Aadhaar photo is put into the private aadhaarBitmap field by reflection, so submit
        // has an image without a camera.
        Field photo = IPayKycActivity.class.getDeclaredField("aadhaarBitmap");
        photo.setAccessible(true);
        photo.set(kyc, Bitmap.createBitmap(700, 500, Bitmap.Config.ARGB_8888));
        type(kyc, R.id.input_otp, "123456");
        kyc.findViewById(R.id.btn_submit).performClick();
        // Each unanswered request must raise exactly one more internal error, so every step waits
        // for the next count.
        waitFor(() -> internalErrors() == 1);
        Activity again = Robolectric.buildActivity(IPayKycActivity.class).setup().get();
        type(again, R.id.input_aadhaar, "123412341234");
        again.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> internalErrors() == 2);
        type(add, R.id.input_number, "123456789012");
        type(add, R.id.input_ifsc, "ICIC0000001");
        type(add, R.id.input_name, "Ravi");
        type(add, R.id.input_mobile, "9722222222");
        add.findViewById(R.id.btn_add).performClick();
        waitFor(() -> internalErrors() == 3);
        // A freshly built tabs screen fails on its own first load, and switching it to history
        // fails once more.
        Activity offline = Robolectric.buildActivity(IPayTabsActivity.class).setup().get();
        waitFor(() -> internalErrors() == 4);
        page(offline, R.id.viewpager, 2);
        waitFor(() -> internalErrors() == 5);
    }

    /** Two screens that send on the same request before the first reply each get their own reply. */
    @Test
    public void overlappingSendsAnswerTheirOwnScreens() throws Exception {
        loginRequest(UID, PWD);
        remitter();
        // Two separate add pages, each filled with different data before either is sent.
        View[] adds = new View[2];
        for (int i = 0; i < 2; i++) {
            adds[i] = page(Robolectric.buildActivity(IPayTabsActivity.class).setup().get(), R.id.viewpager, 1);
            // Account numbers differ only in the last digit: 123456789010 and 123456789011.
            type(adds[i], R.id.input_number, "12345678901" + i);
            type(adds[i], R.id.input_ifsc, "ICIC0000001");
            type(adds[i], R.id.input_name, "Ravi " + i);
            type(adds[i], R.id.input_mobile, "9722222222");
        }
        // The two adds are clicked back to back, so both requests are sent before either reply is
        // handled.
        adds[0].findViewById(R.id.btn_add).performClick();
        adds[1].findViewById(R.id.btn_add).performClick();
        // Each form clears its account number when its own reply arrives; a reply sent to the
        // wrong screen would leave one field filled.
        waitFor(() -> field(adds[0], R.id.input_number).length() == 0 && field(adds[1], R.id.input_number).length() == 0);
        Activity[] entries = new Activity[2];
        for (int i = 0; i < 2; i++) {
            // The same check for two lookup screens sending the same remitter query.
            entries[i] = Robolectric.buildActivity(MoneyIPayActivity.class).setup().get();
            type(entries[i], R.id.customer_no, REM);
        }
        entries[0].findViewById(R.id.validate).performClick();
        entries[1].findViewById(R.id.validate).performClick();
        waitFor(() -> field(entries[0], R.id.customer_no).length() == 0 && field(entries[1], R.id.customer_no).length() == 0);
    }

    /** A KYC photo from the camera is read and then deleted; the gallery opens even when the camera folder cannot be made. */
    @Test
    public void kycPhotoFileIsDeletedAndGalleryNeedsNoCameraFolder() throws Exception {
        // Permissions, a camera feature and handlers for the capture and pick intents let the KYC
        // screen find apps to start in Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("camera"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), app("gallery"));
        Activity kyc = Robolectric.buildActivity(IPayKycActivity.class).setup().get();
        kyc.findViewById(R.id.camera2).performClick();
        // The started intent wraps the capture intent in EXTRA_INTENT, and that inner intent
        // carries the photo file Uri in EXTRA_OUTPUT.
        Intent camera = shadowOf(kyc).getNextStartedActivityForResult().intent;
        File file = new File(((Uri) ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 1400 by 1000 JPEG is written where the camera would have saved its photo.
            Bitmap.createBitmap(1400, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The result carries no data, so the screen has to read the photo from the file it named
        // itself.
        shadowOf(kyc).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.aadhaar_front_photo).getVisibility());
        // After reading it the screen must have deleted the photo file.
        assertFalse(file.exists());
        // The ".recharge" folder and its Images subfolder are removed, then replaced by a plain
        // file of the same name, so no camera folder can be made there.
        File folder = new File(Environment.getExternalStorageDirectory(), ".recharge");
        for (File f : new File(folder, "Images").listFiles()) f.delete();
        new File(folder, "Images").delete();
        folder.delete();
        assertTrue(folder.createNewFile());
        kyc.findViewById(R.id.gallery2).performClick();
        // The gallery still starts a pick activity although the folder could not be created.
        assertNotNull(shadowOf(kyc).getNextStartedActivityForResult());
    }

    /**
     * A minimal ResolveInfo with only package and activity names, enough for the shadow package
     * manager to resolve an intent to it.
     */
    private static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        return info;
    }

    @Test
    public void kycWithAadhaarOtp() throws Exception {
        loginRequest(UID, PWD);
        remitter();
        Activity tabs = Robolectric.buildActivity(IPayTabsActivity.class).setup().get();
        // The KYC button shows only after the tabs have loaded the remitter, so the test waits for
        // it.
        waitFor(() -> tabs.findViewById(R.id.kyc).getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.kyc).performClick();
        Activity kyc = next(IPayKycActivity.class);
        kyc.findViewById(R.id.btn_continue).performClick();
        // Continuing with no Aadhaar number shows the field error and sends nothing.
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.errorinputaadhaar).getVisibility());
        type(kyc, R.id.input_aadhaar, "123412341234");
        kyc.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> kyc.findViewById(R.id.layout_otp).getVisibility() == View.VISIBLE);
        Field photo = IPayKycActivity.class.getDeclaredField("aadhaarBitmap");
        photo.setAccessible(true);
        photo.set(kyc, Bitmap.createBitmap(700, 500, Bitmap.Config.ARGB_8888));
        // The KYC OTP is stored under "ipaykyc:" plus the remitter mobile.
        type(kyc, R.id.input_otp, server.otps.get("ipaykyc:" + REM));
        kyc.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> dialogText().contains("KYC of Meena completed"));
        press("OK");
        Activity again = next(IPayTabsActivity.class);
        // Once KYC is done the reopened tabs hide the KYC button.
        waitFor(() -> again.findViewById(R.id.kyc).getVisibility() == View.GONE);
    }
}
