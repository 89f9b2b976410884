/*
 * Posts a recharge through the shared Volley queue and turns its reply into one callback on the
 * last listener given. onResponse parses a JSON object into an ApiResponse, onErrorResponse maps
 * HTTP status codes to fixed messages, and both log the last request for diagnosis.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that posts a recharge (rechargeUrl) and hands the parsed reply
 * {statuscode, status, message, balance, tranid} on as ("RECHARGE", message, ApiResponse).
 */
public class RechargeApi implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "RechargeApi";
    private static RechargeApi instance;
    RequestQueue requestQueue;
    Context context;
    RechargeListener listener;
    /**
     * Holds the URL and parameters of the latest request so that failures can be logged with what
     * was sent.
     */
    private String lastRequest = "blank";

    private RechargeApi(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static RechargeApi getInstance(Context context) {
        if (instance == null) {
            instance = new RechargeApi(context);
        }
        return instance;
    }

    public void sendRequest(RechargeListener listener, String url, Map<String, String> params) {
        // The single instance keeps only one listener, so replies go to whichever caller sent a
        // request most recently.
        this.listener = listener;
        JsonPostRequest request = new JsonPostRequest(url, params, this, this);
        if (ApiConstants.enabled) Log.e(TAG, url + params.toString());
        lastRequest = url + params.toString();
        // A timeout of 300000 ms (5 minutes), one retry and a backoff multiplier of 1, so under
        // Volley's policy the retry may wait up to 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // The literal text "null", an empty body and an empty JSON array all count as no
            // answer.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onRechargeResult("ELSE", "Server not Responding!", null);
            } else {
                JSONObject json = new JSONObject(response);
                ApiResponse reply = new ApiResponse();
                // getString throws when a key is missing, so a reply lacking any of these four
                // keys lands in the catch as ERROR.
                reply.setCode(json.getString("statuscode"));
                reply.setStatus(json.getString("status"));
                reply.setMessage(json.getString("message"));
                reply.setBalance(json.getString("balance"));
                listener.onRechargeResult("RECHARGE", reply.getMessage(), reply);
            }
        } catch (Exception e) {
            // A parse failure still gives the listener exactly one callback, with a null response.
            listener.onRechargeResult("ERROR", "Something wrong happening!!", null);
            Logger.log(new Exception(lastRequest + " " + response));
            if (ApiConstants.enabled) Log.e(TAG, e.toString());
        }
        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Status codes are read only when the error carries a response with a body; 404, 500,
            // 503 and 504 each get their own message, and every other code gets the internal-error
            // message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int status = error.networkResponse.statusCode;
                if (status == 404) {
                    listener.onRechargeResult("ERROR", ApiConstants.msgNotFound, null);
                } else if (status == 500) {
                    listener.onRechargeResult("ERROR", ApiConstants.msgGenericError, null);
                } else if (status == 503) {
                    listener.onRechargeResult("ERROR", ApiConstants.msgMaintenance, null);
                } else if (status == 504) {
                    listener.onRechargeResult("ERROR", ApiConstants.msgGatewayTimeout, null);
                } else {
                    listener.onRechargeResult("ERROR", ApiConstants.msgInternalError, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onRechargeResult("ERROR", ApiConstants.msgInternalError, null);
        }
        // Logged for every error, whichever branch ran above.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
