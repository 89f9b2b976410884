/*
 * Posts form parameters through the shared Volley queue and turns the reply into a single onResult
 * call. A JSON array becomes one text per row in AppCache.pageRows, an object is mapped by its
 * statuscode, and a network failure by its HTTP status. Each instance keeps one listener field, so
 * a second sendRequest before the first reply sends both replies to the newer listener. A subclass
 * passes its own success type, or null to stay silent on success.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A form POST whose reply is {statuscode, status}, or a list of rows. SUCCESS is reported under
 * this request's own type (none: not reported), FAILED as FAILED, any other code as ERROR. A list
 * goes to AppCache.pageRows, one text a row ("field : value" lines), and is reported as "LIST".
 * ProfileApi, ClearNotificationsApi, SettingsApi and DashboardApi are kinds of it.
 */
public class StatusApi implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = StatusApi.class.getSimpleName();
    /**
     * The plain instance reports success as "SUCCESS"; subclasses keep singletons of their own.
     */
    private static StatusApi instance;
    /**
     * Overwritten by each sendRequest call and read by both reply handlers.
     */
    ResponseListener resultListener;
    RequestQueue requestQueue;
    private final String successType;
    /**
     * The url and parameter names of the latest request, logged with a failing reply; "blank"
     * until the first send.
     */
    String lastRequestInfo = "blank";

    /**
     * A null successType suppresses the SUCCESS callback entirely.
     */
    StatusApi(Context context, String successType) {
        this.successType = successType;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    public static StatusApi getInstance(Context context) {
        if (instance == null) instance = new StatusApi(context, "SUCCESS");
        return instance;
    }

    public void sendRequest(ResponseListener resultListener, String url, Map<String, String> params) {
        this.resultListener = resultListener;
        JsonPostRequest jsonPostRequest = new JsonPostRequest(url, params, this, this);
        if (ApiConstants.enabled)
            Log.e(TAG, url + params.toString());
        // Only the key set is kept, so parameter values are not part of later error logs.
        lastRequestInfo = url + params.keySet().toString();
        // Five-minute timeout (5 * 60 * 1000 = 300000 ms), one retry and backoff multiplier 1, so
        // a slow server may receive the post twice.
        jsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1, 1.0f));
        requestQueue.add(jsonPostRequest);
    }

    @Override
    public void onResponse(String response) {
        try {
            // Only a reply starting exactly with "[" counts as a list; leading whitespace sends it
            // to the object branch, which throws and reports ERROR.
            if (response.startsWith("[")) {
                JSONArray rows = new JSONArray(response);
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    StringBuilder text = new StringBuilder();
                    // Each key becomes a "key : value" line; for example, {"id":"7","amt":"50"}
                    // may give "id : 7\namt : 50", in the order the keys are iterated.
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        text.append(key).append(" : ").append(row.getString(key)).append("\n");
                    }
                    // trim drops the final newline, and also any leading or trailing spaces of the
                    // first key or the last value.
                    texts.add(text.toString().trim());
                }
                // Replaced only after all rows have parsed; a failing row leaves the old list and
                // reports ERROR instead.
                AppCache.pageRows = texts;
                resultListener.onResult("LIST", "Load");
                return;
            }
            JSONObject jsonresponse = new JSONObject(response);
            String scode = jsonresponse.getString("statuscode");
            String status = jsonresponse.getString("status");
            // The comparison is exact and case-sensitive, so "success" is reported as ERROR.
            if (scode.equals("SUCCESS")) {
                if (successType != null) resultListener.onResult(successType, status);
            } else if (scode.equals("FAILED")) {
                resultListener.onResult("FAILED", status);
            } else {
                resultListener.onResult("ERROR", status);
            }
        } catch (Exception e) {
            // Any parse failure lands here, including a reply without statuscode or status.
            resultListener.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequestInfo + " " + response));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // With no HTTP response, as on a timeout or a lost connection, the status counts as 0
            // and gets the internal-error message.
            int statusCode = networkResponse != null ? networkResponse.statusCode : 0;
            if (statusCode == 404)
                resultListener.onResult("ERROR", ApiConstants.msgNotFound);
            else if (statusCode == 500)
                resultListener.onResult("ERROR", ApiConstants.msgGenericError);
            else if (statusCode == 503)
                resultListener.onResult("ERROR", ApiConstants.msgMaintenance);
            else if (statusCode == 504)
                resultListener.onResult("ERROR", ApiConstants.msgGatewayTimeout);
            else
                resultListener.onResult("ERROR", ApiConstants.msgInternalError);
        } catch (Exception e) {
            Logger.log(e);
        }
        // Runs outside the try, so it is logged even when the listener throws.
        Logger.log(new Exception(lastRequestInfo + " " + error.toString()));
    }
}
