package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * Singleton for the RBL requests whose reply is the bare envelope {ResponseCode, SessionID,
 * ResponseMessage}: Login, SenderRegistration, ValidateBeneficiaryRegistration and its OTP
 * resend. ResponseCode "0" stores the SessionID and reports "SR0"; any other code reports "SR1".
 * A login reply also carries the amount limits of one transfer (MinAmount, MaxAmount).
 */
public class SenderRegistrationRequest extends DmrRequest {
    private static SenderRegistrationRequest instance;

    private SenderRegistrationRequest(Context context) {
        super(context);
    }

    public static SenderRegistrationRequest getInstance(Context context) {
        if (instance == null)
            instance = new SenderRegistrationRequest(context);
        return instance;
    }

    /**
     * Same as sendRequest, under another name.
     */
    public void send(ResponseListener listener, String url, Map<String, String> params) {
        sendRequest(listener, url, params);
    }

    @Override
    void parse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        // Compared as a string, so "00" is a failure.
        if (reply.getString("ResponseCode").equals("0")) {
            // Stored before the callback so the listener can send it in the next request.
            session.setSessionId(reply.getString("SessionID"));
            // Once MinAmount is present, MaxAmount is required; without MinAmount the previous
            // limits stay.
            if (reply.has("MinAmount"))
                AppData.transferLimits = new AppData.Limits(reply.getString("MinAmount"), reply.getString("MaxAmount"));
            listener.onResult("SR0", reply.getString("ResponseMessage"));
        } else {
            listener.onResult("SR1", reply.getString("ResponseMessage"));
        }
    }
}
