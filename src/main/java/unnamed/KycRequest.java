/*
 * Sends a KYC call through the shared Volley queue and reports to a ResponseListener stored on a
 * single shared instance. send saves the listener and the request text, then registers this
 * instance for both outcomes. onResponse turns a TXN reply into ("KYC", status) and passes other
 * statuscodes on as (statuscode, status). onErrorResponse maps HTTP failures onto ApiConstants
 * messages under "ERROR".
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

public class KycRequest implements Response.ErrorListener, Response.Listener<String> {

    /*this class is singleton*/
    public static final String TAG = "KycRequest";
    private static KycRequest instance = null;
    private static UserSession store;
    Context context;
    RequestQueue queue;
    ResponseListener callback;
    private RemitterDetails response;
    private String lastRequest = "blank";

    private KycRequest(Context ctx) {
        context = ctx;
        queue = NetworkSingleton.getInstance(ctx).getRequestQueue();
    }

    /**
     * Builds the instance and its UserSession on the first call only. The ctx given to later calls
     * has no effect.
     */
    public static KycRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new KycRequest(ctx);
            store = new UserSession(ctx);
        }
        return instance;
    }

    public void send(ResponseListener callback, String url, Map<String, String> params) {

        // Overwrites the listener that all later replies from this instance report to, including
        // replies to requests sent earlier.
        this.callback = callback;

        JsonPostRequest req = new JsonPostRequest(url, params, this, this);

        if (ApiConstants.enabled)
            Log.e(TAG, url.toString() + params.toString());

        // Holds url and params together, used only by the failure logging in both handlers.
        lastRequest = url.toString() + params.toString();

        // A 300000 ms timeout, one retry and multiplier 1 mean a silent server is tried twice, the
        // second time for 600000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));

        queue.add(req);

    }

    @Override
    public void onResponse(String response) {
        JSONObject obj;
        try {
            this.response = new RemitterDetails();

            // Parsing comes first, so any body that is not a JSON object jumps straight to the
            // catch.
            obj = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                this.callback.onResult("ERROR", "Something wrong happening!!");
            } else {

                String statuscode = obj.getString("statuscode");
                String status = obj.getString("status");

                if (statuscode.equals("TXN")) {
                    // Success is reported under the label KYC, carrying the server's status text.
                    this.callback.onResult("KYC", status);
                } else {
                    // Other statuscodes and their status text are handed on as the server sent
                    // them.
                    this.callback.onResult(statuscode, status);
                }

            }

        } catch (Exception e) {

            // Parse errors, missing keys and exceptions thrown by the listener all end here. The
            // listener gets the generic message, and the last request and body are logged.
            this.callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest+" "+response));

            if (ApiConstants.enabled)
                Log.e(TAG, e.toString());

        }

        if (ApiConstants.enabled)
            Log.e(TAG, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // An error with no network response or no body, as on a timeout, is reported as
            // msgInternalError.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int status = 0;

                if (error.networkResponse != null)
                    status = error.networkResponse.statusCode;

                // For example, 503 gives msgMaintenance and 504 gives msgGatewayTimeout, while 502
                // falls to msgInternalError.
                if (status == 404) {
                    callback.onResult("ERROR", ApiConstants.msgNotFound);
                } else if (status == 500) {
                    callback.onResult("ERROR", ApiConstants.msgGenericError);
                } else if (status == 503) {
                    callback.onResult("ERROR", ApiConstants.msgMaintenance);
                } else if (status == 504) {
                    callback.onResult("ERROR", ApiConstants.msgGatewayTimeout);
                } else {
                    callback.onResult("ERROR", ApiConstants.msgInternalError);
                }

                if (ApiConstants.enabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                callback.onResult("ERROR", ApiConstants.msgInternalError);
            }
        } catch (Exception e) {
            // If the listener throws while being told, it is told again here with
            // msgInternalError.
            e.printStackTrace();
            callback.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Runs after every error, whether or not the listener threw.
        Logger.log(new Exception(lastRequest+" "+error.toString()));
    }
}
