/*
 * Fetches account ledger entries with a POST on the shared Volley queue and publishes them as
 * AccountFill objects in AppCache.transactions. getInstance keeps one object built from the first
 * context. sendRequest stores the listener and queues the request, and Volley calls this same
 * object back. onResponse reports "PAYMENT" when entries were parsed and "ELSE" when the body is
 * empty, while onErrorResponse turns HTTP failures into fixed messages.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionsApi implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = TransactionsApi.class.getSimpleName();
    private static TransactionsApi instance;
    private static UserSession sessionManager;
    Context context;
    ResponseListener resultListener;
    RequestQueue requestQueue;
    /**
     * Rebuilt for each response; assigned to AppCache only after every element has been parsed.
     */
    List<AccountFill> transactions;
    private String lastRequestInfo = "blank";

    private TransactionsApi(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static TransactionsApi getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionsApi(context);
            sessionManager = new UserSession(context);
        }
        return instance;
    }

    /**
     * Sends params unchanged; each call replaces the listener for any pending response.
     */
    public void sendRequest(ResponseListener resultListener, String url, Map<String, String> params) {
        this.resultListener = resultListener;
        JsonPostRequest jsonPostRequest = new JsonPostRequest(url, params, this, this);
        if (ApiConstants.enabled)
            Log.e(TAG, url.toString()+ params.toString());
        lastRequestInfo = url.toString()+params.keySet().toString();
        // 300000 ms timeout with one retry, whose timeout Volley raises to 600000 ms with the 1.0
        // multiplier.
        jsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1, 1.0f));
        requestQueue.add(jsonPostRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            transactions = new ArrayList<>();
            // Empty bodies ("null", "" and "[]") publish an empty list and report "ELSE" with a
            // not-found message.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                JSONArray jsonresponse = new JSONArray(response);
                for (int i = 0; i < jsonresponse.length(); i++) {
                    // Each element needs id, credit, debit, balance, summary and timestamp.
                    // getString also turns numeric values into text, so 150.5 is stored as
                    // "150.5".
                    JSONObject transactionObject = jsonresponse.getJSONObject(i);

                    AccountFill fill = new AccountFill();
                    fill.setId(transactionObject.getString("id"));
                    fill.setCredit(transactionObject.getString("credit"));
                    fill.setDebit(transactionObject.getString("debit"));
                    fill.setBalance(transactionObject.getString("balance"));
                    fill.setSummary(transactionObject.getString("summary"));
                    fill.setTimestamp(transactionObject.getString("timestamp"));

                    transactions.add(fill);
                }
                AppCache.transactions = transactions;
                // The listener gets "PAYMENT" with "Load" once AppCache holds the new list.
                resultListener.onResult("PAYMENT", "Load");
            } else {
                AppCache.transactions = transactions;
                resultListener.onResult("ELSE", "Account fills not found!");
            }
        } catch (Exception e) {
            // On a parse failure AppCache.transactions keeps its previous list, since it is set
            // only after the loop.
            resultListener.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequestInfo+" "+response));
            if (ApiConstants.enabled)
                Log.e(TAG, e.toString());
        }
        if (ApiConstants.enabled)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                int statusCode = 0;
                if (networkResponse != null) {
                    statusCode = networkResponse.statusCode;
                }
                if (statusCode == 404)
                    resultListener.onResult("ERROR", ApiConstants.msgNotFound);
                else if (statusCode == 500)
                    resultListener.onResult("ERROR", ApiConstants.msgGenericError);
                else if (statusCode == 503)
                    resultListener.onResult("ERROR", ApiConstants.msgMaintenance);
                else if (statusCode == 504)
                    resultListener.onResult("ERROR", ApiConstants.msgGatewayTimeout);
                else
                    resultListener.onResult("ERROR", ApiConstants.msgInternalError);
                if (ApiConstants.enabled)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                resultListener.onResult("ERROR", ApiConstants.msgInternalError);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultListener.onResult("ERROR", ApiConstants.msgInternalError);
        }
        Logger.log(new Exception(lastRequestInfo+" "+error.toString()));
    }
}
