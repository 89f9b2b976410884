/*
 * Shows a panel of entries that each open another screen: credit/debit, user lists for three
 * roles, and user creation. onCreate hides or relabels entries from string flags held in
 * UserSession, compared with "true" and "false", and wires the entries to onClick. onClick starts
 * the matching activity and then applies a slide transition. The toolbar title is taken from the
 * title field.
 */
package com.calrero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrero.R;

import unnamed.UserSession;
import unnamed.ApiConstants;
import unnamed.Logger;

public class DealerPanelActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = DealerPanelActivity.class.getSimpleName();
    Context context;
    private Toolbar toolbar;
    UserSession sessionManager;
    private TextView creditDebitView;
    /** MDealerPanelActivity shows the same panel under the master distributor title. */
    protected String title = ApiConstants.panelDistributor;

    @Override
    public void onClick(View v) {
        // Stays null for unknown ids, which is why the default branch returns before the
        // transition call.
        Activity activity = null;
        try {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.credit_debit:

                    intent = new Intent(context, CreditandDebitActivity.class);
                    startActivity(intent);
                    // context is this activity, so the cast refers to the same object.
                    activity = (Activity) context;
                    break;

                case R.id.retailer_list:

                    intent = new Intent(context, UserListActivity.class);
                    // The three list entries open the same UserListActivity and differ only in the
                    // role string passed under keyRole.
                    intent.putExtra(ApiConstants.keyRole, "Vendor");
                    startActivity(intent);
                    activity = (Activity) context;
                    break;
                case R.id.distributor_list:

                    intent = new Intent(context, UserListActivity.class);
                    intent.putExtra(ApiConstants.keyRole, "Dealer");
                    startActivity(intent);
                    activity = (Activity) context;

                    break;
                case R.id.masterdistributor_list:

                    intent = new Intent(context, UserListActivity.class);
                    intent.putExtra(ApiConstants.keyRole, "MDealer");
                    startActivity(intent);
                    activity = (Activity) context;

                    break;
                case R.id.add_user:

                    intent = new Intent(context, CreateUserActivity.class);
                    startActivity(intent);
                    activity = (Activity) context;
                    break;
                default:
                    return;
            }
            // Runs right after startActivity, so it sets the animation for that switch.
            activity.overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_dealer);
        context = DealerPanelActivity.this;
        sessionManager = new UserSession(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // title is read here, so any change to it must happen before onCreate runs.
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        creditDebitView = (TextView) findViewById(R.id.credit_debit);
        // Credit must be exactly "true" for the entry to show; any other value removes it with
        // GONE. When credit shows and debit is "false", the label becomes the credit-only text;
        // otherwise the layout's label stays.
        if (sessionManager.getCreditVisibility().equals("true")) {

            if (sessionManager.getDebitVisibility().equals("false")) {
                creditDebitView.setText(getString(R.string.credit));
            }
        } else {
            creditDebitView.setVisibility(View.GONE);
        }
        findViewById(R.id.add_user).setOnClickListener(this);
        findViewById(R.id.credit_debit).setOnClickListener(this);
        // the add-user flag hides the add-user entry
        if (sessionManager.isAddUserEnabled().equals("false")) {
            findViewById(R.id.add_user).setVisibility(View.INVISIBLE);
        }
        // These flags hide an entry only on exactly "false". INVISIBLE keeps the entry's space,
        // unlike the GONE used for credit/debit above, so the other entries do not shift.
        if (sessionManager.isRetailerListVisible().equals("false")) {
            findViewById(R.id.retailer_list).setVisibility(View.INVISIBLE);
        }
        if (sessionManager.isDistributorListVisible().equals("false")) {
            findViewById(R.id.distributor_list).setVisibility(View.INVISIBLE);
        }
        if (sessionManager.isMasterDistributorListVisible().equals("false")) {
            findViewById(R.id.masterdistributor_list).setVisibility(View.INVISIBLE);
        }

        // Listeners are attached even to entries made invisible above.
        findViewById(R.id.retailer_list).setOnClickListener(this);
        findViewById(R.id.distributor_list).setOnClickListener(this);
        findViewById(R.id.masterdistributor_list).setOnClickListener(this);
    }

}
