/*
 * Singleton that posts a form and passes the reply's statuscode and status strings straight to the
 * caller's listener. send stores the listener and queues the request. onResponse treats an empty
 * body, the text null or an empty JSON array as no answer and reports ELSE; otherwise it reads a
 * JSON object. HTTP failures go to TransferApi.reportError.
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
 * Singleton for the iPay replies {statuscode, status}: hands both on as they are.
 */
public class IPayStatusRequest implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = IPayStatusRequest.class.getSimpleName();
    private static IPayStatusRequest instance;
    RequestQueue queue;
    /**
     * The latest caller of send; a reply to an earlier send also reaches this one.
     */
    ResponseListener callback;
    private String lastRequest = "blank";

    private IPayStatusRequest(Context context) {
        queue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static IPayStatusRequest getInstance(Context context) {
        if (instance == null) instance = new IPayStatusRequest(context);
        return instance;
    }

    public void send(ResponseListener callback, String url, Map<String, String> params) {
        this.callback = callback;
        JsonPostRequest req = new JsonPostRequest(url, params, this, this);
        if (ApiConstants.enabled) Log.e(TAG, url + params.toString());
        // Only the parameter names go into the log prefix, unlike the debug line above, which
        // prints the values too.
        lastRequest = url + params.keySet().toString();
        // 300 s timeout and one retry; a multiplier of 1 doubles the wait to 600 s for the retry.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        queue.add(req);
    }

    @Override
    public void onResponse(String response) {
        try {
            // These three bodies are checked as exact text before JSON parsing, so a body such as
            // " []" with a space falls through to the parser.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", "Server not Responding!");
            } else {
                JSONObject obj = new JSONObject(response);
                // getString throws when either key is missing, which the catch turns into the
                // ERROR result; e.g. {"statuscode":"1"} alone reports ERROR.
                callback.onResult(obj.getString("statuscode"), obj.getString("status"));
            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest + " " + response));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TransferApi.reportError(callback, error);
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
