/*
 * Static Contact Us page; title and textRes must be set before super.onCreate, which reads them,
 * and with no url nothing is requested.
 */
package com.calrero.activity;

import android.os.Bundle;

import com.calrero.R;

import unnamed.ApiConstants;

/**
 * More → Contact Us: static text.
 */
public class ContactUsActivity extends MenuPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = ApiConstants.menuContactUs;
        textRes = R.string.contact_text;
        super.onCreate(savedInstanceState);
    }
}
