/*
 * Posts a form request through the app's shared Volley queue, parses a JSON array reply into
 * TransactionItem objects and publishes them as AppCache.userTransactions. The listener is then
 * told DOWN. The shared instance keeps the listener and the request text from the latest
 * sendRequest call, and both Volley callbacks read them. An empty reply empties the cache and
 * reports ELSE. A malformed reply reports ERROR and leaves the cache as it was. HTTP error codes
 * are mapped to ApiConstants messages, and every error is logged with the last request text.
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

public class UserTransactionRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "UserTransactionRequest";
    private static UserTransactionRequest instance;
    RequestQueue requestQueue;
    Context context;
    ResponseListener listener;
    /**
     * Rebuilt on each reply; the finished list is the same object that AppCache.userTransactions
     * then holds.
     */
    List<TransactionItem> items;
    private static UserSession storage;
    /**
     * Holds the URL followed by the params map's toString from the latest send, for failure logs;
     * it reads "blank" until the first send.
     */
    private String lastRequest = "blank";

    private UserTransactionRequest(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(this.context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance and its UserSession; later calls ignore their
     * Context and return that same instance.
     */
    public static UserTransactionRequest getInstance(Context context) {
        if (null == instance) {
            instance = new UserTransactionRequest(context);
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
            items = new ArrayList<TransactionItem>();

            // An empty result empties AppCache.userTransactions and reports ELSE.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                AppCache.userTransactions = items;
                listener.onResult("ELSE", "No Record Found User!");

            } else {

                // A body that is not a JSON array throws here and is reported as ERROR.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {

                    JSONObject row = array.getJSONObject(i);


                    TransactionItem item = new TransactionItem();
                    // All twelve keys, from username to tranid, must be present in each row,
                    // because getString throws on a missing key. One short row therefore fails the
                    // whole reply before the cache is touched.
                    item.setUsername(row.getString("username"));
                    item.setUserDisplayName(row.getString("uname"));
                    item.setAmountCharged(row.getString("amountcharged"));
                    item.setMobileNumber(row.getString("mn"));
                    item.setAmount(row.getString("amt"));
                    item.setStatus(row.getString("status"));
                    item.setProviderName(row.getString("providername"));
                    item.setProviderType(row.getString("providertype"));
                    item.setOperatorTransactionId(row.getString("optranid"));
                    item.setTimestamp(row.getString("timestamp"));
                    item.setRequestId(row.getString("reqid"));
                    item.setTransactionId(row.getString("tranid"));

                    // add it to list
                    items.add(item);
                }

                // Set before the listener call so the listener can read the new rows; a reply of
                // five rows, for example, caches five items.
                AppCache.userTransactions = items;

                listener.onResult("DOWN", "Load");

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

                // For example a 504 reply shows ApiConstants.msgGatewayTimeout, and any code
                // without its own branch, such as 401, shows msgInternalError.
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
            // A failure while mapping the status still gives the listener the internal-error
            // message.
            e.printStackTrace();
            listener.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Runs for every error after the listener has been told.
        Logger.log(new Exception(lastRequest + " " + volleyError.toString()));
    }

}
