/*
 * Looks up a remitter through the shared Volley queue and, on success, spreads the reply over app
 * state. The remitter's profile and limit figures go to UserSession, and its beneficiaries and
 * per-code limits go into static lists on TransferLimits. send pairs each request with its own
 * listener. onResponse parses the whole reply before writing anything, then reports to that
 * listener. TXN and RNF are passed on as (statuscode, status), any other statuscode becomes
 * ("ELSE", "Server not Responding!"), and parse or HTTP failures become "ERROR".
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

public class RemitterLookupRequest implements Response.ErrorListener, Response.Listener<String> {

    /*this class is singleton*/
    public static final String TAG = "RemitterLookupRequest";
    private static RemitterLookupRequest instance = null;
    private static UserSession store;
    Context context;
    RequestQueue queue;
    ResponseListener callback;
    /**
     * Both lists are rebuilt empty at the start of every reply. The lists handed to TransferLimits
     * are therefore new objects, and later replies never add to a list already published.
     */
    private List<Beneficiary> beneficiaries;
    private List<RemitterLimit> remitterLimits;
    private String lastRequest = "blank";

    private RemitterLookupRequest(Context ctx) {
        context = ctx;
        queue = NetworkSingleton.getInstance(ctx).getRequestQueue();
    }

    /**
     * The UserSession created on the first call is the one saveRemitter writes to on every TXN
     * reply. The ctx passed to later calls is ignored.
     */
    public static RemitterLookupRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new RemitterLookupRequest(ctx);
            store = new UserSession(ctx);
        }
        return instance;
    }

    /**
     * The listener is kept with each request and put back on the shared instance before its reply
     * is handled, so a newer send does not take over replies still pending.
     */
    public void send(ResponseListener callback, String url, Map<String, String> params) {
        final ResponseListener requestListener = callback;

        JsonPostRequest req = new JsonPostRequest(url, params, response -> { this.callback = requestListener; onResponse(response); }, error -> { this.callback = requestListener; onErrorResponse(error); });

        if (ApiConstants.enabled)
            Log.e(TAG, url.toString() + params.toString());

        // The last request text, url plus params, is attached to Logger reports from both
        // handlers.
        lastRequest = url.toString() + params.toString();

        // Sets a 300000 ms timeout with one retry; multiplier 1 doubles the retry's timeout to
        // 600000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));

        queue.add(req);

    }

    @Override
    public void onResponse(String response) {

        JSONObject obj;

        try {
            beneficiaries = new ArrayList<Beneficiary>();
            remitterLimits = new ArrayList<RemitterLimit>();
            // The body must be a JSON object; otherwise this throws and the catch reports ERROR
            // with no state written.
            obj = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
            } else {

                String statuscode = obj.getString("statuscode");
                String status = obj.getString("status");

                // Only TXN replies are parsed further or touch stored state.
                if (statuscode.equals("TXN")) {

                    String remitter_name = "";
                    String remitter_mobile_no = "";
                    String remitter_address = "";
                    String remitter_pincode = "";
                    String remitter_city = "";
                    String remitter_state = "";
                    String kyc_status = "";
                    String kyc_docs = "";
                    String consumed_limit = "";
                    String limit_remaining = "";
                    String remitter_id = "";

                    // data must contain remitter as an object, and beneficiary and remitter_limit
                    // as arrays. Each is parsed again from the text that getString returns.
                    JSONObject data = new JSONObject(obj.getString("data"));
                    JSONObject remitter = new JSONObject(data.getString("remitter"));
                    JSONArray beneficiary = new JSONArray(data.getString("beneficiary"));
                    JSONArray remitter_limit = new JSONArray(data.getString("remitter_limit"));

                    JSONObject entry;

                    // All eleven remitter keys are required. A missing one throws here, before
                    // anything is saved.
                    remitter_id = remitter.getString("id");
                    remitter_name = remitter.getString("name");
                    remitter_mobile_no = remitter.getString("mobile");
                    remitter_address = remitter.getString("address");
                    remitter_pincode = remitter.getString("pincode");
                    remitter_city = remitter.getString("city");
                    remitter_state = remitter.getString("state");
                    kyc_status = remitter.getString("kycstatus");
                    kyc_docs = remitter.getString("kycdocs");
                    consumed_limit = remitter.getString("consumedlimit");
                    limit_remaining = remitter.getString("remaininglimit");

                    // Each beneficiary entry needs all eleven keys, and one bad entry fails the
                    // whole reply. Entries are kept in array order, so three entries give a list
                    // of three items.
                    for (int i = 0; i < beneficiary.length(); i++) {
                        entry = beneficiary.getJSONObject(i);

                        Beneficiary object = new Beneficiary();

                        object.setId(entry.getString("id"));
                        object.setName(entry.getString("name"));
                        object.setMobile(entry.getString("mobile"));
                        object.setAccount(entry.getString("account"));
                        object.setBank(entry.getString("bank"));
                        object.setIfsc(entry.getString("ifsc"));
                        object.setStatus(entry.getString("status"));
                        object.setImps(entry.getString("imps"));
                        object.setLastSuccessDate(entry.getString("last_success_date"));
                        object.setLastSuccessName(entry.getString("last_success_name"));
                        object.setLastSuccessImps(entry.getString("last_success_imps"));

                        beneficiaries.add(object);
                    }


                    // Each limit entry carries code and status, a mode object with imps and neft,
                    // and a limit object with total, consumed and remaining. All values are kept
                    // as strings without conversion.
                    for (int i = 0; i < remitter_limit.length(); i++) {

                        entry = remitter_limit.getJSONObject(i);

                        RemitterLimit object = new RemitterLimit();

                        object.setCode(entry.getString("code"));
                        object.setStatus(entry.getString("status"));

                        JSONObject modeObject = new JSONObject(entry.getString("mode"));
                        RemitterLimit.Mode mode = new RemitterLimit.Mode();

                        mode.setImps(modeObject.getString("imps"));
                        mode.setNeft(modeObject.getString("neft"));

                        object.setMode(mode);

                        JSONObject limitObject = new JSONObject(entry.getString("limit"));
                        RemitterLimit.Limit limit = new RemitterLimit.Limit();

                        limit.setTotal(limitObject.getString("total"));
                        limit.setConsumed(limitObject.getString("consumed"));
                        limit.setRemaining(limitObject.getString("remaining"));

                        object.setLimit(limit);

                        remitterLimits.add(object);
                    }

                    // This line is reached only after every entry has parsed. A malformed reply
                    // therefore leaves the saved remitter and both TransferLimits lists as they
                    // were.
                    store.saveRemitter(remitter_id, remitter_name, remitter_mobile_no, remitter_address, remitter_pincode, remitter_city, remitter_state, kyc_status, kyc_docs, consumed_limit, limit_remaining);

                    /*put beneficiary list into static variable*/
                    TransferLimits.beneficiaries = beneficiaries;

                    /*put remitterlimit into static variable*/
                    TransferLimits.remitterLimits = remitterLimits;

                    // Called after the writes above so the listener can read the new session and
                    // lists. Here statuscode is always "TXN".
                    this.callback.onResult(statuscode, status);

                } else if (statuscode.equals("RNF")) {

                    // RNF is reported with the server's text and changes no stored state.
                    this.callback.onResult(statuscode, status);
                }

                else {

                    // Every other statuscode is collapsed into ELSE, and the server's status text
                    // is dropped.
                    this.callback.onResult("ELSE", "Server not Responding!");
                }
            }

        } catch (Exception e) {

            // Failures before saveRemitter leave stored state untouched. An exception thrown by
            // the listener after the writes also lands here, so the listener is called again with
            // ERROR.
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
            // An error without an HTTP response or body, such as a timeout, skips the status
            // switch and gets msgInternalError.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int status = 0;

                if (error.networkResponse != null)
                    status = error.networkResponse.statusCode;

                // 404 gives msgNotFound, 500 gives msgGenericError, 503 gives msgMaintenance and
                // 504 gives msgGatewayTimeout. Anything else, such as 502, gives msgInternalError.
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
            // Reached if the listener throws during the branch above; it is called again with
            // msgInternalError.
            e.printStackTrace();
            callback.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Runs for every error, after the listener has been told.
        Logger.log(new Exception(lastRequest+" "+error.toString()));
    }
}
