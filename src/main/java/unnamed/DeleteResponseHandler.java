/*
 * Posts a form request and turns the JSON reply into a status and message for a ResultCallback,
 * marking the status "DEL" when the server reports success for response type 27. getInstance
 * creates one shared handler on first use, wired to the shared request queue. sendRequest builds a
 * JsonPostRequest whose lambdas store the caller's callback in the shared field before delegating
 * to onResponse or onErrorResponse. Transport failures, unparsable bodies and missing keys each
 * end in an "ERROR" result for the callback rather than an exception for the caller.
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

public class DeleteResponseHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "DeleteResponseHandler";
    private static DeleteResponseHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;

    private DeleteResponseHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the single instance and its UserSession; the Context passed on the first call
     * is kept for good, and later Context arguments are ignored.
     */
    public static DeleteResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DeleteResponseHandler(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback callback, String url, Map<String, String> parameters) {
        // Each reply goes to the callback of the request that it answers.
        final ResultCallback requestCallback = callback;

        // Both lambdas write the shared callback field immediately before delegating, because
        // onResponse and onErrorResponse read the field rather than taking the callback as a
        // parameter.
        JsonPostRequest postRequest = new JsonPostRequest(url, parameters, response -> { this.callback = requestCallback; onResponse(response); }, error -> { this.callback = requestCallback; onErrorResponse(error); });
        if (ApiConstants.enabled) Log.e(TAG, url.toString() + parameters.toString());
        int socketTimeout = 300000;
        // Volley waits 300000 ms (5 minutes) on the first attempt and retries once; with a backoff
        // multiplier of 1 the retry's timeout grows to 600000 ms.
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

            // The three literal bodies are caught before parsing; any other text that is not a
            // JSON object makes the constructor throw and ends in the catch.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
            } else {
                JSONObject innerObject = new JSONObject(response);
                // All four keys are required: getString throws on a missing key, and that turns
                // the reply into "ERROR".
                status = innerObject.getString("status");
                message = innerObject.getString("message");

                String responseType = innerObject.getString("response_type_id");
                String responseStatus = innerObject.getString("response_status_id");

                // Example: status "0", type "27" and status id "0" give ("DEL", message); status
                // "0" with type "28" passes ("0", message) through unchanged.
                if (status.equals("0"))
                    if (responseType.equals("27"))
                        if (responseStatus.equals("0")) {
                            status = "DEL";
                        }
            }

            callback.onResult(status, message);

        } catch (Exception e) {
            Logger.log(response);
            Logger.log(e);
            callback.onResult("ERROR", "Something wrong happening!!");
            if (ApiConstants.enabled) Log.e(TAG, e.toString());
        }

        // Runs after either the result or the catch, so the raw body is logged even when parsing
        // failed.
        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);
    }

}
