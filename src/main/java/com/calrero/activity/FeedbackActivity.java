package com.calrero.activity;

import android.os.Bundle;

import unnamed.ApiConstants;

/**
 * More → Share Your Feedback: a title and a message, posted to feedbackUrl.
 */
public class FeedbackActivity extends MenuPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = ApiConstants.menuFeedback;
        url = ApiConstants.feedbackUrl;
        // Both fields are required. onClick stops at the first empty one and sends nothing.
        fieldKeys = new String[]{ApiConstants.keyTitle, ApiConstants.keyMessage};
        fieldHints = new String[]{"Title", "Message"};
        super.onCreate(savedInstanceState);
    }
}
