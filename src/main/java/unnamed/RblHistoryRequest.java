/*
 * Fetches the remitter's transfer history over a POST and turns the JSON array reply into
 * TransferRecord objects. The shared instance keeps the listener from sendRequest, queues the call
 * on the app-wide Volley queue, and answers through onResponse or onErrorResponse. A parsed array
 * replaces AppData.transactionRecords and reports RGH0. An empty reply clears that list and
 * reports RGH1, and parse or HTTP failures report ERROR. No session ID is read from the reply.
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

public class RblHistoryRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "RblHistoryRequest";
    private static RblHistoryRequest instance ;
    RequestQueue queue;
    private static UserSession session;
    /**
     * The latest caller's listener. It gets every result, including ones for an earlier request
     * still in flight.
     */
    ResponseListener listener;
    private String lastRequest = "blank";
    /**
     * Recreated on every reply and handed to AppData, so each reply stores a new list object
     * rather than changing the old one.
     */
    private List<TransferRecord> records;
    Context context;

    private RblHistoryRequest(Context context) {

        this.context = context;

        queue = NetworkSingleton.getInstance(context).getRequestQueue();

    }

    /**
     * The first context wins, and the static UserSession is made at the same time.
     */
    public static RblHistoryRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RblHistoryRequest(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {

        this.listener = listener;

        JsonPostRequest postRequest = new JsonPostRequest(url,params, this, this);

        if(ApiConstants.enabled)
            Log.e(TAG,url.toString() + params.toString());

        // The URL only: the parameters carry the remitter's details.
        lastRequest = url.toString();
        // 300000 ms timeout and one retry that waits 600000 ms, with multiplier 1.0.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000, 1, 1.0f));
        queue.add(postRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            records = new ArrayList<>();

            // Checked before parsing. Unlike the object-based requests, an empty array here gives
            // RGH1 rather than a parse error, and empties the list held in AppData.
            if (response.equals("null")
                    || response.equals("") || response.equals("[]"))
            {
                AppData.transactionRecords = records;
                listener.onResult("RGH1", "transaction record not found!");

            }
            else {

                // The reply must be a bare array; an object body throws here and reports ERROR.
                JSONArray historyArray = new JSONArray(response);

                // Each element needs all eleven keys with the casing used here (UTR, status,
                // amount, transfertype). A missing one aborts the whole list, and AppData keeps
                // its previous records.
                for(int i = 0; i < historyArray.length(); i++) {

                    JSONObject record = historyArray.getJSONObject(i);

                    TransferRecord rec = new TransferRecord();
                    rec.setBankAccountNumber(record.getString("BankAccountNumber"));
                    rec.setBankIfscode(record.getString("BankIfscode"));
                    rec.setBankName(record.getString("BankName"));
                    rec.setUtr(record.getString("UTR"));
                    rec.setStatus(record.getString("status"));
                    rec.setAmount(record.getString("amount"));
                    rec.setTimestamp(record.getString("timestamp"));
                    rec.setTranid(record.getString("tranid"));
                    rec.setAckNo(record.getString("AckNo"));
                    rec.setTransferType(record.getString("transfertype"));
                    rec.setBeneficiaryCode(record.getString("BeneficiaryCode"));

                    records.add(rec);
                }

                // Assigned after the loop, so the fragment does not see a partly built list.
                AppData.transactionRecords = records;

                // The message is empty on success; the fragment does not read it for RGH0.
                listener.onResult("RGH0", "");
            }

        }catch (Exception e){
            e.printStackTrace();

            listener.onResult("ERROR", "Something wrong happening!!");
            // Logs the URL only.
            Logger.log(new Exception(lastRequest));
            if(ApiConstants.enabled)
                Log.e(TAG,e.toString());
        }

        if(ApiConstants.enabled)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;

            // With no HTTP response the listener is told msgInternalError, so the caller clears its
            // refresh spinner.
            if(response!=null && response.data!=null){

                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                // 404, 500, 503 and 504 each have their own message. Other statuses give
                // msgInternalError, as does the case with no response.
                if(errorCode == 404)
                    listener.onResult("ERROR", ApiConstants.msgNotFound);
                else if(errorCode == 500)
                    listener.onResult("ERROR", ApiConstants.msgGenericError);
                else if(errorCode == 503)
                    listener.onResult("ERROR", ApiConstants.msgMaintenance);
                else if(errorCode == 504)
                    listener.onResult("ERROR", ApiConstants.msgGatewayTimeout);
                else
                    listener.onResult("ERROR", ApiConstants.msgInternalError);

                if(ApiConstants.enabled)
                    Log.e(TAG,"onErrorResponse  :: "+ error.getMessage());
            } else {
                listener.onResult("ERROR", ApiConstants.msgInternalError);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            listener.onResult("ERROR", ApiConstants.msgInternalError);
        }

        // Logged after every error.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
