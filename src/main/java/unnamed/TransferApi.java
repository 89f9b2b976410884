/*
 * Sends money-transfer posts through the shared Volley queue and maps each reply to the code its
 * calling screen waits for. Each public send method fixes a success and pending code pair, and
 * request stores it with the listener in instance fields that onResponse reads. A second post
 * before the first reply therefore answers both under the newer listener and codes. Network
 * failures go through the static reportError, which maps the HTTP status to a message.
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

import org.json.JSONObject;

/**
 * Singleton for the money-transfer posts, whose reply has the recharge shape
 * {statuscode, status, message, balance, tranid}. A SUCCESS or PENDING status is handed on under
 * the code that the calling screen waits for (iPay: SIPAY/PIPAY, SPaisa re-transfer: RETRANS/PENDING,
 * Eko through EkoTransferApi: EKO/PENDING); any other status as it is, with the message.
 */
public class TransferApi implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = TransferApi.class.getSimpleName();
    /**
     * Created on the first getInstance call; later Context arguments are ignored.
     */
    private static TransferApi instance;
    RequestQueue queue;
    ResponseListener callback;
    /**
     * Set by request and read in onResponse, so they always belong to the latest post.
     */
    private String successCode, pendingCode;
    /**
     * The url and parameter names of the latest post, logged with a failing reply; "blank" before
     * any post.
     */
    private String lastRequest = "blank";

    private TransferApi(Context context) {
        queue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static TransferApi getInstance(Context context) {
        if (instance == null) instance = new TransferApi(context);
        return instance;
    }

    /** The iPay transfer. */
    public void send(ResponseListener callback, String url, Map<String, String> params) {
        request(callback, url, params, "SIPAY", "PIPAY");
    }

    /** The SPaisa re-transfer. */
    public void sendRequest(ResponseListener callback, String url, Map<String, String> params) {
        request(callback, url, params, "RETRANS", "PENDING");
    }

    /**
     * Package-private entry point that takes any success and pending codes; send and sendRequest
     * are fixed pairs of it.
     */
    void request(ResponseListener callback, String url, Map<String, String> params, String successCode, String pendingCode) {
        this.callback = callback;
        this.successCode = successCode;
        this.pendingCode = pendingCode;
        JsonPostRequest req = new JsonPostRequest(url, params, this, this);
        if (ApiConstants.enabled) Log.e(TAG, url + params.toString());
        lastRequest = url + params.keySet().toString();
        // 300000 ms is five minutes, with zero retries, so Volley never posts a slow transfer
        // twice.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1f));
        queue.add(req);
    }

    @Override
    public void onResponse(String response) {
        try {
            // Only exactly "null", "" or "[]" count as no reply; "{}" goes on to parsing and then
            // reports ERROR for its missing status.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", "Server not Responding!");
            } else {
                JSONObject obj = new JSONObject(response);
                String status = obj.getString("status");
                // message is required even on success, so a reply without it reports ERROR;
                // balance and tranid are not read here.
                String message = obj.getString("message");
                // Example: an iPay {status: SUCCESS} gives SIPAY, a re-transfer {status: PENDING}
                // gives PENDING, and {status: FAILURE, message: m} gives (FAILURE, m).
                if (status.equals("SUCCESS")) callback.onResult(successCode, message);
                else if (status.equals("PENDING")) callback.onResult(pendingCode, message);
                else callback.onResult(status, message);
            }
        } catch (Exception e) {
            callback.onResult("ERROR", "Something wrong happening!!");
            // Logs the url, parameter names and raw reply.
            Logger.log(new Exception(lastRequest + " " + response));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Reported before logging, so the listener learns of the failure first.
        reportError(callback, error);
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }

    /** The 404/500/503/504 messages of a failed post, or the internal-error one. */
    static void reportError(ResponseListener callback, VolleyError error) {
        // Static and takes the listener as an argument, so it does not read this instance's
        // callback; a missing response, as on a timeout, counts as status 0.
        NetworkResponse networkResponse = error.networkResponse;
        int statusCode = networkResponse == null ? 0 : networkResponse.statusCode;
        if (statusCode == 404) callback.onResult("ERROR", ApiConstants.msgNotFound);
        else if (statusCode == 500) callback.onResult("ERROR", ApiConstants.msgGenericError);
        else if (statusCode == 503) callback.onResult("ERROR", ApiConstants.msgMaintenance);
        else if (statusCode == 504) callback.onResult("ERROR", ApiConstants.msgGatewayTimeout);
        else callback.onResult("ERROR", ApiConstants.msgInternalError);
    }
}
