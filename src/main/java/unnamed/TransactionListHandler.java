/*
 * Unlike the other handlers, the reply carries no status, message or type keys, so the outcome
 * depends only on whether parsing succeeds. Each element becomes an EkoTransaction with eight
 * string fields, and the callback then receives the fixed pair ("TD", "Load"). A body that is not
 * an array, or an element missing a key, gives "ERROR" and leaves the cache as it was. Callbacks
 * are bound per request through the lambdas in sendRequest.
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
 * Singleton that parses a bare JSON array of transactions into BeneficiaryCache.transactions.
 */
public class TransactionListHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "TransactionListHandler";
    private static TransactionListHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;
    List<EkoTransaction> transactions;

    private TransactionListHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static TransactionListHandler getInstance(Context context) {
        if (instance == null){
            instance = new TransactionListHandler(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback callback, String url, Map<String,String> parameters) {
        // Each reply goes to the callback of the request that it answers.
        final ResultCallback requestCallback = callback;

        // Each lambda stores its own request's callback in the shared field before delegating,
        // because the listener methods read that field.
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

            // A new list is made for every reply, so the cached list from an earlier reply is
            // never modified.
            transactions = new ArrayList<>();

            // Here the empty check runs before any parsing, so "" and "[]" give "ELSE"; an empty
            // array is treated as no response, and the cached list is emptied.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                BeneficiaryCache.transactions = transactions;
                callback.onResult("ELSE", "Server not Responding!");
            } else {
                // A JSON object or any other non-array body makes this constructor throw, which
                // reports "ERROR" without touching the cache.
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, and each getString
                    // below throws on a missing key; either aborts before the cache assignment.
                    // Example:
                    // [{"acno":"1","ifsc":"X","bank":"B","optxn":"o","status":"s","amount":"10","timestamp":"t","t_id":"7"}]
                    // gives one transaction and ("TD","Load").
                    JSONObject entry = jsonArray.getJSONObject(i);
                    EkoTransaction transaction = new EkoTransaction();
                    transaction.setAccountNumber(entry.getString("acno"));
                    transaction.setIfsc(entry.getString("ifsc"));
                    transaction.setBank(entry.getString("bank"));
                    transaction.setOperatorTxn(entry.getString("optxn"));
                    transaction.setStatus(entry.getString("status"));
                    transaction.setAmount(entry.getString("amount"));
                    transaction.setTimestamp(entry.getString("timestamp"));
                    transaction.setTransactionId(entry.getString("t_id"));
                    transactions.add(transaction);
                }

                // The cache takes the same list object held in transactions; the next reply
                // allocates a new list instead of clearing this one.
                BeneficiaryCache.transactions = transactions;
                callback.onResult("TD", "Load");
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
