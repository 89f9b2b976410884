/*
 * Posts a refund request and reduces the reply to one of two codes for the ResultCallback, based
 * only on response_type_id: "74" gives "0", and any other value gives "00", with the server's
 * message either way. The reply's status field is never read. Empty bodies give "ELSE"; network
 * errors, unparsable bodies and a missing message or response_type_id give "ERROR". Callbacks are
 * bound per request through the lambdas in sendRequest.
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

public class RefundHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "RefundHandler";
    private static RefundHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;

    private RefundHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the single instance and its UserSession; the first caller's Context is the
     * one kept.
     */
    public static RefundHandler getInstance(Context context) {
        if (instance == null){
            instance = new RefundHandler(context);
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
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every transport error, including a timeout after the one retry, is reported with this
        // fixed text; the VolleyError itself goes only to the log.
        callback.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConstants.enabled) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {
            String status = "", message = "";

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
                callback.onResult(status, message);
            } else {
                JSONObject innerObject = new JSONObject(response);
                message = innerObject.getString("message");
                // status holds response_type_id here, not the server's status field.
                status = innerObject.getString("response_type_id");

                // Example: {"message":"m","response_type_id":"74"} yields ("0","m"), while type
                // "75" or any other value yields ("00","m").
                if (status.equals("74")) {
                    callback.onResult("0", message);
                } else {
                    callback.onResult("00", message);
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
