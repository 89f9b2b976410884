/*
 * Looks up a remitter by POST and, when the server knows them, fills RemitterDetails with the
 * profile it returns. sendRequest keeps the listener and queues the call on the shared Volley
 * queue, and the same instance receives the reply. On code 0 the details go to
 * AppData.remitterDetails, and the session ID, name, available limit and gender are stored through
 * UserSession before QR0 is reported. Any other code reports QR1 without touching stored state.
 * Transport and HTTP failures all report ERROR with one message.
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

public class RemitterQueryRequest implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = "RemitterQueryRequest";
    private static RemitterQueryRequest instance ;
    RequestQueue queue;
    private static UserSession session;
    ResponseListener listener;
    private String lastRequest = "blank";
    /**
     * New for every reply; published only when the whole profile has been read.
     */
    private RemitterDetails remitter;
    Context context;

    private RemitterQueryRequest(Context context) {

        this.context = context;

        queue = NetworkSingleton.getInstance(context).getRequestQueue();

    }

    /**
     * The instance and the UserSession are created once, from the first caller's context.
     */
    public static RemitterQueryRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RemitterQueryRequest(context);
            session = new UserSession(context);
        }

        return instance;
    }

    public void sendRequest(ResponseListener listener, String url, Map<String, String> params) {

        this.listener = listener;

        JsonPostRequest postRequest = new JsonPostRequest(url,params, this, this);

        if(ApiConstants.enabled)
            Log.e(TAG,url.toString() + params.toString());

        // Kept so failed responses can be logged alongside the request that caused them: the URL
        // only, as the parameters and the reply carry personal details.
        lastRequest = url.toString();
        // 300000 ms timeout with one retry at 600000 ms; the multiplier 1.0 adds the current
        // timeout again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000, 1, 1.0f));
        queue.add(postRequest);
    }

    @Override
    public void onResponse(String response) {

        try {
            remitter = new RemitterDetails();

            JSONObject jsonObject = new JSONObject(response);

            if (response.equals("null")
                    || response.equals("") || response.equals("[]"))
            {
                //empty response
            }
            else {

                // All three keys are read before the code is checked, so a refusal without
                // SessionID still reports ERROR.
                String responseCode = jsonObject.getString("ResponseCode");
                String sessionId = jsonObject.getString("SessionID");
                String message  = jsonObject.getString("ResponseMessage");

                // An empty body and a parse failure end in the catch, which reports ERROR.
                if(responseCode.equals("0")) {

                    // Read separately because they go to UserSession as well as RemitterDetails;
                    // the same keys are read again below.
                    String name = jsonObject.getString("Name");
                    String availLimit = jsonObject.getString("AvailLimit");
                    String gender = jsonObject.getString("Gender");


                    // Every profile field is required. One missing key reports ERROR and leaves
                    // AppData and the session as they were.
                    remitter.setTransactionRefNo(jsonObject.getString("TransactionRefNo"));
                    remitter.setQueryRefNo(jsonObject.getString("QueryRefNo"));
                    remitter.setProductCode(jsonObject.getString("ProductCode"));
                    remitter.setName(jsonObject.getString("Name"));
                    remitter.setFirstName(jsonObject.getString("FirstName"));
                    remitter.setMiddleName(jsonObject.getString("MiddleName"));
                    remitter.setLastName(jsonObject.getString("LastName"));
                    remitter.setGender(jsonObject.getString("Gender"));
                    remitter.setMobile(jsonObject.getString("Mobile"));
                    remitter.setEmail(jsonObject.getString("Email"));
                    remitter.setAddress1(jsonObject.getString("Address1"));
                    remitter.setAddress2(jsonObject.getString("Address2"));
                    remitter.setMotherMaidenName(jsonObject.getString("MotherMaidenName"));
                    remitter.setCity(jsonObject.getString("City"));
                    remitter.setState(jsonObject.getString("State"));
                    remitter.setPinCode(jsonObject.getString("PinCode"));
                    remitter.setDateOfBirth(jsonObject.getString("DateOfBirth"));
                    remitter.setTransactionStatus(jsonObject.getString("TransactionStatus"));
                    remitter.setAvailLimit(jsonObject.getString("AvailLimit"));

                    AppData.remitterDetails = remitter;

                    // Stored only on success. A QR1 reply does not update the session ID, unlike
                    // the other requests.
                    session.setSessionId(sessionId);
                    session.saveNameAndLimit(name,availLimit);
                    session.setGender(gender);

                    listener.onResult("QR0", message);
                }
                else {
                    // Not registered (or refused): the entry screen opens the sender registration.
                    listener.onResult("QR1", message);
                }
            }

        }catch (Exception e){
            listener.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest));
            if(ApiConstants.enabled)
                Log.e(TAG,e.toString());
        }

        if(ApiConstants.enabled)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every transport or HTTP failure gives the same message; the status code is not inspected
        // here.
        listener.onResult("ERROR", ApiConstants.msgInternalError);
        Logger.log(new Exception(lastRequest + " " + error.toString()));
    }
}
