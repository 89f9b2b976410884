package com.calrero.activity;

import android.os.Bundle;

import unnamed.ApiConstants;

/**
 * More → Change Password: the old and the new password, posted to changePasswordUrl.
 */
public class ChangePasswordActivity extends MenuPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = ApiConstants.menuChangePassword;
        url = ApiConstants.changePasswordUrl;
        // Keys and hints pair by index and need the same length. Keys containing "password" get
        // masked input.
        fieldKeys = new String[]{ApiConstants.keyOldPassword, ApiConstants.keyNewPassword};
        fieldHints = new String[]{"Old password", "New password"};
        super.onCreate(savedInstanceState);
    }
}
