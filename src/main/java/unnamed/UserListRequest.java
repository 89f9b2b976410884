/*
 * Posts a form request through the app's shared Volley queue, parses a JSON array reply into
 * UserEntry objects holding a username and a name, and publishes them as AppCache.userEntries. The
 * listener is then told DOWNUSER. The shared instance keeps the listener and the request text from
 * the latest sendRequest call, and both callbacks read them. An empty reply reports ELSE without
 * changing the cache, and a parse failure reports ERROR. HTTP error codes are translated into
 * ApiConstants messages.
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

public class UserListRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "UserListRequest";
    private static UserListRequest instance;
    RequestQueue requestQueue;
    Context context;
    ResponseListener listener;
    /**
     * Rebuilt on each reply; after a successful parse it is the same list object that
     * AppCache.userEntries holds.
     */
    List<UserEntry> items;
    private static UserSession storage;
    /**
     * Holds the URL followed by the params map's toString from the latest send, for failure logs;
     * it reads "blank" until the first send.
     */
    private String lastRequest = "blank";

    private UserListRequest(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(this.context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance and its UserSession; later calls ignore their
     * Context and return that same instance.
     */
    public static UserListRequest getInstance(Context context) {
        if (null == instance) {
            instance = new UserListRequest(context);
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
            items = new ArrayList<UserEntry>();

            // Unlike a non-empty reply, this branch leaves AppCache.userEntries holding whatever
            // list it had before.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "No Record Found User!");

            } else {

                // A body that is not a JSON array throws here and is reported as ERROR.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {

                    JSONObject row = array.getJSONObject(i);


                    UserEntry item = new UserEntry();

                    // getString throws if username or name is missing, so one incomplete row fails
                    // the whole reply and the cache keeps its earlier list.
                    item.setUsername(row.getString("username"));
                    item.setName(row.getString("name"));

                    // add it to list
                    items.add(item);
                }

                // Set before the listener call so the listener can read it; for example
                // [{"username":"u1","name":"A"}] caches one entry.
                AppCache.userEntries = items;

                listener.onResult("DOWNUSER", "Load");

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
