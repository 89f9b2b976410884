/*
 * Builds a More-menu page from the fields a subclass sets before calling super.onCreate. With form
 * keys it adds one EditText per key and waits for Submit. With no keys but a url it requests the
 * list at once, and with neither it only shows the title and text. send() adds the token and
 * format and hands the map to api(), which subclasses may replace, and onResult renders the reply.
 */
package com.calrero.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiConstants;
import unnamed.AppCache;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.ResponseListener;
import unnamed.ServiceLocator;
import unnamed.StatusApi;
import unnamed.UserSession;

/**
 * The plain pages of the More menus: a title and a text, then either a list loaded from url (one
 * text a row) or a form whose fields are posted to url with the apiToken. Each page sets its
 * parts before calling super.onCreate.
 */
public class MenuPageActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private static final String TAG = MenuPageActivity.class.getSimpleName();
    /**
     * Read only during onCreate, so they must be set before super.onCreate runs.
     */
    protected String title, url;
    /**
     * 0 leaves the page text as the layout has it.
     */
    protected int textRes;
    /**
     * Parallel arrays: hint i belongs to key i, so fieldHints needs at least as many entries as
     * fieldKeys. Both are empty by default, which gives a page with no form.
     */
    protected String[] fieldKeys = {}, fieldHints = {};
    /**
     * Filled in fieldKeys order, so fields.get(i) is posted under fieldKeys[i].
     */
    protected final List<EditText> fields = new ArrayList<>();
    protected Context context;
    protected UserSession session;
    private ProgressDialog progressDialog;
    private LinearLayout body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        context = this;
        session = new UserSession(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        body = (LinearLayout) findViewById(R.id.page_body);
        if (textRes != 0) ((TextView) findViewById(R.id.page_text)).setText(textRes);
        for (int i = 0; i < fieldKeys.length; i++) {
            EditText field = new EditText(this);
            field.setHint(fieldHints[i]);
            // Any key containing "password" gets a masked input.
            if (fieldKeys[i].contains("password"))
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Each field goes just before the body's current last child, so the fields keep their
            // order and all stay above that last view.
            body.addView(field, body.getChildCount() - 1);
            fields.add(field);
        }
        if (fields.size() > 0) {
            findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_submit).setOnClickListener(this);
        } else if (url != null) {
            // Only pages without a form load on open; form pages send nothing until Submit.
            send(new HashMap<String, String>());
        }
    }

    @Override
    public void onClick(View view) {
        // Stops at the first empty field, marks it and sends nothing; the values read before it
        // are dropped.
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < fields.size(); i++) {
            String value = fields.get(i).getText().toString().trim();
            if (value.length() < 1) {
                fields.get(i).setError(getString(R.string.err_msg_field));
                fields.get(i).requestFocus();
                return;
            }
            params.put(fieldKeys[i], value);
        }
        send(params);
    }

    /** The request class of this page's url. */
    protected StatusApi api() {
        return StatusApi.getInstance(getApplicationContext());
    }

    /**
     * Adds the token and format into the caller's map, so the map passed in is changed.
     */
    protected void send(Map<String, String> params) {
        try {
            if (ServiceLocator.networkChecker.isConnected(getApplicationContext())) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                progressDialog.show();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                api().sendRequest(this, url, params);
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (type.equals("LIST")) {
                // Rows are appended below whatever the body already holds, one TextView each.
                for (String row : AppCache.pageRows) {
                    TextView rowView = new TextView(this);
                    rowView.setPadding(0, 16, 0, 16);
                    rowView.setText(row);
                    body.addView(rowView);
                }
                // An empty list replaces the page text with the no-records message.
                if (AppCache.pageRows.size() < 1) ((TextView) findViewById(R.id.page_text)).setText(R.string.no_records);
            } else if (type.equals("SUCCESS") || type.equals("UPDATE")) {
                for (EditText field : fields) field.setText("");
                new MessageDialog(context, 2).setTitleText(getString(R.string.success)).setContentText(message).show();
            } else {
                new MessageDialog(context, type.equals("FAILED") ? 1 : 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
        }
    }
}
