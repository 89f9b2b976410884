/*
 * Sends a delete-beneficiary POST and reports the outcome: DB0 for success, DB1 for a server
 * refusal, and ERROR for bad replies and HTTP failures. sendRequest keeps the listener and queues
 * the call on the shared Volley queue, and the same singleton receives the reply in onResponse or
 * onErrorResponse. Unlike the other requests here, the session ID in the reply is optional and is
 * stored only when it holds a real value. Nothing is published in AppData.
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

public class DeleteBeneficiaryRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = "DeleteBeneficiaryRequest";
    private static DeleteBeneficiaryRequest instance ;
    RequestQueue queue;
    private static UserSession session;
    ResponseListener listener;
    /**
     * Holds the last URL sent, for use in the failure logs.
     */
    private String lastRequest = "blank";
    Context context;

    private DeleteBeneficiaryRequest(Context context) {

        this.context = context;

        queue = NetworkSingleton.getInstance(context).getRequestQueue();

    }

    /**
     * The first call creates both the instance and its static UserSession from that context.
     */
    public static DeleteBeneficiaryRequest getInstance(Context context) {
        if (instance == null) {
            instance = new DeleteBeneficiaryRequest(context);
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
        // One retry after a 300000 ms timeout. The retry waits 600000 ms because the multiplier
        // 1.0 adds the current timeout again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000, 1, 1.0f));
        queue.add(postRequest);
    }

    @Override
    public void onResponse(String response) {
        try {

            // Parsed first, so an empty or non-object body throws and reports ERROR; the empty
            // check below only sees bodies that have already parsed.
            JSONObject jsonObject = new JSONObject(response);

            if (response.equals("null")
                    || response.equals("") || response.equals("[]"))
            {
                //empty response
                listener.onResult("ELSE", "Server not Responding!");
            }
            else {

                // Defaults to empty, so a reply without SessionID still goes on to read the code
                // and the message.
                String sessionId = "";
                if(jsonObject.has("SessionID"))
                    sessionId = jsonObject.getString("SessionID");

                // ResponseCode and ResponseMessage stay required; a missing one reports ERROR.
                String responseCode = jsonObject.getString("ResponseCode");
                String message  = jsonObject.getString("ResponseMessage");

                if(responseCode.equals("0")) {

                    // An empty ID or the text "null" leaves the stored session ID as it was
                    // instead of overwriting it.
                    if(sessionId.length() == 0 || sessionId.equals("null")){
                        //session must be blank
                    } else
                        session.setSessionId(sessionId);



                    listener.onResult("DB0", message);
                }
                else {
                    // The same guard applies on refusal, so a refused delete can still refresh the
                    // session.
                    if(sessionId.length() == 0 || sessionId.equals("null")){
                        //session must be blank
                    } else
                        session.setSessionId(sessionId);

                    listener.onResult("DB1", message);
                }
            }


        }catch (Exception e){
            listener.onResult("ERROR", "Something wrong happening!!");
            // The log pairs the URL with the raw reply.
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

            // Transport failures with no HTTP response report msgInternalError.
            if(response!=null && response.data!=null){

                int errorCode = 0;
                if (response != null) {
                    errorCode = response.statusCode;
                }

                // 404, 500, 503 and 504 each map to their own message; any other status gives
                // msgInternalError.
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

        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
