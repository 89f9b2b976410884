package com.calrero.activity;

import unnamed.ApiConstants;

/**
 * The master distributor's panel: DealerPanelActivity under its own title.
 */
public class MDealerPanelActivity extends DealerPanelActivity {
    {
        title = ApiConstants.panelMasterDistributor;
    }
}
