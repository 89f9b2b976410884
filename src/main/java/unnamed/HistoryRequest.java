/*
 * Posts a form request through the app's shared Volley queue, turns a JSON array reply into
 * HistoryItem objects and publishes them as AppCache.historyItems before telling a
 * ResponseListener. The shared instance keeps the listener and the request text from the latest
 * sendRequest call, and the Volley callbacks read both. A successful load reports HISTORY and
 * Load, an empty reply reports ELSE after emptying the cache, and any parse failure reports ERROR
 * without touching the cache. HTTP error codes are translated into ApiConstants messages.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that posts one request at a time and receives both the success callback onResponse and
 * the error callback onErrorResponse.
 */
public class HistoryRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "HistoryRequest";
    private static HistoryRequest instance;
    RequestQueue requestQueue;
    Context context;
    ResponseListener listener;
    /**
     * Rebuilt on each reply; the finished list is the same object that AppCache.historyItems then
     * holds.
     */
    List<HistoryItem> items;
    private static UserSession storage;
    /**
     * Holds the URL followed by the params map's toString from the latest send, for failure logs;
     * it reads "blank" until the first send.
     */
    private String lastRequest = "blank";

    private HistoryRequest(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(this.context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance and its UserSession; later calls ignore their
     * Context and return that same instance.
     */
    public static HistoryRequest getInstance(Context context) {
        if (null == instance) {
            instance = new HistoryRequest(context);
            storage = new UserSession(context);
        }
        return instance;
    }

    public void sendRequest(ResponseListener responseListener, String url, Map<String, String> params) {

        // Replaces the listener of any earlier send, so a reply still pending for that send is
        // delivered to this one.
        this.listener = responseListener;

        JsonPostRequest requestPost = new JsonPostRequest(url, params, this, this);

        if (ApiConstants.enabled) Log.e(TAG, url.toString() + params.toString());
        lastRequest = url.toString() + params.toString();

        // Volley waits 300000 ms and allows one retry; with backoff multiplier 1 the retry's
        // timeout doubles to 600000 ms.
        requestPost.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));
        requestQueue.add(requestPost);

    }

    @Override
    public void onResponse(String response) {
        try {
            // A fresh list for each reply, so a list already published to AppCache is not added to
            // afterwards.
            items = new ArrayList<HistoryItem>();

            // The literal text "null", an empty body or an empty array all mean no records: the
            // cached list is emptied.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppCache.historyItems = items;
                listener.onResult("ELSE", "No record found!");

            } else {

                // A body that is not a JSON array, such as a single object, throws here and is
                // reported as ERROR.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {

                    JSONObject row = array.getJSONObject(i);


                    HistoryItem item = new HistoryItem();
                    // Every one of these eight keys is read with getString, which throws when a
                    // key is missing; one incomplete row therefore fails the whole reply and
                    // leaves the earlier cached list in place.
                    item.setSummary(row.getString("summary"));
                    item.setDeduction(row.getString("deduction"));
                    item.setBalance(row.getString("balance"));
                    item.setStatus(row.getString("status"));
                    item.setTimestamp(row.getString("timestamp"));
                    item.setRefundRequest(row.getString("isrefundrequest"));
                    item.setRefundProcessed(row.getString("isrefundprocessed"));
                    item.setTransactionId(row.getString("tranid"));
                    // add it to list
                    items.add(item);
                }

                // Set before the listener call so the listener can read the new list; a three-row
                // reply, for example, caches three items.
                AppCache.historyItems = items;

                listener.onResult("HISTORY", "Load");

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
            // Errors with no response or no response body are reported as an internal error.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                int status = 0;
                if (volleyError instanceof VolleyError) {
                    status = volleyError.networkResponse.statusCode;

                }

                // For example a 500 reply shows ApiConstants.msgGenericError, and any code without
                // its own branch, such as 400, shows msgInternalError.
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
        // This runs for every error.
        Logger.log(new Exception(lastRequest + " " + volleyError.toString()));
    }

}
