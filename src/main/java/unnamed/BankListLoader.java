/*
 * Posts a form request for banks, turns the JSON array reply into BankDetails objects and reports
 * the outcome to the listener that made that request. sendRequest captures the caller in the
 * request's two lambdas, which copy it into the shared callback field just before the handler
 * runs. This lets one instance serve several screens, and the handler clears the field once it has
 * answered. The parsed list is published only after every entry has been read.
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
 * Singleton that fetches the bank list into BeneficiaryCache.bankList (and TransferLimits.banks),
 * then reports "LOAD"; failures are reported as ERROR.
 */
public class BankListLoader implements Response.ErrorListener, Response.Listener<String>{

    RequestQueue requestQueue;
    Context context;
    List<BankDetails> bankList;
    public static final String tag = "BankListLoader";
    /**
     * Built on the first getInstance call with that call's Context; later calls get the same
     * object whatever Context they pass.
     */
    private static BankListLoader instance = null;
    private static UserSession session = null;

    ResponseListener callback;

    private BankListLoader(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static BankListLoader getInstance(Context context) {
        if(instance == null) {
            instance = new BankListLoader(context);
            session = new UserSession(context);
        }
        return instance;
    }

    public void sendRequest(ResponseListener callback, String url, Map<String,String> params) {
        final ResponseListener requestCallback = callback;
        JsonPostRequest request = new JsonPostRequest(url,params, response -> { this.callback = requestCallback; onResponse(response); }, error -> { this.callback = requestCallback; onErrorResponse(error); });
        if(ApiConstants.enabled)
            Log.e(tag,url.toString()+params.toString());
        // five minute timeout, one retry
        request.setRetryPolicy(new DefaultRetryPolicy(1 * 60 * 5 * 1000, 1, 1.0F));
        requestQueue.add(request);
    }

    @Override
    public void onResponse(String response) {
        try {
            // Each reply starts a new list, so a failed parse never leaves half-filled entries in
            // the caches.
            bankList = new ArrayList<BankDetails>();

                // A body of "null", "" or "[]" skips parsing, leaves both caches as they were, and
                // still reports "LOAD".
                if(!response.equals("null") && !(response.equals("")) && !(response.equals("[]"))) {
                    JSONArray banks = new JSONArray(response);

                    for(int i=0;i<banks.length();i++) {
                        JSONObject bank = banks.getJSONObject(i);
                        BankDetails details = new BankDetails();

                        // Every field is read with getString, so one entry missing any of these
                        // five keys throws, sends "ERROR" and keeps the old caches.
                        details.setId(bank.getString("id"));
                        details.setBankName(bank.getString("bankname"));
                        details.setIfsc(bank.getString("ifsc"));
                        details.setBankCode(bank.getString("bank_code"));
                        details.setBankId(bank.getString("bank_id"));
                        bankList.add(details);
                    }
                    // Both statics point to the same list object, so a change made through one is
                    // seen through the other.
                    BeneficiaryCache.bankList = TransferLimits.banks = bankList;
                }
                callback.onResult("LOAD", "Load");
        }
         catch (Exception e) {
            Logger.log(response);
            Logger.log(e);
            callback.onResult("ERROR", "Something wrong happening!!");
            if(ApiConstants.enabled)
                Log.e(tag, e.toString());
        }
        // The screen that was answered is not kept past its reply.
        callback = null;
        if(ApiConstants.enabled)
            Log.e(tag, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Covers both a network failure and a timeout after the retry; the callback is cleared
        // just as it is after a normal reply.
        callback.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        callback = null;
        if(ApiConstants.enabled)
            Log.e(tag, "onErrorResponse  :: " + error.toString());
    }
}
