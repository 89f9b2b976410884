/*
 * Posts a form request through the app's shared Volley queue, parses a JSON array reply into
 * HistoryItem objects, stores them in AppCache.historyDetailItems and then tells a
 * ResponseListener. getInstance creates one shared instance on its first call. sendRequest stores
 * the listener and the request text on that instance, so each reply goes to the listener of the
 * latest send. Listeners are expected to read the list from AppCache after a HISTORY result, since
 * onResult carries only a code and a message. Transport errors are mapped from HTTP status codes
 * to ApiConstants messages.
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

public class HistoryDetailRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "HistoryDetailRequest";
    private static HistoryDetailRequest instance;
    RequestQueue requestQueue;
    Context context;
    ResponseListener listener;
    /**
     * Rebuilt on each reply; the finished list is the same object that AppCache.historyDetailItems
     * then holds.
     */
    List<HistoryItem> items;
    private static UserSession storage;
    /**
     * Holds the URL followed by the params map's toString from the latest send, for failure logs;
     * it reads "blank" until the first send.
     */
    private String lastRequest = "blank";

    private HistoryDetailRequest(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(this.context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance and its UserSession; later calls ignore their
     * Context and return that same instance.
     */
    public static HistoryDetailRequest getInstance(Context context) {
        if (null == instance) {
            instance = new HistoryDetailRequest(context);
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
            // An empty result empties the cache and reports ELSE with a no-record message.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppCache.historyDetailItems = items;
                listener.onResult("ELSE", "No record found!");
            } else {
                // A body that is not a JSON array throws here and is reported as ERROR, leaving
                // the cache as it was.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);

                    HistoryItem item = new HistoryItem();
                    // getString throws on any missing key, so one bad row sends the whole reply to
                    // the catch, and AppCache keeps its previous list because the assignment below
                    // is never reached.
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
                // Published before the listener is called, so the listener sees the new rows; for
                // example a two-row array leaves a two-item list.
                AppCache.historyDetailItems = items;
                listener.onResult("HISTORY", "History Load");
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
            // An error without a response or body is reported as the internal-error message.
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                int status = 0;
                if (volleyError instanceof VolleyError) {
                    status = volleyError.networkResponse.statusCode;

                }

                // For example a 404 reply shows ApiConstants.msgNotFound, and any code without its
                // own branch shows msgInternalError.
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
                if (ApiConstants.enabled)
                    Log.e(TAG, "onErrorResponse  :: " + volleyError.getMessage());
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
