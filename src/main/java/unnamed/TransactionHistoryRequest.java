/*
 * Fetches a transaction list through the shared Volley queue and publishes it as
 * TransferLimits.transactions before telling the caller's ResponseListener. The reply body is a
 * JSON array of records, and each record becomes a Transaction. The listener gets ("IPAYH0", "")
 * when a list was parsed, or ("IPAYH1", "transaction record not found!") for a body of null, empty
 * text or []. send stores the listener on the shared instance that receives every reply, and
 * failures are reported as "ERROR".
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

public class TransactionHistoryRequest implements Response.ErrorListener, Response.Listener<String> {

    /*this class is singleton*/
    public static final String TAG = "TransactionHistoryRequest";
    private static TransactionHistoryRequest instance = null;
    private static UserSession store;
    Context context;
    RequestQueue queue;
    ResponseListener callback;
    private List<Transaction> records;
    private String lastRequest = "blank";

    private TransactionHistoryRequest(Context ctx) {
        context = ctx;
        queue = NetworkSingleton.getInstance(ctx).getRequestQueue();
    }

    /**
     * Lazily creates the single instance; only the first call's ctx is kept.
     */
    public static TransactionHistoryRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new TransactionHistoryRequest(ctx);
            store = new UserSession(ctx);
        }
        return instance;
    }

    public void send(ResponseListener callback, String url, Map<String, String> params) {

        // Every reply from this instance reports to the listener stored by the most recent send.
        this.callback = callback;

        JsonPostRequest req = new JsonPostRequest(url, params, this, this);

        if (ApiConstants.enabled)
            Log.e(TAG, url.toString() + params.toString());

        // This text, url plus params, is what Logger receives on any failure.
        lastRequest = url.toString() + params.toString();

        // With one retry and multiplier 1, the timeout is 300000 ms for the first try and 600000
        // ms for the retry.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));

        queue.add(req);

    }

    @Override
    public void onResponse(String response) {

        JSONObject obj;

        try {
            // A new list is made for each reply, so a list already published is never added to
            // afterwards.
            records = new ArrayList<Transaction>();

            // This check runs before any parsing. For example, "[]" gives IPAYH1 with an empty
            // list, while "[ ]" fails this test, parses as a zero-length array and gives IPAYH0
            // with an empty list.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                /*put records into the static variable*/
                TransferLimits.transactions = records;

                // The empty list replaces the previous history before the listener is told.
                this.callback.onResult("IPAYH1", "transaction record not found!");

            } else {

                // The body must be a JSON array. An object or other text throws, and the catch
                // reports ERROR with TransferLimits.transactions unchanged.
                JSONArray entries = new JSONArray(response);

                for (int i = 0; i < entries.length(); i++) {

                    // Each entry needs all nine keys. One missing key fails the whole reply, not
                    // just that record, and nothing is published.
                    obj = entries.getJSONObject(i);

                    Transaction object = new Transaction();

                    // Server keys map to setters: acno to setAccountNumber, optxn to
                    // setOperatorTxnId, tranid to setTransactionId and ipay_id to setIpayId. All
                    // values stay strings.
                    object.setAccountNumber(obj.getString("acno"));
                    object.setIfsc(obj.getString("ifsc"));
                    object.setBank(obj.getString("bank"));
                    object.setOperatorTxnId(obj.getString("optxn"));
                    object.setStatus(obj.getString("status"));
                    object.setAmount(obj.getString("amount"));
                    object.setTimestamp(obj.getString("timestamp"));
                    object.setTransactionId(obj.getString("tranid"));
                    object.setIpayId(obj.getString("ipay_id"));

                    records.add(object);

                }

                /*put records into the static variable*/
                TransferLimits.transactions = records;

                // Success carries an empty message; callers read the records from
                // TransferLimits.transactions.
                this.callback.onResult("IPAYH0", "");

            }

        } catch (Exception e) {

            // Parse failures and exceptions thrown by the listener both land here. The raw body
            // and last request go to Logger.
            e.printStackTrace();

            this.callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest+" "+response));

            if (ApiConstants.enabled)
                Log.e(TAG, e.toString());

        }

        if (ApiConstants.enabled)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // Only an error with an HTTP response and body is sorted by status; the rest are
            // reported as msgInternalError.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int status = 0;

                if (error.networkResponse != null)
                    status = error.networkResponse.statusCode;

                // 404, 500, 503 and 504 each get their own message, and any other status gets
                // msgInternalError.
                if (status == 404) {
                    callback.onResult("ERROR", ApiConstants.msgNotFound);
                } else if (status == 500) {
                    callback.onResult("ERROR", ApiConstants.msgGenericError);
                } else if (status == 503) {
                    callback.onResult("ERROR", ApiConstants.msgMaintenance);
                } else if (status == 504) {
                    callback.onResult("ERROR", ApiConstants.msgGatewayTimeout);
                } else {
                    callback.onResult("ERROR", ApiConstants.msgInternalError);
                }

                if (ApiConstants.enabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onResult("ERROR", ApiConstants.msgInternalError);
            }
        } catch (Exception e) {
            // A listener that throws above is called again here with msgInternalError.
            e.printStackTrace();
            callback.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Logged for every error, after the listener has been told.
        Logger.log(new Exception(lastRequest+" "+error.toString()));
    }
}
