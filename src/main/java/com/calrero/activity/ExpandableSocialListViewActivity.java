package com.calrero.activity;

import android.os.Bundle;

import unnamed.ApiConstants;

/**
 * More → Recharge Commission: the commission of each operator, listed from commissionUrl.
 */
public class ExpandableSocialListViewActivity extends MenuPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = ApiConstants.menuRechargeCommission;
        // No fields and a url are set, so super.onCreate loads the commission rows right away.
        url = ApiConstants.commissionUrl;
        super.onCreate(savedInstanceState);
    }
}
