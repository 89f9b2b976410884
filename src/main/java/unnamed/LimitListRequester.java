/*
 * Refreshes the cached transfer limits for the customer held in the UserSession and, on success,
 * notifies the listener found in ApiConstants.eko2Api. requestLimits builds the token, customer id
 * and format parameters itself and registers this object as both Volley listeners. The callback
 * field is used only when a success reply arrives. Failed transport, unparsable bodies and any
 * non-success status are only logged, and no listener is told about them.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LimitListRequester implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "LimitListRequester";
    private static LimitListRequester instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    List<EkoLimit> limits;
    ActionListener callback;

    private LimitListRequester(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the single instance and its UserSession; the Context of the first call is the
     * one kept.
     */
    public static LimitListRequester getInstance(Context context) {
        if (instance == null){
            instance = new LimitListRequester(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void requestLimits() {
        // The listener is read from ApiConstants.eko2Api on each call, so whatever it holds at
        // that moment, null included, is the one notified; onResponse checks it for null.
        callback = ApiConstants.eko2Api;

        Map<String, String> parameters = new HashMap<>();
        // Session values are read at call time, so the request carries the token and customer id
        // stored in the session just then.
        parameters.put(ApiConstants.keyApiToken, session.getApiToken());
        parameters.put(ApiConstants.keyCustId, session.getCustomerId());
        parameters.put(ApiConstants.keyFormat, ApiConstants.keyJson);

        JsonPostRequest postRequest = new JsonPostRequest(ApiConstants.ekoGetCustomersUrl, parameters, this, this);
        if (ApiConstants.enabled) Log.e(TAG, ApiConstants.ekoGetCustomersUrl + parameters.toString());
        int socketTimeout = 300000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only logging happens here; no listener is told of the failure, so a caller waiting on
        // eko2Api hears nothing.
        if (ApiConstants.enabled) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {
            limits = new ArrayList<>();
            // Parsing happens before the empty-body check; a body that is not a JSON object throws
            // and is only logged by the catch.
            JSONObject innerObject = new JSONObject(response);

            String status = "";

            if (!(response.equals("null") || response.equals("") || response.equals("[]"))) {

                status = innerObject.getString("status");
                // The message value is discarded, but getString still throws if the key is absent,
                // which sends the reply to the catch.
                innerObject.getString("message");

                String responseType = innerObject.getString("response_type_id");
                String responseStatus = innerObject.getString("response_status_id");

                // a "463 / -1 / 1" response leaves the cached limits untouched
                if (!(status.equals("463") && responseType.equals("-1") && responseStatus.equals("1")))
                    if (status.equals("0"))
                        if (responseType.equals("33"))
                            if (responseStatus.equals("0")) {
                                // Same layout as the balance reply: data holds a limit array whose
                                // entries each need all six keys.
                                JSONObject jsonObject = new JSONObject(innerObject.getString("data"));
                                JSONArray jsonArray = jsonObject.getJSONArray("limit");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    innerObject = jsonArray.getJSONObject(i);
                                    EkoLimit detail = new EkoLimit();
                                    detail.setRemaining(innerObject.getString("remaining"));
                                    detail.setStatus(innerObject.getString("status"));
                                    detail.setPriority(innerObject.getString("priority"));
                                    detail.setName(innerObject.getString("name"));
                                    detail.setUsed(innerObject.getString("used"));
                                    detail.setPipe(innerObject.getString("pipe"));
                                    limits.add(detail);
                                }

                                // Assigned only after every entry has parsed, so a bad entry
                                // leaves the previous cache in place.
                                BeneficiaryCache.limits = limits;

                                if (callback != null) {
                                    // Called with the session, null and the literal arguments "1"
                                    // and "2" after the cache is updated, so the listener can
                                    // already read the new limits.
                                    callback.onAction(session, null, "1", "2");
                                }
                            }
            }

        } catch (Exception e) {
            Logger.log(response);
            Logger.log(e);
            if (ApiConstants.enabled) Log.e(TAG, e.toString());
        }

        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);
    }

}
