package com.calrero.activity;

import unnamed.ApiConstants;

/**
 * The main wallet's account fills: DMRAccountFillsActivity on the /mystatementnew statement.
 */
public class AccountFillsActivity extends DMRAccountFillsActivity {
    {
        // An instance initializer, so both values are set before any onCreate runs.
        statementUrl = ApiConstants.myStatementNewUrl;
        title = ApiConstants.menuAccountFills;
    }
}
