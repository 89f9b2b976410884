package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Singleton for a wallet credit (/addbalance): a {statuscode, status} reply whose SUCCESS is
 * reported as "CRDR"; AcceptApiClient and RejectApiClient report it as "ACCEPT" and "REJECT".
 */
public class ApiRequestSender extends BaseRequest {
    private static ApiRequestSender instance;
    private final String successCode;

    /**
     * successCode stands in for SUCCESS in the report. Any other statuscode is passed on as the
     * type, with status as the message.
     */
    ApiRequestSender(Context context, String successCode) {
        super(context);
        this.successCode = successCode;
    }

    public static ApiRequestSender getInstance(Context context) {
        if (instance == null) instance = new ApiRequestSender(context, "CRDR");
        return instance;
    }

    @Override
    void parse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        String statusCode = json.getString("statuscode");
        listener.onResult(statusCode.equals("SUCCESS") ? successCode : statusCode, json.getString("status"));
    }
}
