/*
 * Static About Us page; title and textRes are set before super.onCreate because the base reads
 * them there, and no url means no request.
 */
package com.calrero.activity;

import android.os.Bundle;

import com.calrero.R;

import unnamed.ApiConstants;

/**
 * More → About Us: static text.
 */
public class AboutUsActivity extends MenuPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = ApiConstants.menuAboutUs;
        textRes = R.string.about_text;
        super.onCreate(savedInstanceState);
    }
}
