/*
 * Posts a form request through the app's shared Volley queue and turns the JSON reply into a
 * status code and message for a ResponseListener. getInstance creates one shared instance on its
 * first call. sendRequest stores the caller's listener and the request text on that instance, then
 * queues a JsonPostRequest that uses this object for both the success and the error callback.
 * onResponse reads statuscode and status from the body, and onErrorResponse maps HTTP status codes
 * to ApiConstants messages. Because listener and lastRequest live on the shared instance, each
 * reply goes to whichever listener the latest send stored.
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

public class ActionStatusRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "ActionStatusRequest";
    private static ActionStatusRequest instance;
    RequestQueue requestQueue;
    Context context;
    ResponseListener listener;
    private static UserSession storage;
    /**
     * Holds the URL followed by the params map's toString from the latest send, so failure logs
     * can name the request; it reads "blank" until the first send.
     */
    private String lastRequest = "blank";

    private ActionStatusRequest(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(this.context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance and its UserSession; later calls ignore their
     * Context and return that same instance.
     */
    public static ActionStatusRequest getInstance(Context context) {
        if (null == instance) {
            instance = new ActionStatusRequest(context);
            storage = new UserSession(context);
        }
        return instance;
    }

    public void sendRequest(ResponseListener responseListener, String url, Map<String, String> params) {

        // Replaces the listener of any earlier send, so a reply still pending for that send is
        // delivered to this one instead.
        this.listener = responseListener;

        JsonPostRequest requestPost = new JsonPostRequest(url, params, this, this);

        if (ApiConstants.enabled) Log.e(TAG, url.toString() + params.toString());
        lastRequest = url.toString() + params.toString();

        // Volley waits 300000 ms (five minutes) and allows one retry; with backoff multiplier 1
        // the retry's timeout doubles to 600000 ms.
        requestPost.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        requestQueue.add(requestPost);

    }

    @Override
    public void onResponse(String response) {
        try {

            // These three bodies are matched as plain text before any parsing, so they give ELSE
            // with a fixed message rather than a JSON error.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");

            } else {

                JSONObject json = new JSONObject(response);
                // getString throws if either key is missing, which sends the reply to the catch
                // block as ERROR.
                String statusCode = json.getString("statuscode");
                String statusMsg = json.getString("status");

                // For example {"statuscode":"SUCCESS","status":"Done"} reports SUCCESS and Done;
                // FAILED passes the server's message through the same way.
                if (statusCode.equals("SUCCESS")) {
                    listener.onResult(statusCode, statusMsg);

                } else if (statusCode.equals("FAILED")) {
                    listener.onResult(statusCode, statusMsg);

                } else {
                    // Any other code, such as PENDING, is passed on with a fixed message in place
                    // of the server's text.
                    listener.onResult(statusCode, "Server not Responding!");
                }

            }

        } catch (Exception e) {

            listener.onResult("ERROR", "Something wrong happening!!");
            if (ApiConstants.enabled) Log.e(TAG, e.toString());
            // Logger receives an exception whose message is the last request text followed by the
            // raw reply.
            Logger.log(new Exception(lastRequest + " " + response));

        }

        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            // An error with no response or no response body is reported as an internal error.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                int status = 0;
                if (volleyError instanceof VolleyError) {
                    status = volleyError.networkResponse.statusCode;

                }

                // For example a 503 reply shows ApiConstants.msgMaintenance, while a code with no
                // branch of its own, such as 401, gets msgInternalError.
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
        // Runs for every error after the listener has been told, tagged with the latest request
        // text.
        Logger.log(new Exception(lastRequest + " " + volleyError.toString()));
    }
}
