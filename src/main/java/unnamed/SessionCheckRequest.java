/*
 * Keeps the RBL session alive. Each call posts the current session ID and, on a code 0 reply,
 * stores the ID the server sends back. A refused session is the only outcome passed to the caller,
 * as KA1 through the listener kept by sendRequest; parse failures and network errors are only
 * logged. One shared instance receives every reply through Volley.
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
 * Singleton keep-alive. It refreshes the stored session ID, and tells the listener ("KA1") only
 * when the session is refused.
 */
public class SessionCheckRequest implements Response.ErrorListener, Response.Listener<String> {
    public static final String TAG = SessionCheckRequest.class.getSimpleName();
    private static SessionCheckRequest instance ;
    RequestQueue queue;
    private static UserSession session;
    ResponseListener listener;
    /**
     * Unlike the other requests, this holds the URL together with the parameters, and the failure
     * logs include it.
     */
    private String lastRequest = "blank";
    Context context;

    private SessionCheckRequest(Context context) {

        this.context = context;

        queue = NetworkSingleton.getInstance(context).getRequestQueue();

    }

    public static SessionCheckRequest getInstance(Context context) {
        if (instance == null) {
            instance = new SessionCheckRequest(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {

        this.listener = listener;

        JsonPostRequest postRequest = new JsonPostRequest(url,params, this, this);

        if(ApiConstants.enabled)
            Log.e(TAG,url.toString() + params.toString());

        lastRequest = url.toString() + params.toString();
        // 300000 ms timeout with one retry; the retry waits 600000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(

                300000, 1, 1.0f));
        queue.add(postRequest);
    }

    @Override
    public void onResponse(String response) {

        try {



            // Parsed before the empty check, so an empty or non-object body throws and is only
            // logged.
            JSONObject jsonObject = new JSONObject(response);

            if (response.equals("null")
                    || response.equals("") || response.equals("[]"))
            {
                //empty response
            }
            else {

                // A reply missing any of the three keys is ignored without a callback.
                if(jsonObject.has("ResponseCode") &&
                        jsonObject.has("SessionID") &&
                        jsonObject.has("ResponseMessage")){
                    String responseCode = jsonObject.getString("ResponseCode");
                    String sessionId = jsonObject.getString("SessionID");
                    String message  = jsonObject.getString("ResponseMessage");

                    if(responseCode.equals("0")) {
                        session.setSessionId(sessionId);


                    }
                    // A refused keep-alive (the RBL session has ended) is told to the screen.
                    else if (listener != null) {
                        listener.onResult("KA1", message);
                    }
                }
            }

        }catch (Exception e){
            // There is no listener call here, so the screen is not told about a malformed reply.
            Logger.log(new Exception(lastRequest + " " + response));
            if(ApiConstants.enabled)
                Log.e(TAG,e.toString());
        }

        if(ApiConstants.enabled)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network failures are only logged, and the stored session ID is kept.
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
