package com.calrero.activity;

import android.os.Bundle;

import unnamed.ApiConstants;
import unnamed.UserSession;

/**
 * The master distributor's panel: DealerPanelActivity under its own title. The SDealer's More
 * menu opens it too, from its "Super Distributor Panel" row, under that row's title.
 */
public class MDealerPanelActivity extends DealerPanelActivity {
    {
        title = ApiConstants.panelMasterDistributor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate, so the SDealer title replaces the initializer's title
        // before the toolbar reads it.
        if (new UserSession(getApplicationContext()).getRole().equals("SDealer")) title = ApiConstants.panelSuperDistributor;
        super.onCreate(savedInstanceState);
    }
}
