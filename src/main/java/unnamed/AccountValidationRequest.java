/*
 * Posts a form through the shared Volley queue and turns the JSON reply into one callback to the
 * listener of the most recent send. Because there is a single shared instance, a second send
 * before the first reply replaces the listener, and both replies then go to the newer one. A parse
 * failure and a network error are both reported as "ERROR" with a null response, and both are
 * logged with the last request's URL and parameter names.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton for the iPay paid account check (ipayRechargeUrl): the reply
 * {statuscode, status, message, balance, tranid, name} goes on as ("RVB0", message, ApiResponse).
 */
public class AccountValidationRequest implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = AccountValidationRequest.class.getSimpleName();
    private static AccountValidationRequest instance;
    RequestQueue queue;
    RechargeListener listener;
    /**
     * Holds the URL and the parameter names of the latest send, without their values, for the
     * error logs. It reads "blank" until the first send.
     */
    private String lastRequest = "blank";

    private AccountValidationRequest(Context context) {
        queue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static AccountValidationRequest getInstance(Context context) {
        if (instance == null) instance = new AccountValidationRequest(context);
        return instance;
    }

    public void send(RechargeListener listener, String url, Map<String, String> params) {
        this.listener = listener;
        JsonPostRequest req = new JsonPostRequest(url, params, this, this);
        if (ApiConstants.enabled) Log.e(TAG, url + params.toString());
        lastRequest = url + params.keySet().toString();
        // Sets a 300000 ms timeout, which is five minutes, with one retry and a backoff multiplier
        // of 1.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        queue.add(req);
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            ApiResponse reply = new ApiResponse();
            reply.setCode(obj.getString("statuscode"));
            reply.setStatus(obj.getString("status"));
            reply.setMessage(obj.getString("message"));
            reply.setBalance(obj.getString("balance"));
            // The name may be absent from the reply. The four keys above throw when missing, which
            // sends the reply into the catch.
            reply.setName(obj.optString("name"));
            listener.onRechargeResult("RVB0", reply.getMessage(), reply);
        } catch (Exception e) {
            listener.onRechargeResult("ERROR", "Something wrong happening!!", null);
            Logger.log(new Exception(lastRequest + " " + response));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onRechargeResult("ERROR", ApiConstants.msgInternalError, null);
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
