package com.calrero.activity;

import android.os.Bundle;

import unnamed.ApiConstants;

/**
 * More → View Bill: the user's bills, listed from viewBillUrl.
 */
public class ViewBillActivity extends MenuPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = ApiConstants.menuViewBill;
        // No fields are set, so the bills load as soon as super.onCreate runs.
        url = ApiConstants.viewBillUrl;
        super.onCreate(savedInstanceState);
    }
}
