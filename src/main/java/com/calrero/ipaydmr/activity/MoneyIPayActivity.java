/*
 * Lets the user enter a customer mobile number, looks it up on the remitter-details endpoint, and
 * opens a follow-up screen chosen by the reply status. onCreate wires the views, shows marquee
 * text and a balance picked by the session's balance mode, starts the coin animations and attaches
 * a watcher that reveals the validate button only at exactly ten characters. A click on validate
 * runs validateCustomerNumber, saves the number in the session and calls checkCustomer, which
 * shows a progress dialog and sends the request with this activity as callback. onResult closes
 * the dialog and routes or shows an error, while onAction refreshes the balance.
 */
package com.calrero.ipaydmr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrero.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.ActionListener;
import unnamed.ApiConstants;
import unnamed.ApiResponse;
import unnamed.BaseActivity;
import unnamed.LookupHelper;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.RemitterLookupRequest;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.TransferLimits;
import unnamed.UserSession;

public class MoneyIPayActivity extends BaseActivity implements View.OnClickListener, ActionListener, ResponseListener {

    /**
     * Logged to Logger just before each caught exception, so the log shows which screen raised it.
     */
    private static final String logTag = "MoneyIPayActivity";

    /**
     * context, callback and listener all point at this same activity: callback is handed to the
     * lookup request, and listener is published as ApiConstants.ekoApi and compared in onDestroy.
     */
    Context context;
    private ResponseListener callback;
    ActionListener listener;
    private UserSession userSession;
    private LookupHelper store;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    /**
     * Thirteen views whose backgrounds are replaced by the animation drawables coin0 to coin12 in
     * startCoinAnimations.
     */
    private ImageView coinView0, coinView1, coinView2, coinView3, coinView4, coinView5, coinView6, coinView7, coinView8, coinView9, coinView10, coinView11, coinView12;
    private TextView ipayMessage, marqueeText, dmrBalance;
    private TextInputLayout customerNumberLayout;
    private EditText customerNumberInput;
    private TextView validateButton;

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens; focusField switches it to always
        // visible once a field takes focus after a failed check.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_money);

        context = this;
        callback = this;
        listener = this;
        // Publishes this activity as the shared listener in ApiConstants, so results reported
        // elsewhere reach onResult here; onDestroy clears it when this screen goes.
        ApiConstants.ekoApi = listener;
        userSession = new UserSession(context);
        store = new LookupHelper(context);
        ApiConstants.sessionCounter = 0;

