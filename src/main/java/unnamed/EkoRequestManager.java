/*
 * Posts a form request through the shared Volley queue and turns the JSON reply into a status code
 * and message for the listener that issued it. As in BankListLoader, the listener travels in the
 * request's lambdas and is written into the callback field just before the handler reads it, so
 * overlapping requests each answer their own caller. A body of "null", "" or "[]" is reported as
 * "ELSE". An unparsable body or a missing key is reported as "ERROR", and a network failure is
 * also reported as "ERROR".
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that posts form requests and passes the server's status and message to the listener
 * that sent the request being answered.
 */
public class EkoRequestManager implements Response.ErrorListener, Response.Listener<String> {


    RequestQueue requestQueue;
    Context context;
    public static final String tag = "EkoRequestManager";
    private static EkoRequestManager instance = null;
    private static UserSession session = null;
    ResponseListener callback;

    private EkoRequestManager(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static EkoRequestManager getInstance(Context context) {
        if(instance == null) {
            instance = new EkoRequestManager(context);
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
            String statusCode;
            String message;

            if(!response.equals("null") && !(response.equals("")) && !(response.equals("[]"))) {
                JSONObject data = new JSONObject(response);

                // All four keys are required, because getString throws JSONException if any is
                // missing, and the catch reports that as "ERROR". Android's org.json getString
                // also turns numbers into strings, so a numeric status of 0 still equals "0".
                statusCode = data.getString("status");
                message = data.getString("message");
                String responseType = data.getString("response_type_id");
                String responseStatus = data.getString("response_status_id");

                // Whichever branch runs, the listener receives the server's status string and
                // message unchanged; response_type_id and response_status_id are not passed on.
                if (statusCode.equals("0") && responseType.equals("43") && responseStatus.equals("0")) {
                    callback.onResult(statusCode, message);
                }
                else  {
                    callback.onResult(statusCode, message);
                }
            } else {
                // An empty reply gets its own code, "ELSE", with a fixed message, so listeners can
                // tell it apart from a parse failure.
                statusCode="ELSE";
                message="Server not Responding!";
                callback.onResult(statusCode, message);
            }

        }
        catch (Exception e) {
            Logger.log(response);
            Logger.log(e);
            callback.onResult("ERROR", "Something wrong happening!!");
            if(ApiConstants.enabled)
                Log.e(tag, e.toString());

        }
        if(ApiConstants.enabled)
            Log.e(tag, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Covers both a network failure and a timeout after the one retry; the server's own
        // message is not shown.
        callback.onResult("ERROR", "Please Check The Internet Connection.. Internet Connection is slow.");
        if(ApiConstants.enabled)
            Log.e(tag, "onErrorResponse  :: " + error.toString());
    }
}
