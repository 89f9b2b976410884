/*
 * Registers a beneficiary for a remitter with one POST and reads back the reference numbers the
 * server assigns. sendRequest stores the listener and queues the call on the app-wide Volley
 * queue, and Volley then calls onResponse or onErrorResponse on the same shared instance. A
 * successful reply fills a BeneficiaryRegistration that is published as AppData.beneficiary. Both
 * successful and refused replies store the returned session ID in the shared UserSession.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton for the RBL beneficiary registration. It reports BR0 with the details in
 * AppData.beneficiary, BR1 for a server refusal, or ELSE/ERROR.
 */
public class BeneficiaryRegistrationRequest implements Response.ErrorListener , Response.Listener<String> {

    public static final String TAG = "BeneficiaryRegistrationRequest";
    private static BeneficiaryRegistrationRequest instance ;
    RequestQueue queue;
    /**
     * Static and created alongside the instance, so it lives as long as the singleton.
     */
    private static UserSession session;
    /**
     * Replaced on each sendRequest, so a reply goes to whichever listener was set last.
     */
    ResponseListener listener;
    private String lastRequest = "blank";
    /**
     * Rebuilt on every reply; only a success copies it to AppData.beneficiary.
     */
    private BeneficiaryRegistration registration;
    Context context;

    private BeneficiaryRegistrationRequest(Context context) {

        this.context = context;

        queue = NetworkSingleton.getInstance(context).getRequestQueue();

    }

    /**
     * The context from the first call is kept, and later callers' contexts are ignored.
     */
    public static BeneficiaryRegistrationRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryRegistrationRequest(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {
        this.listener = listener;

        JsonPostRequest postRequest = new JsonPostRequest(url,params, this, this);

        if(ApiConstants.enabled)
            Log.e(TAG,url.toString() + params.toString());

        // The URL only: the parameters carry the account and bank details.
        lastRequest = url.toString();
        // 300000 ms timeout with no retry, so a request that times out is never sent to the server
        // twice.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000, 0, 1.0f));

        queue.add(postRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            registration = new BeneficiaryRegistration();

            // Parsing comes before the empty check, so a body of "", "null" or "[]" throws here
            // and the listener gets ERROR from the catch.
            JSONObject jsonObject = new JSONObject(response);

            if (response.equals("null")
                    || response.equals("") || response.equals("[]"))
            {
                //empty response
                listener.onResult("ELSE", "Server not Responding!");
            }
            else {

                // All three keys are required whatever the code; a missing one throws and reports
                // ERROR.
                String responseCode = jsonObject.getString("ResponseCode");
                String sessionID = jsonObject.getString("SessionID");
                String message  = jsonObject.getString("ResponseMessage");

                if(responseCode.equals("0")) {

                    // Read before any state changes. A reply missing TransactionRefNo, AckNo or
                    // BeneficiaryCode therefore leaves the session ID and AppData.beneficiary as
                    // they were.
                    registration.setTransactionRefNo(jsonObject.getString("TransactionRefNo"));
                    registration.setAckNo(jsonObject.getString("AckNo"));
                    registration.setBeneficiaryCode(jsonObject.getString("BeneficiaryCode"));

                    session.setSessionId(sessionID);


                    AppData.beneficiary = registration;

                    listener.onResult("BR0", message);
                }
                else {
                    // On a refusal AppData.beneficiary is not assigned, so it may still hold an
                    // earlier registration.
                    session.setSessionId(sessionID);
                    listener.onResult("BR1", message);
                }
            }

        }catch (Exception e){
            listener.onResult("ERROR", "Something wrong happening!!");
            // Unlike the list request, this failure log carries the raw reply as well as the URL.
            Logger.log(new Exception(lastRequest + " " + response));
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

            // Without an HTTP response, such as a timeout or no connection, the listener is told
            // msgInternalError.
            if(response!=null && response.data!=null){

                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                // Only 404, 500, 503 and 504 get their own message. Other statuses, such as 400,
                // fall back to msgInternalError.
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

        // Logged after every error, including ones where no HTTP response came back.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
