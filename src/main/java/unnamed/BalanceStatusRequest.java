/*
 * Posts a form request through the app's shared Volley queue and reports the JSON reply's status
 * code and message to a ResponseListener. getInstance creates one shared instance on its first
 * call. sendRequest captures the caller's listener in two lambdas that Volley calls in place of
 * this object's own callbacks. Each lambda writes that listener into the shared field just before
 * calling onResponse or onErrorResponse, so each reply reaches the listener of the send that
 * produced it. onResponse reads statuscode and status; onErrorResponse maps HTTP status codes to
 * ApiConstants messages.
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

public class BalanceStatusRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "BalanceStatusRequest";
    private static BalanceStatusRequest instance;
    RequestQueue requestQueue;
    Context context;
    ResponseListener listener;
    private static UserSession storage;
    /**
     * Holds the URL followed by the params map's toString from the latest send, for failure logs;
     * it reads "blank" until the first send.
     */
    private String lastRequest = "blank";

    private BalanceStatusRequest(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(this.context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance and its UserSession; later calls ignore their
     * Context and return that same instance.
     */
    public static BalanceStatusRequest getInstance(Context context) {
        if (null == instance) {
            instance = new BalanceStatusRequest(context);
            storage = new UserSession(context);
        }
        return instance;
    }

    public void sendRequest(ResponseListener responseListener, String url, Map<String, String> params) {

        // Kept with the request, so each reply goes to the listener of its own send.
        final ResponseListener requestListener = responseListener;

        // Setting the field before delegating lets onResponse and onErrorResponse keep reading
        // listener unchanged while still answering the right caller.
        JsonPostRequest requestPost = new JsonPostRequest(url, params, response -> { listener = requestListener; onResponse(response); }, error -> { listener = requestListener; onErrorResponse(error); });

        if (ApiConstants.enabled) Log.e(TAG, url.toString() + params.toString());
        // Unlike listener, lastRequest is still overwritten by each send, so a failure log shows
        // the most recent request even when an earlier one failed.
        lastRequest = url.toString() + params.toString();

        // Volley waits 300000 ms and allows one retry; with backoff multiplier 1 the retry's
        // timeout doubles to 600000 ms.
        requestPost.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        requestQueue.add(requestPost);

    }

    @Override
    public void onResponse(String response) {
        try {

            // These three bodies are matched as plain text before parsing, so they give ELSE with
            // a fixed message rather than a JSON error.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");

            } else {

                JSONObject json = new JSONObject(response);
                // getString throws if either key is missing, which sends the reply to the catch
                // block as ERROR.
                String statusCode = json.getString("statuscode");
                String statusMsg = json.getString("status");

                // For example {"statuscode":"FAILED","status":"Low balance"} reports FAILED with
                // that message; codes other than SUCCESS and FAILED get a fixed message instead.
                if (statusCode.equals("SUCCESS")) {
                    listener.onResult(statusCode, statusMsg);

                } else if (statusCode.equals("FAILED")) {
                    listener.onResult(statusCode, statusMsg);

                } else {
                    listener.onResult(statusCode, "Server not Responding!");
                }

            }

        } catch (Exception e) {

            listener.onResult("ERROR", "Something wrong happening!!");
            // Logger receives an exception whose message is the last request text followed by the
            // raw reply.
            Logger.log(new Exception(lastRequest + " " + response));

            if (ApiConstants.enabled) Log.e(TAG, e.toString());

        }

        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            // An error with no response or no body is reported as an internal error.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                int status = 0;
                if (volleyError instanceof VolleyError) {
                    status = volleyError.networkResponse.statusCode;

                }

                // For example a 504 reply shows ApiConstants.msgGatewayTimeout, and any code
                // without its own branch, such as 403, shows msgInternalError.
                if (status == 404) {

                    listener.onResult("ERROR", ApiConstants.msgNotFound);

                } else if (status == 500) {

                    listener.onResult("ERROR", ApiConstants.msgGenericError);

                } else if (status == 503) {

                    listener.onResult("ERROR", ApiConstants.msgMaintenance);

                } else if (status == 504) {

                    listener.onResult("ERROR", ApiConstants.msgGatewayTimeout);

                } else {
                    listener.onResult("ERROR", ApiConstants.msgInternalError);

                }
                if (ApiConstants.enabled) Log.e(TAG, "onErrorResponse  :: " + volleyError.getMessage());
            } else {
                listener.onResult("ERROR", ApiConstants.msgInternalError);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Runs for every error after the listener has been told.
        Logger.log(new Exception(lastRequest + " " + volleyError.toString()));
    }
}
