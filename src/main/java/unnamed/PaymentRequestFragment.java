/*
 * Builds the top-up request form and fills its two lists in a fixed chain: the payment-modes
 * request goes out when the view is created, its list reply fills the mode spinner and sends the
 * banks request, and the second list reply fills the bank spinner. A tap on submit checks the form
 * and then posts it. Every reply comes back through onResult, which also closes the progress
 * dialog that ready opened.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrero.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The "new request" tab: asks the upline for a wallet top-up (/paymentrequest) with the amount,
 * payment mode (/paymentmodes), the bank paid into (/banks), the wallet and payment info.
 */
public class PaymentRequestFragment extends BaseFragment implements View.OnClickListener, ResponseListener {
    private static final String TAG = "prf";
    private ProgressDialog progressDialog;
    private EditText amountField, infoField;
    private Spinner modeSpinner, bankSpinner, walletSpinner;

    public PaymentRequestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_request, container, false);
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the form can't be used while a request is in flight; only onResult
        // dismisses it.
        progressDialog.setCancelable(false);
        amountField = (EditText) rootView.findViewById(R.id.amount);
        infoField = (EditText) rootView.findViewById(R.id.payment_info);
        modeSpinner = (Spinner) rootView.findViewById(R.id.payment_mode);
        bankSpinner = (Spinner) rootView.findViewById(R.id.bank);
        walletSpinner = (Spinner) rootView.findViewById(R.id.wallet);
        rootView.findViewById(R.id.submit).setOnClickListener(this);
        // the modes first; their reply asks for the banks
        if (ready()) OptionsRequest.getInstance(getActivity()).sendRequest(this, ApiConstants.paymentModesUrl, params());
        return rootView;
    }

    /** Shows the progress when online, otherwise says so; a request then follows with params(). */
    private boolean ready() {
        if (ServiceLocator.networkChecker.isConnected(getActivity())) {
            progressDialog.setMessage(ApiConstants.msgPleaseWait);
            progressDialog.show();
            return true;
        }
        new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn)).show();
        return false;
    }

    /**
     * These base parameters are shared by all three requests; onClick adds the form fields to a
     * fresh map each time.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConstants.keyApiToken, new UserSession(getActivity()).getApiToken());
        params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
        return params;
    }

    @Override
    public void onClick(View view) {
        // Only a blank amount is refused here; any other text, such as "abc", is sent as typed.
        if (amountField.getText().toString().trim().length() < 1) {
            new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.err_msg_amount)).show();
        } else if (modeSpinner.getSelectedItem() == null || bankSpinner.getSelectedItem() == null) {
            new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.something)).show();
        } else {
            Map<String, String> params = params();
            params.put(ApiConstants.keyAmountShort, amountField.getText().toString().trim());
            params.put(ApiConstants.keyPaymentModeId, ((Option) modeSpinner.getSelectedItem()).getId());
            params.put(ApiConstants.keyBankId, ((Option) bankSpinner.getSelectedItem()).getId());
            params.put(ApiConstants.keyPaymentInfo, infoField.getText().toString().trim());
            // The wallet is sent as the selected item's text, not as an id.
            params.put(ApiConstants.keyTypeAlt, walletSpinner.getSelectedItem().toString());
            if (ready()) BalanceStatusRequest.getInstance(getActivity()).sendRequest(this, ApiConstants.paymentRequestUrl, params);
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            // Dismissed first for every reply type, including errors, because each request began
            // with ready showing it.
            progressDialog.dismiss();
            // Both list replies share the "LIST" type, and the mode spinner's missing adapter
            // marks the first one; the banks request is sent only from this branch, so if the
            // modes reply is not a list, the banks are never asked for.
            if (type.equals("LIST") && modeSpinner.getAdapter() == null) {
                // OptionsRequest assigns a new list to AppCache.options on each reply, so this
                // adapter keeps the modes after the banks reply replaces the shared field.
                modeSpinner.setAdapter(new ArrayAdapter<Option>(getActivity(), android.R.layout.simple_list_item_1, AppCache.options));
                if (ready()) OptionsRequest.getInstance(getActivity()).sendRequest(this, ApiConstants.banksUrl, params());
            } else if (type.equals("LIST")) {
                bankSpinner.setAdapter(new ArrayAdapter<Option>(getActivity(), android.R.layout.simple_list_item_1, AppCache.options));
            } else if (type.equals("SUCCESS")) {
                amountField.setText("");
                infoField.setText("");
                new MessageDialog(getActivity(), 2).setTitle(getString(R.string.success)).setMessage(message).show();
            } else {
                new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }
}