        // Session manager
        userSession = new UserSession(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        coordinatorLayout = findViewById(R.id.coordinator);
        toolbar = findViewById(R.id.toolbar);
        // The title and the message under it come from the shared TransferLimits.strings object
        // rather than from string resources.
        toolbar.setTitle(TransferLimits.strings.getTitle());
        setSupportActionBar(toolbar);
        // The navigation arrow behaves like the system back key.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoneyIPayActivity.this.onBackPressed();
            }
        });

        coinView0 = (ImageView) findViewById(R.id.coin0);
        coinView1 = (ImageView) findViewById(R.id.coin1);
        coinView2 = (ImageView) findViewById(R.id.coin2);
        coinView3 = (ImageView) findViewById(R.id.coin3);
        coinView4 = (ImageView) findViewById(R.id.coin4);
        coinView5 = (ImageView) findViewById(R.id.coin5);
        coinView6 = (ImageView) findViewById(R.id.coin6);
        coinView7 = (ImageView) findViewById(R.id.coin7);
        coinView8 = (ImageView) findViewById(R.id.coin8);
        coinView9 = (ImageView) findViewById(R.id.coin9);
        coinView10 = (ImageView) findViewById(R.id.coin10);
        coinView11 = (ImageView) findViewById(R.id.coin11);
        coinView12 = (ImageView) findViewById(R.id.coin12);
        ipayMessage = (TextView) findViewById(R.id.ipaymsg);
        customerNumberLayout = (TextInputLayout) findViewById(R.id.input_layout_customernumber);
        customerNumberInput = (EditText) findViewById(R.id.customer_no);
        validateButton = (TextView) findViewById(R.id.validate);
        dmrBalance = (TextView) findViewById(R.id.dmr);
        marqueeText = (TextView) findViewById(R.id.marqueetext);
        // The marquee text is kept as HTML in the session; setSelected(true) is what lets a
        // TextView marquee start scrolling.
        marqueeText.setText(Html.fromHtml(userSession.getMarqueeHtml()));
        marqueeText.setSelected(true);

        // A balance mode of exactly "true" shows the wallet balance and any other string the DMR
        // balance; Double's toString always prints a decimal part, so a balance of 1500 appears as
        // 1500.0 after the label and rupee prefix.
        if (userSession.getBalanceMode().equals("true")) {
            dmrBalance.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(userSession.getWalletBalance()).toString());
        } else {
            dmrBalance.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(userSession.getDmrBalance()).toString());
        }
        ipayMessage.setText(TransferLimits.strings.getMessage());
        // Only the validate view gets this activity as its click listener, which is why onClick
        // handles just that id.
        findViewById(R.id.validate).setOnClickListener(this);

        startCoinAnimations();
        customerNumberInput.addTextChangedListener(new CustomerNumberWatcher(customerNumberInput));

    }

    /**
     * Moves focus to the given field and, only when the focus request succeeds, makes the keyboard
     * always visible so the user can correct the entry.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the lookup only when online. The progress dialog, which cannot be cancelled, is closed
     * again only in onResult, so the request must always report back.
     */
    private void checkCustomer(String number) {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, userSession.getApiToken());
                params.put("mobile", number);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                // callback is this activity, so the reply comes back through onResult, which is
                // also where the progress dialog is dismissed.
                RemitterLookupRequest.getInstance(context).send(callback, ApiConstants.ipayRemitterDetailsUrl, params);
            } else {
                // Offline, no request is made and no progress dialog appears; only the network
                // error dialog is shown.
                MessageDialog error = new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn));
                error.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(logTag);
            Logger.log(ex);
        }
    }

    /**
     * Checks the trimmed number in two steps: empty gives err_msg_cust_number, 1 to 9 characters
     * give err_msg_cust_numberp, and 10 or more clear the error. For example "12345" fails with
     * the second message and focus returns to the field. Any exception returns false, so the
     * lookup is skipped.
     */
    private boolean validateCustomerNumber() {
        try {
            if (customerNumberInput.getText().toString().trim().length() < 1) {
                customerNumberLayout.setError(getString(R.string.err_msg_cust_number));
                focusField(customerNumberInput);
                return false;
            } else {
                if (customerNumberInput.getText().toString().trim().length() > 9) {
                    customerNumberLayout.setErrorEnabled(false);
                } else {
                    customerNumberLayout.setError(getString(R.string.err_msg_cust_numberp));
                    focusField(customerNumberInput);
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(logTag);
            Logger.log(ex);
        }
        return false;
    }

    /**
     * Both dialog helpers test isShowing first, so calling either one twice neither shows nor
     * dismisses the dialog twice.
     */
    private void showProgress() {
        if (progressDialog.isShowing() == false) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each coin gets the same steps: the foreground image is cleared so the background can show,
     * the background is set to that coin's drawable, and the drawable is cast to AnimationDrawable
     * and started. The cast expects each coinN resource to be an animation drawable; because all
     * thirteen share one try, an exception stops every coin after it from starting.
     */
    private void startCoinAnimations() {
        try {
            coinView0.setImageDrawable(null);
            coinView0.setBackgroundResource(R.drawable.coin0);
            AnimationDrawable coin0 = (AnimationDrawable) coinView0.getBackground();
            coin0.start();

            coinView1.setImageDrawable(null);
            coinView1.setBackgroundResource(R.drawable.coin1);
            AnimationDrawable coin1 = (AnimationDrawable) coinView1.getBackground();
            coin1.start();

            coinView2.setImageDrawable(null);
            coinView2.setBackgroundResource(R.drawable.coin2);
            AnimationDrawable coin2 = (AnimationDrawable) coinView2.getBackground();
            coin2.start();

            coinView3.setImageDrawable(null);
            coinView3.setBackgroundResource(R.drawable.coin3);
            AnimationDrawable coin3 = (AnimationDrawable) coinView3.getBackground();
            coin3.start();

            coinView4.setImageDrawable(null);
            coinView4.setBackgroundResource(R.drawable.coin4);
            AnimationDrawable coin4 = (AnimationDrawable) coinView4.getBackground();
            coin4.start();

            coinView5.setImageDrawable(null);
            coinView5.setBackgroundResource(R.drawable.coin5);
            AnimationDrawable coin5 = (AnimationDrawable) coinView5.getBackground();
            coin5.start();

            coinView6.setImageDrawable(null);
            coinView6.setBackgroundResource(R.drawable.coin6);
            AnimationDrawable coin6 = (AnimationDrawable) coinView6.getBackground();
            coin6.start();

            coinView7.setImageDrawable(null);
            coinView7.setBackgroundResource(R.drawable.coin7);
            AnimationDrawable coin7 = (AnimationDrawable) coinView7.getBackground();
            coin7.start();

            coinView8.setImageDrawable(null);
            coinView8.setBackgroundResource(R.drawable.coin8);
            AnimationDrawable coin8 = (AnimationDrawable) coinView8.getBackground();
            coin8.start();

            coinView9.setImageDrawable(null);
            coinView9.setBackgroundResource(R.drawable.coin9);
            AnimationDrawable coin9 = (AnimationDrawable) coinView9.getBackground();
            coin9.start();

            coinView10.setImageDrawable(null);
            coinView10.setBackgroundResource(R.drawable.coin10);
            AnimationDrawable coin10 = (AnimationDrawable) coinView10.getBackground();
            coin10.start();

            coinView11.setImageDrawable(null);
            coinView11.setBackgroundResource(R.drawable.coin11);
            AnimationDrawable coin11 = (AnimationDrawable) coinView11.getBackground();
            coin11.start();

            coinView12.setImageDrawable(null);
            coinView12.setBackgroundResource(R.drawable.coin12);
            AnimationDrawable coin12 = (AnimationDrawable) coinView12.getBackground();
            coin12.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(logTag);
            Logger.log(ex);
        }
    }

    /**
     * Clears the shared ekoApi only if it still points at this activity, so a newer instance that
     * has registered itself since is not unhooked when an older one is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ApiConstants.ekoApi == listener) {
            ApiConstants.ekoApi = null;
        }
    }

    /**
     * Refreshes the balance line after an action reported elsewhere. When both the passed session
     * and response are given, the balance is read from the passed session, otherwise from this
     * screen's own session; status and message are not read. It then initialises the global
     * ImageLoader with the default configuration, and the isInited check keeps any existing
     * configuration in place.
     */
    @Override
    public void onAction(UserSession userSession, ApiResponse apiResponse, String status, String message) {
        try {
            if (userSession != null && apiResponse != null) {
                if (userSession.getBalanceMode().equals("true")) {
                    dmrBalance.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(userSession.getWalletBalance()).toString());
                } else {
                    dmrBalance.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(userSession.getDmrBalance()).toString());
                }
            } else {
                if (this.userSession.getBalanceMode().equals("true")) {
                    dmrBalance.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(this.userSession.getWalletBalance()).toString());
                } else {
                    dmrBalance.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(this.userSession.getDmrBalance()).toString());
                }
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(logTag);
            Logger.log(ex);
        }
    }

    /**
     * "TXN" means the remitter exists and "RNF" that it was not found; both clear the field and
     * hide the button before leaving. Any other status, "ERROR" included, shows the message text.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            // Closed first so the dialog goes away whatever status arrives.
            hideProgress();
            if (status.equals("TXN")) {
                // Emptying the field also makes the watcher hide the button, since the length
                // drops to zero; the field is cleared before leaving so the screen is empty on
                // return.
                customerNumberInput.setText("");
                validateButton.setVisibility(View.INVISIBLE);
                // TXN opens the tab screen for the found remitter; the transition override has to
                // follow startActivity to apply to it, and context is this activity, so the cast
                // holds.
                startActivity(new Intent(context, IPayTabsActivity.class));
                ((Activity)context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
            } else if (status.equals("RNF")) {
                customerNumberInput.setText("");
                validateButton.setVisibility(View.INVISIBLE);
                // RNF sends the user to sender registration instead.
                startActivity(new Intent(context, IPayCreateSenderActivity.class));
                ((Activity)context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
            } else if (status.equals("ERROR")) {
                MessageDialog error = new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(message);
                error.show();
            } else {
                MessageDialog error = new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(message);
                error.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(logTag);
            Logger.log(ex);
        }
    }

    /**
     * Only the validate button is handled; any other id falls through the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.validate:
                    try {
                        if (validateCustomerNumber()) {
                            // The trimmed number is saved to the session before checkCustomer
                            // tests the network, so it is stored even when no lookup is sent.
                            userSession.setLastCustomerNumber(customerNumberInput.getText().toString().trim());
                            checkCustomer(customerNumberInput.getText().toString().trim());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.log(logTag);
                        Logger.log(ex);
                    }
                    break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(logTag);
            Logger.log(ex);
        }
    }

    /**
     * Watches the customer number field, showing the validate button only at one exact length and
     * hiding the keyboard at that moment.
     */
    class CustomerNumberWatcher implements TextWatcher {

        private View watchedView;

        private CustomerNumberWatcher(View view) {
            watchedView = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            InputMethodManager imm;
            // Switches on the watched field's id; only customer_no does anything.
            switch (watchedView.getId()) {
                case R.id.customer_no:
                    try {
                        // Uses the untrimmed length and needs exactly 10: typing the tenth digit
                        // shows the button and closes the keyboard, while an eleventh digit or a
                        // deletion hides it again. validateCustomerNumber would accept more than
                        // ten, but the button is not visible then.
                        if (customerNumberInput.getText().toString().toLowerCase(Locale.getDefault()).length() != 10) {
                            validateButton.setVisibility(View.INVISIBLE);
                        } else {
                            validateButton.setVisibility(View.VISIBLE);
                            if (customerNumberInput != null) {
                                imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(customerNumberInput.getWindowToken(), 0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.log(logTag);
                        Logger.log(ex);
                    }
                    break;
                default:
                    break;
            }
        }

        public void afterTextChanged(Editable editable) {
        }
    }
}
