/*
 * Shared base of the money-transfer request singletons. sendRequest stores the caller's listener
 * and posts the form through the app-wide Volley queue. Volley then calls back either onResponse,
 * which hands the text to the subclass's parse, or onErrorResponse, which turns the HTTP status
 * into a message. The listener and the last request text are fields of the one instance, so a
 * later sendRequest replaces the listener that any earlier pending reply will reach.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The common part of the RBL and SPaisa request singletons written for the money-transfer
 * screens: the form POST, and the HTTP errors reported as "ERROR" with their messages. Each
 * subclass parses its reply in parse.
 */
abstract class DmrRequest implements Response.ErrorListener, Response.Listener<String> {
    RequestQueue queue;
    UserSession session;
    ResponseListener listener;
    /**
     * URL plus parameters of the latest send, kept only to prefix the log entries written on
     * failure; it reads "blank" until the first send.
     */
    private String lastRequest = "blank";

    DmrRequest(Context context) {
        queue = NetworkSingleton.getInstance(context).getRequestQueue();
        session = new UserSession(context);
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        // Stored before the request is queued, so whichever callback Volley runs finds this
        // listener.
        this.listener = listener;
        JsonPostRequest postRequest = new JsonPostRequest(url, params, this, this);
        if (ApiConstants.enabled)
            Log.e(getClass().getSimpleName(), url + params.toString());
        lastRequest = url + params.toString();
        // A 300000 ms timeout with one retry; because the backoff multiplier is 1.0, Volley adds
        // the current timeout again on retry, so the second attempt waits 600 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        queue.add(postRequest);
    }

    /**
     * Each subclass reads the reply and either reports to the listener or fills a cache; any
     * exception it throws becomes the ERROR result below.
     */
    abstract void parse(String response) throws Exception;

    @Override
    public void onResponse(String response) {
        try {
            parse(response);
        } catch (Exception e) {
            // The listener can be null for a subclass whose callers pass none, so only the log
            // records the failure then.
            if (listener != null)
                listener.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest + " " + response));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            // Only a reply that carried a status code and a body is mapped; with no network
            // response the listener is not called.
            if (response != null && response.data != null && listener != null) {
                if (response.statusCode == 404)
                    listener.onResult("ERROR", ApiConstants.msgNotFound);
                else if (response.statusCode == 500)
                    listener.onResult("ERROR", ApiConstants.msgGenericError);
                else if (response.statusCode == 503)
                    listener.onResult("ERROR", ApiConstants.msgMaintenance);
                else if (response.statusCode == 504)
                    listener.onResult("ERROR", ApiConstants.msgGatewayTimeout);
                else
                    listener.onResult("ERROR", ApiConstants.msgInternalError);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        // Written for every error, whether or not it was mapped to a message above.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
