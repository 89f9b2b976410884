/*
 * Fetches a customer's transfer limits and account details. A success reply (status "0", type
 * "33", status id "0") is parsed into EkoLimit entries stored in BeneficiaryCache.limits, its
 * customer fields are written to the UserSession, and the callback receives status "00". Other
 * replies pass the server's status and message through, empty bodies give "ELSE", and transport or
 * parse failures give "ERROR". Requests go through the shared queue, and per-request lambdas put
 * the caller's callback in the shared field before onResponse or onErrorResponse reads it.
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

public class LimitBalanceHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "LimitBalanceHandler";
    private static LimitBalanceHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;
    List<EkoLimit> limits;

    private LimitBalanceHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Same lazy singleton: the instance, its UserSession and the first caller's Context are
     * created once and then reused.
     */
    public static LimitBalanceHandler getInstance(Context context) {
        if (instance == null){
            instance = new LimitBalanceHandler(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback callback, String url, Map<String,String> parameters) {
        final ResultCallback requestCallback = callback;

        // The lambdas set the shared callback field just before delegating, since the listener
        // methods read the field and not a parameter.
        JsonPostRequest postRequest = new JsonPostRequest(url, parameters, response -> { this.callback = requestCallback; onResponse(response); }, error -> { this.callback = requestCallback; onErrorResponse(error); });
        if (ApiConstants.enabled) Log.e(TAG, url.toString() + parameters.toString());
        int socketTimeout = 300000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if (ApiConstants.enabled) Log.e(TAG, "onErrorResponse  :: " + error.toString());
    }

    @Override
    public void onResponse(String response) {
        try {
            // A fresh list is made for each reply, so entries from an earlier response are never
            // mixed in; the cache later receives this same list object.
            limits = new ArrayList<>();

            String status = "", message = "";

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                status = "ELSE";
                message = "Server not Responding!";
                callback.onResult(status, message);
            } else {
                JSONObject innerObject = new JSONObject(response);
                status = innerObject.getString("status");
                message = innerObject.getString("message");

                String responseType = innerObject.getString("response_type_id");
                String responseStatus = innerObject.getString("response_status_id");

                // This 463 case reports exactly what the final else would; it is listed separately
                // but yields the same result.
                if (status.equals("463") && responseType.equals("-1") && responseStatus.equals("1")) {
                    callback.onResult(status, message);
                } else if (status.equals("0") && responseType.equals("33") && responseStatus.equals("0")) {
                    // On Android, getString also returns a nested object as its JSON text, so data
                    // is accepted either as an object or as a string holding JSON.
                    JSONObject jsonObject = new JSONObject(innerObject.getString("data"));
                    JSONArray jsonArray = jsonObject.getJSONArray("limit");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // innerObject is reused for each limit entry, because the top-level object
                        // is not needed after data was read. A missing key in any entry aborts the
                        // whole reply before the cache is assigned.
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

                    // The cache is replaced before the customer fields are read, so a reply
                    // missing one of the eight fields below still updates the limits, yet ends
                    // with "ERROR" and leaves the session unchanged.
                    BeneficiaryCache.limits = limits;

                    String balance = jsonObject.getString("balance");
                    String name = jsonObject.getString("name");
                    String state = jsonObject.getString("state");
                    String customerIdType = jsonObject.getString("customer_id_type");
                    String custId = jsonObject.getString("customer_id");
                    String stateDesc = jsonObject.getString("state_desc");
                    String currency = jsonObject.getString("currency");
                    String mobile = jsonObject.getString("mobile");

                    // The session is written before the callback, so the callback sees the new
                    // customer id and details.
                    session.setCustomerId(custId);
                    session.saveDetails(balance, name, state, customerIdType, custId, stateDesc, currency, mobile);

                    // The server's "0" becomes "00" for the caller; the message stays the server's
                    // own.
                    status = "00";
                    callback.onResult(status, message);
                } else {
                    callback.onResult(status, message);
                }
            }

        } catch (Exception e) {
            Logger.log(response);
            Logger.log(e);
            callback.onResult("ERROR", "Something wrong happening!!");
            if (ApiConstants.enabled) Log.e(TAG, e.toString());
        }

        if (ApiConstants.enabled) Log.e(TAG, "Response  :: " + response);
    }

}
