/*
 * Sends a KYC OTP call through the shared Volley queue and reports the result to a
 * ResponseListener kept on one shared instance. send stores the listener and the request text on
 * that instance, and registers the instance itself for both the reply and the error. A TXN reply
 * becomes ("SEND", status), other statuscodes pass through unchanged, and failures become "ERROR"
 * with a message.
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

public class KycOtpRequest implements Response.ErrorListener, Response.Listener<String> {

    /*this class is singleton*/
    public static final String TAG = "KycOtpRequest";
    private static KycOtpRequest instance = null;
    private static UserSession store;
    Context context;
    RequestQueue queue;
    ResponseListener callback;
    private RemitterDetails response;
    private String lastRequest = "blank";

    private KycOtpRequest(Context ctx) {
        context = ctx;
        queue = NetworkSingleton.getInstance(ctx).getRequestQueue();
    }

    /**
     * Lazily builds the shared instance and its UserSession. Only the first call's ctx is used,
     * and later arguments are ignored.
     */
    public static KycOtpRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new KycOtpRequest(ctx);
            store = new UserSession(ctx);
        }
        return instance;
    }

    public void send(ResponseListener callback, String url, Map<String, String> params) {

        // The instance is the listener for every request it sends, so each reply is reported to
        // whichever listener the latest send stored here.
        this.callback = callback;

        JsonPostRequest req = new JsonPostRequest(url, params, this, this);

        if (ApiConstants.enabled)
            Log.e(TAG, url.toString() + params.toString());

        // Kept for the failure logs; it holds url plus params, overwritten on every send.
        lastRequest = url.toString() + params.toString();

        // Allows one retry with multiplier 1: the first try waits 300000 ms and the retry waits
        // 600000 ms before onErrorResponse runs.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));

        queue.add(req);

    }

    @Override
    public void onResponse(String response) {

        JSONObject obj;

        try {
            this.response = new RemitterDetails();

            // Text that is not a JSON object, or a reply missing statuscode or status, throws and
            // is reported from the catch.
            obj = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
            } else {

                String statuscode = obj.getString("statuscode");
                String status = obj.getString("status");

                if (statuscode.equals("TXN")) {
                    // TXN is renamed SEND for the listener, and the server's status text becomes
                    // the message.
                    this.callback.onResult("SEND", status);
                } else {
                    this.callback.onResult(statuscode, status);
                }

            }

        } catch (Exception e) {

            // This also catches an exception thrown by the listener call above, so the listener
            // can be called twice. The last request and raw body go to Logger.log.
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
            // Errors without an HTTP response or body are reported as msgInternalError and are not
            // sorted by status.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int status = 0;

                if (error.networkResponse != null)
                    status = error.networkResponse.statusCode;

                // 404, 500, 503 and 504 each have their own ApiConstants message. Every other
                // status, for example 400, gets msgInternalError.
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
            // Reached if the listener throws during the branch above; it is called once more with
            // msgInternalError.
            e.printStackTrace();
            callback.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Every error, whichever branch ran above, is passed to Logger with the last request text
        // and the error's toString.
        Logger.log(new Exception(lastRequest+" "+error.toString()));
    }


}
