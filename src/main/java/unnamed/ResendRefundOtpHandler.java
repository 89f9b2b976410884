/*
 * Posts a request and reports the reply to a ResultCallback, renaming status "0" to "OTP" when
 * response_type_id is "169". sendRequest puts the callback in the shared field and registers this
 * object as the Volley listeners, so results go to the callback stored most recently. Failures of
 * transport or parsing all give "ERROR".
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

public class ResendRefundOtpHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "ResendRefundOtpHandler";
    private static ResendRefundOtpHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;

    private ResendRefundOtpHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static ResendRefundOtpHandler getInstance(Context context) {
        if (instance == null){
            instance = new ResendRefundOtpHandler(context);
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
        // Any VolleyError, a timeout included, reaches the callback only as this fixed "ERROR"
        // text.
        callback.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConstants.enabled) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {
            // Parsing runs before the empty check; text that is not a JSON object throws here and
            // is reported as "ERROR" by the catch.
            JSONObject innerObject = new JSONObject(response);

            String status = "", message = "";

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
            } else {
                message = innerObject.getString("message");

                String responseTypeId = innerObject.getString("response_type_id");
                // response_status_id is read and discarded; reading it only makes the key
                // required, because a missing key throws.
                innerObject.getString("response_status_id");
                status = innerObject.getString("status");

                // The status id is not compared here: status "0" with type "169" gives "OTP"
                // whatever response_status_id holds, while status "0" with type "170" passes "0"
                // through.
                if (status.equals("0"))
                    if (responseTypeId.equals("169")) {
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

        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);
    }

}
