/*
 * Fetches a remitter's beneficiary list over a POST and turns the JSON reply into
 * BeneficiaryRecord objects. One shared instance sends through the app-wide Volley queue.
 * sendRequest records the caller's listener and queues the call, and Volley later calls back
 * onResponse or onErrorResponse, since this object is both handlers. Results reach the listener as
 * a code and a message: BDL0 after a server reply, ELSE for an empty body, and ERROR for parse or
 * HTTP failures. The parsed list is published in AppData.beneficiaries, and the returned session
 * ID is stored through the shared UserSession.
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

public class BeneficiaryListRequest implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "BeneficiaryListRequest";
    /**
     * Created on the first getInstance call and then kept, so the context passed on that first
     * call is the one every later call uses.
     */
    private static BeneficiaryListRequest instance ;
    RequestQueue queue;
    private static UserSession session;
    /**
     * Only one listener is held. A second sendRequest made before the first reply arrives sends
     * both results to the newer listener.
     */
    ResponseListener listener;
    /**
     * Starts as "blank" so a failure log written before any request still has text; sendRequest
     * replaces it with the URL.
     */
    private String lastRequest = "blank";
    private List<BeneficiaryRecord> beneficiaries;
    Context context;

    private BeneficiaryListRequest(Context context) {

        this.context = context;

        queue = NetworkSingleton.getInstance(context).getRequestQueue();

    }

    /**
     * The UserSession is made together with the instance, so both come from the first caller's
     * context and later contexts are ignored.
     */
    public static BeneficiaryListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryListRequest(context);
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
        // 300000 ms timeout with one retry and multiplier 1.0. Volley adds the current timeout to
        // itself on the retry, so the second try waits 600000 ms and a silent server can hold the
        // call about 900 seconds in all.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000, 1, 1.0f));
        queue.add(postRequest);
    }

    @Override
    public void onResponse(String response) {

        try {
            // A fresh list for each reply, so records from an earlier reply do not carry over.
            beneficiaries = new ArrayList<>();

            // Checked before parsing, so "", "null" or "[]" report ELSE.
            if (response.equals("null")
                    || response.equals("") || response.equals("[]"))
            {
                //empty response
                listener.onResult("ELSE", "Server not Responding!");
            }
            else {

                // getString throws for a missing key, so a reply without ResponseCode, SessionID
                // or ResponseMessage reports ERROR through the catch.
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("ResponseCode");
                String sessionId = jsonObject.getString("SessionID");
                String message  = jsonObject.getString("ResponseMessage");

                if(responseCode.equals("0")) {

                    // The nested value is read as a string and parsed again. This accepts both an
                    // embedded object and an object sent as JSON text.
                    JSONObject bDetails = new JSONObject(jsonObject.getString("BeneficiaryDetails"));

                    JSONArray detailArray = new JSONArray(bDetails.getString("BeneficiaryDetail"));

                    // Every record needs all eleven keys. One missing key throws, skips the
                    // AppData update below and reports ERROR.
                    for(int i = 0; i < detailArray.length(); i++) {

                        JSONObject beneficiary = detailArray.getJSONObject(i);

                        BeneficiaryRecord record = new BeneficiaryRecord();
                        record.setName(beneficiary.getString("Name"));
                        record.setBankName(beneficiary.getString("BankName"));
                        record.setBankBranch(beneficiary.getString("BankBranch"));
                        record.setBankCity(beneficiary.getString("BankCity"));
                        record.setBankIfscode(beneficiary.getString("BankIfscode"));
                        record.setBankAccountNumber(beneficiary.getString("BankAccountNumber"));
                        record.setBeneficiaryType(beneficiary.getString("BeneficiaryType"));
                        record.setBeneficiaryCode(beneficiary.getString("BeneficiaryCode"));
                        record.setStatus(beneficiary.getString("Status"));
                        record.setOrgTransRefNum(beneficiary.getString("OrgTransRefNum"));
                        record.setOrgAckNo(beneficiary.getString("OrgAckNo"));

                        beneficiaries.add(record);
                    }

                    session.setSessionId(sessionId);
                    // Assigned only after the whole array has parsed, so readers of AppData do not
                    // see a half-filled list.
                    AppData.beneficiaries = beneficiaries;

                    listener.onResult("BDL0", message);
                }
                else {
                    // A non-zero code still reports BDL0 with the server's message, so the
                    // listener gets the same code as on success, with an empty
                    // AppData.beneficiaries.
                    AppData.beneficiaries = beneficiaries;
                    session.setSessionId(sessionId);


                    listener.onResult("BDL0", message);
                }
            }

        }catch (Exception e){
            e.printStackTrace();

            listener.onResult("ERROR", "Something wrong happening!!");
            // Logs the URL only, not the reply body.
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

            // Transport failures with no HTTP response report msgInternalError.
            if(response!=null && response.data!=null){

                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                // Maps the HTTP status to a message constant. 404, 500, 503 and 504 each have
                // their own, and any other status, for example 502 or 401, gives msgInternalError.
                // Every branch reports the code ERROR.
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

        // Runs after every error, whichever message was sent, and pairs the URL with Volley's
        // error text.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
