package com.calrero.activity;

import android.os.Bundle;

import unnamed.ApiConstants;

/**
 * More → Bank Details: the bank accounts that take the users' payments, listed from banksUrl.
 */
public class BankDetailsActivity extends MenuPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = ApiConstants.menuBankDetails;
        url = ApiConstants.banksUrl;
        // No fields and a url are set, so super.onCreate loads the list at once.
        super.onCreate(savedInstanceState);
    }
}
