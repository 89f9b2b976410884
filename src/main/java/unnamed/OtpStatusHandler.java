/*
 * Posts a form request and reports the reply's status and message to a ResultCallback, turning the
 * success triple status "0", type "327", status id "0" into "OTP". sendRequest stores the callback
 * directly in the shared field and registers this object as the Volley listeners. As a result,
 * onResponse and onErrorResponse report to whichever callback was stored last. Transport and parse
 * failures both give "ERROR".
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

public class OtpStatusHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "OtpStatusHandler";
    private static OtpStatusHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;

    private OtpStatusHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static OtpStatusHandler getInstance(Context context) {
        if (instance == null){
            instance = new OtpStatusHandler(context);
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
        callback.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConstants.enabled) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {
            // The body is parsed before the empty check; any text that is not a JSON object throws
            // here and is reported as "ERROR" by the catch.
            JSONObject innerObject = new JSONObject(response);

            String status = "", message = "";

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
            } else {
                // A missing status, message, response_type_id or response_status_id key makes
                // getString throw, which also ends in "ERROR".
                status = innerObject.getString("status");
                message = innerObject.getString("message");

                String responseType = innerObject.getString("response_type_id");
                String responseStatus = innerObject.getString("response_status_id");

                // Example: status "0", type "327", status id "0" gives ("OTP", message), while
                // type "328" passes ("0", message) through. ResponseCodeHandler maps this same
                // triple to "00" instead.
                if (status.equals("0"))
                    if (responseType.equals("327"))
                        if (responseStatus.equals("0")) {
                            status = "OTP";
                        }
            }

            callback.onResult(status, message);

        } catch (Exception e) {
            Logger.log(response);
            Logger.log(e);
            callback.onResult("ERROR", "Something wrong happening!!");
            if (ApiConstants.enabled) Log.e(TAG, e.toString());
        }

        // Logs the raw body after the callback has run, whether or not parsing succeeded.
        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);
    }

}
