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
 * Singleton that parses a bare JSON array of accounts into BeneficiaryCache.transactions.
 */
public class AccountListHandler implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "aum";
    private static AccountListHandler instance;
    private static UserSession session;
    RequestQueue requestQueue;
    Context context;
    ResultCallback callback;
    /**
     * The list is rebuilt on every reply and handed to the cache by reference.
     */
    List<EkoTransaction> accounts;

    private AccountListHandler(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static AccountListHandler getInstance(Context context) {
        if (instance == null){
            instance = new AccountListHandler(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResultCallback callback, String url, Map<String,String> parameters) {
        // Each reply goes to the callback of the request that it answers.
        final ResultCallback requestCallback = callback;

        JsonPostRequest postRequest = new JsonPostRequest(url, parameters, response -> { this.callback = requestCallback; onResponse(response); }, error -> { this.callback = requestCallback; onErrorResponse(error); });
        if (ApiConstants.enabled) Log.e(TAG, url.toString() + parameters.toString());
        int socketTimeout = 300000;
        // A 300000 ms timeout with one retry.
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

            // The list is reset before parsing, so failures never mix old and new entries.
            accounts = new ArrayList<>();

            // Here the empty check runs before any parsing, so "" and "[]" give "ELSE"; an empty
            // array is treated as no response, and the cached list is emptied.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                BeneficiaryCache.transactions = accounts;
                callback.onResult("ELSE", "Server not Responding!");
            } else {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject account = jsonArray.getJSONObject(i);
                    EkoTransaction payee = new EkoTransaction();
                    payee.setAccountNumber(account.getString("acno"));
                    payee.setIfsc(account.getString("ifsc"));
                    payee.setBank(account.getString("bank"));
                    payee.setOperatorTxn(account.getString("optxn"));
                    payee.setStatus(account.getString("status"));
                    payee.setAmount(account.getString("amount"));
                    payee.setTimestamp(account.getString("timestamp"));
                    payee.setTransactionId(account.getString("t_id"));
                    // One entry missing a key aborts the loop, so the cache keeps its old list and
                    // the caller gets "ERROR".
                    accounts.add(payee);
                }

                BeneficiaryCache.transactions = accounts;
                // Success is signalled with the fixed pair "TD" / "Load", not with server text.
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
