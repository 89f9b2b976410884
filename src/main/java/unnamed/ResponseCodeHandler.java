/*
 * The success triple status "0", type "327", status id "0" is reported as "00"; every other parsed
 * reply passes its status through, empty bodies give "ELSE", and failures give "ERROR". One
 * instance is shared through getInstance and uses the shared request queue. The lambdas in
 * sendRequest write the request's callback to the shared field just before onResponse or
 * onErrorResponse reads it.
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
 * Singleton that posts form requests and maps each JSON reply to a status and message for the
 * callback of its request.
 */
public class ResponseCodeHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "ResponseCodeHandler";
    private static ResponseCodeHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;

    private ResponseCodeHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the single instance and its UserSession; later Context arguments are ignored.
     */
    public static ResponseCodeHandler getInstance(Context context) {
        if (instance == null){
            instance = new ResponseCodeHandler(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback callback, String url, Map<String,String> parameters) {
        // Each reply goes to the callback of the request that it answers.
        final ResultCallback requestCallback = callback;

        JsonPostRequest postRequest = new JsonPostRequest(url, parameters, response -> { this.callback = requestCallback; onResponse(response); }, error -> { this.callback = requestCallback; onErrorResponse(error); });
        if (ApiConstants.enabled) Log.e(TAG, url.toString() + parameters.toString());
        int socketTimeout = 300000;
        // 300000 ms for the first attempt and one retry, whose timeout doubles to 600000 ms with
        // multiplier 1.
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
            String status = "", message = "";

            // Checked before parsing, so these three bodies give "ELSE" instead of reaching the
            // JSON constructor.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
            } else {
                JSONObject innerObject = new JSONObject(response);
                status = innerObject.getString("status");
                message = innerObject.getString("message");

                String responseType = innerObject.getString("response_type_id");
                String responseStatus = innerObject.getString("response_status_id");

                // Example:
                // {"status":"0","message":"m","response_type_id":"327","response_status_id":"0"}
                // gives ("00","m"); with status id "1" it gives ("0","m"). OtpStatusHandler maps
                // the same triple to "OTP".
                if (status.equals("0"))
                    if (responseType.equals("327"))
                        if (responseStatus.equals("0")) {
                            status = "00";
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
