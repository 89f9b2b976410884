/*
 * Edits the PAN and Aadhaar numbers through ProfileApi, then refreshes the session by logging in
 * again with the stored credentials. That login's SUCCESS reply comes back to this same onResult,
 * and every other reply type goes to the base page's handling.
 */
package com.calrero.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountApi;
import unnamed.ApiConstants;
import unnamed.ProfileApi;
import unnamed.StatusApi;

/**
 * The PAN/KYC profile: PAN and Aadhaar numbers, posted to updateProfileUrl. On "UPDATE" the
 * session is refreshed by logging in again. Opened with the extra pancard (the PAN checks at
 * login), it then goes on to the dashboard.
 */
public class ProfileActivity extends MenuPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = ApiConstants.menuProfile;
        url = ApiConstants.updateProfileUrl;
        fieldKeys = new String[]{ApiConstants.keyPanCard, ApiConstants.keyAadhaarNumber};
        fieldHints = new String[]{"PAN number", "Aadhaar number"};
        super.onCreate(savedInstanceState);
        // The fields exist only after super.onCreate, and index 0 is the PAN field, following the
        // fieldKeys order.
        fields.get(0).setText(session.getPanNumber());
    }

    @Override
    protected StatusApi api() {
        return ProfileApi.getInstance(getApplicationContext());
    }

    @Override
    public void onResult(String type, String message) {
        if (type.equals("UPDATE")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.keyUid, session.getUsername());
            params.put(ApiConstants.keyPwd, session.getPassword());
            params.put(ApiConstants.keyIp, session.getIpAddress());
            params.put(ApiConstants.keyRegId, session.getRegId());
            params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
            // The login reply returns to this method as SUCCESS and is handled in the next branch.
            AccountApi.getInstance(getApplicationContext()).sendLoginRequest(this, session.getUsername(), session.getPassword(), true, ApiConstants.loginUrl, params);
        } else if (type.equals("SUCCESS")) {
            // Arriving from the login PAN check, the flow goes on to the dashboard; otherwise the
            // PAN field shows the refreshed session value.
            if (getIntent().getBooleanExtra(ApiConstants.keyPanCard, false)) {
                startActivity(new Intent(this, CustomActivity.class));
                finish();
            } else {
                fields.get(0).setText(session.getPanNumber());
            }
            return;
        }
        super.onResult(type, message);
    }
}
