/*
 * Takes a sender mobile number and routes it: the SPaisa button opens its activity at once, while
 * the RBL button chains two requests, login and then QueryRegistration, with this fragment
 * listening to both. The login's "SR0" starts the query with the SessionID stored in the session,
 * and the query's "QR0" or "QR1" picks the next activity. One progress dialog stays up across both
 * requests and is dismissed on any result other than SR0.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calrero.R;
import com.calrero.rbldmr.activity.RBLCreateSenderActivity;
import com.calrero.rbldmr.activity.RBLTabsActivity;
import com.calrero.spdmr.sptransfer.SPaisaActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The Recharge tab of the money-transfer channels without a tab of their own: the sender's
 * mobile, then RBL (login for a SessionID and QueryRegistration: the RBL tabs for a registered
 * remitter, the sender registration otherwise) or SPaisa (its sender screen).
 */
public class ServiceTabFragment extends BaseFragment implements View.OnClickListener, ResponseListener {
    /**
     * Written to the log before each caught exception.
     */
    private static final String TAG = "ServiceTabFragment";
    /**
     * Created in onCreateView; supplies the API token, stores the mobile as customer number and
     * remitter code, and gives back the SessionID in onResult.
     */
    private UserSession session;
    private EditText mobileInput;
    /**
     * Not cancelable, so the user cannot close it during the RBL chain; only onResult dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_tab, container, false);
        session = new UserSession(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        mobileInput = (EditText) view.findViewById(R.id.service_mobile);
        // Prefilled with the session's mobile, which the user may replace with the sender's.
        mobileInput.setText(session.getMobile());
        view.findViewById(R.id.btn_rbl).setOnClickListener(this);
        view.findViewById(R.id.btn_spaisa).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        try {
            String mobile = mobileInput.getText().toString().trim();
            // Only the length is checked: "98765" shows the error, but any 10 or more characters
            // after trim pass, letters and inner spaces included.
            if (mobile.length() < 10) {
                mobileInput.setError(getString(R.string.err_v_msg_usernamep));
                return;
            }
            // Stored before the branch, so the SPaisa and RBL screens both read the same number.
            session.setCustomerNumber(mobile);
            // SPaisa skips the connectivity check and the progress dialog here.
            if (view.getId() == R.id.btn_spaisa) {
                startActivity(new Intent(getActivity(), SPaisaActivity.class));
            } else if (ServiceLocator.networkChecker.isConnected(getActivity())) {
                // Saved as the remitter code so that onResult can send it as Mobile in the
                // QueryRegistration call.
                session.setRemitterCode(mobile);
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                progressDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The login sends only the token and format; its reply comes back through onResult
                // as SR0 or SR1.
                SenderRegistrationRequest.getInstance(getActivity()).send(this, ApiConstants.dmrLoginUrl, params);
            } else {
                // When offline, shows a dialog and sends nothing.
                new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Receives both the login and the query replies, told apart only by their tags.
     */
    @Override
    public void onResult(String tag, String message) {
        try {
            // After a successful login the dialog stays shown and the query is sent; the return
            // skips the dismiss below.
            if (tag.equals("SR0")) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                // SenderRegistrationRequest stored this SessionID when the login returned
                // ResponseCode "0".
                params.put("SessionID", session.getSessionId());
                params.put("Mobile", session.getRemitterCode());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                RemitterQueryRequest.getInstance(getActivity()).sendRequest(this, ApiConstants.dmrQueryRegistrationUrl, params);
                return;
            }
            // Any other tag ends the chain, so the dialog goes away before the next screen or
            // message.
            progressDialog.dismiss();
            if (tag.equals("QR0")) {
                // Resets the shared session counter before the RBL tabs open.
                ApiConstants.sessionCounter = 0;
                startActivity(new Intent(getActivity(), RBLTabsActivity.class));
            } else if (tag.equals("QR1")) {
                startActivity(new Intent(getActivity(), RBLCreateSenderActivity.class));
            } else {
                // SR1, ERROR and any other tag show the server's message in a dialog.
                new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }
}
