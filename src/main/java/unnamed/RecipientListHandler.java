/*
 * On a success reply (status "0", type "23", status id "0"), each entry of data.recipient_list
 * becomes an EkoRecipient with seventeen string fields. Every parsed JSON reply replaces the
 * cached list, which stays empty unless the success triple matched; only empty bodies and
 * exceptions leave the previous list in place. For parsed replies the callback gets the server's
 * status and message unchanged, "ELSE" for empty bodies and "ERROR" for failures. sendRequest
 * binds the caller's callback per request through lambdas that fill the shared field before
 * delegating.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that fetches the recipient list, fills BeneficiaryCache.beneficiaryList and reports the
 * outcome to the callback.
 */
public class RecipientListHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "RecipientListHandler";
    private static RecipientListHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;
    List<EkoRecipient> recipients;

    private RecipientListHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the single instance and its UserSession; only the first Context passed in is
     * kept.
     */
    public static RecipientListHandler getInstance(Context context) {
        if (instance == null){
            instance = new RecipientListHandler(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback callback, String url, Map<String,String> parameters) {
        final ResultCallback requestCallback = callback;

        // The lambdas assign the shared callback field right before delegating, since onResponse
        // and onErrorResponse read that field.
        JsonPostRequest postRequest = new JsonPostRequest(url, parameters, response -> { this.callback = requestCallback; onResponse(response); }, error -> { this.callback = requestCallback; onErrorResponse(error); });
        if (ApiConstants.enabled) Log.e(TAG, url.toString() + parameters.toString());
        // Same timing as the other handlers: 300000 ms for the first attempt and one retry.
        int socketTimeout = 300000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConstants.enabled) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {

            // Reset on every reply; the non-success and 463 branches below store this empty list
            // in the cache.
            recipients = new ArrayList<>();

            String status = "", message = "";

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
                callback.onResult(status, message);
            } else {
                JSONObject innerObject = new JSONObject(response);
                status = innerObject.getString("status");
                message = innerObject.getString("message");

                String responseType = innerObject.getString("response_type_id");
                String responseStatus = innerObject.getString("response_status_id");

                // Status 463 is tested alone here, without the type and status id that the limit
                // handlers also require.
                if (!status.equals("463")) {

                    if (status.equals("0"))
                        if (responseType.equals("23"))
                            if (responseStatus.equals("0")) {
                                // innerObject is reassigned first to the data object and then to
                                // each entry; the top-level reply is not read again.
                                innerObject = new JSONObject(innerObject.getString("data"));
                                JSONArray jsonArray = innerObject.getJSONArray("recipient_list");
                                // Any entry missing one of the seventeen keys throws, the cache
                                // assignment is skipped, and the caller gets "ERROR".
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    innerObject = jsonArray.getJSONObject(i);
                                    EkoRecipient detail = new EkoRecipient();
                                    detail.setVerified(innerObject.getString("is_verified"));
                                    detail.setOtpRequired(innerObject.getString("is_otp_required"));
                                    detail.setRecipientId(innerObject.getString("recipient_id"));
                                    detail.setRecipientMobile(innerObject.getString("recipient_mobile"));
                                    detail.setRecipientName(innerObject.getString("recipient_name"));
                                    detail.setRecipientIdType(innerObject.getString("recipient_id_type"));
                                    detail.setAllowedChannel(innerObject.getString("allowed_channel"));
                                    detail.setSelfAccount(innerObject.getString("is_self_account"));
                                    detail.setRblbcRecipient(innerObject.getString("is_rblbc_recipient"));
                                    detail.setAccount(innerObject.getString("account"));
                                    detail.setIfscStatus(innerObject.getString("ifsc_status"));
                                    detail.setBank(innerObject.getString("bank"));
                                    detail.setChannel(innerObject.getString("channel"));
                                    detail.setImpsScheduled(innerObject.getString("is_imps_scheduled"));
                                    detail.setAvailableChannel(innerObject.getString("available_channel"));
                                    detail.setIfsc(innerObject.getString("ifsc"));
                                    detail.setAccountType(innerObject.getString("account_type"));
                                    recipients.add(detail);
                                }
                            }

                    // Reached for every non-463 parsed reply. For example, status "0" with type
                    // "24", or any error status, stores the empty list and then passes ("0" or the
                    // error status, message) to the callback.
                    BeneficiaryCache.beneficiaryList = recipients;

                    callback.onResult(status, message);
                } else {
                    // In the 463 case the callback runs before the cache is emptied, so code in
                    // the callback still sees the previous list; the other branch updates the
                    // cache first.
                    callback.onResult(status, message);
                    BeneficiaryCache.beneficiaryList = recipients;
                }
            }

        } catch (Exception e) {
            Logger.log(response);
            Logger.log(e);
            callback.onResult("ERROR", "Something wrong happening!!");
            if (ApiConstants.enabled) Log.e(TAG, e.toString());
        }

        // The raw body is logged last, after the success, failure or catch path has finished.
        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);
    }

}
