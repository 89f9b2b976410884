/*
 * Posts a verification request and hands the reply's status and message to a ResultCallback
 * without remapping them. sendRequest stores the callback in the shared field and registers this
 * object as the Volley listeners, so each reply is reported to the callback stored most recently.
 * Network failures, and bodies that are not JSON objects with status and message keys, give
 * "ERROR".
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

public class VerificationHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "VerificationHandler";
    private static VerificationHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;

    private VerificationHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static VerificationHandler getInstance(Context context) {
        if (instance == null){
            instance = new VerificationHandler(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback callback, String url, Map<String,String> parameters) {
        this.callback = callback;

        JsonPostRequest postRequest = new JsonPostRequest(url, parameters, this, this);
        if (ApiConstants.enabled) Log.e(TAG, url.toString() + parameters.toString());
        int socketTimeout = 300000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every transport failure, a timeout after the single retry included, is reported with
        // this fixed text and status "ERROR".
        callback.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConstants.enabled) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {
            // The body is parsed before the empty check; text that is not a JSON object throws
            // here and is reported as "ERROR" by the catch.
            JSONObject innerObject = new JSONObject(response);

            String status = "", message = "";

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
                callback.onResult(status, message);
            } else {
                status = innerObject.getString("status");
                message = innerObject.getString("message");

                // All three branches make the same call, so "302", "0" and every other status
                // reach the callback unchanged; only the status and message keys are required.
                if (status.equals("302")) {
                    callback.onResult(status, message);
                } else if (status.equals("0")) {
                    callback.onResult(status, message);
                } else {
                    callback.onResult(status, message);
                }
            }

        } catch (Exception e) {
            Logger.log(response);
            Logger.log(e);
            callback.onResult("ERROR", "Something wrong happening!!");
            if (ApiConstants.enabled) Log.e(TAG, e.toString());
        }

        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);
    }

}
