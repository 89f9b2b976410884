/*
 * Posts a form through the shared Volley queue and routes the reply. onResponse hands the body to
 * the subclass's parse, which is expected to call the listener once. Any exception thrown by parse
 * becomes "ERROR". A network failure that carries a response body is mapped from its HTTP status
 * to a message. An instance holds one listener and one lastRequest, so a new call made before the
 * previous reply arrives sends that reply to the new listener.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The shared part of the report and user request singletons: posts the form and reports the
 * reply to the listener of the latest call. Each subclass parses its own reply in parse().
 */
public abstract class BaseRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = BaseRequest.class.getSimpleName();
    RequestQueue requestQueue;
    /**
     * Replaced on each sendRequest, and subclasses call it from parse. It is null until the first
     * send.
     */
    ResponseListener listener;
    private String lastRequest = "blank";

    BaseRequest(Context context) {
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    /** Turns a reply body into one listener call. */
    abstract void parse(String response) throws Exception;

    /** "null", an empty body or an empty array: no records. */
    static boolean isEmpty(String response) {
        // Calls equals on the response, so a null body throws here, and onResponse then reports
        // "ERROR".
        return response.equals("null") || response.equals("") || response.equals("[]");
    }

    public void sendRequest(ResponseListener responseListener, String url, Map<String, String> params) {
        this.listener = responseListener;
        JsonPostRequest requestPost = new JsonPostRequest(url, params, this, this);
        if (ApiConstants.enabled) Log.e(TAG, url + params.toString());
        // Keeps the parameter values as well as their names, so the error logs carry the full
        // form.
        lastRequest = url + params.toString();
        // Sets a five-minute timeout with one retry and no growth in backoff.
        requestPost.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        requestQueue.add(requestPost);
    }

    public void send(ResponseListener responseListener, String url, Map<String, String> params) {
        sendRequest(responseListener, url, params);
    }

    @Override
    public void onResponse(String response) {
        try {
            parse(response);
        } catch (Exception e) {
            listener.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest + " " + response));
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            // Only errors that carry response data reach the listener. An error without a network
            // response, such as a timeout, is only logged below.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                int status = volleyError.networkResponse.statusCode;
                // For example, 503 gives msgMaintenance, and an unlisted code such as 401 gives
                // msgInternalError.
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
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Runs for every error, whether or not the listener was called.
        Logger.log(new Exception(lastRequest + " " + volleyError.toString()));
    }
}
