/*
 * Parses a /paymentrequests reply into RequestItem objects and replaces the shared
 * AppCache.requests list with them. Only then does it call the listener, so the list is in place
 * whenever the callback runs.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for the downline's payment requests (/paymentrequests): they go to
 * AppCache.requests and "REQ" is reported; none gives "ELSE" and an empty list.
 */
public class RequestListApi extends BaseRequest {
    /**
     * Created on the first getInstance call; later Context arguments are ignored.
     */
    private static RequestListApi instance;

    private RequestListApi(Context context) {
        super(context);
    }

    public static RequestListApi getInstance(Context context) {
        if (instance == null) instance = new RequestListApi(context);
        return instance;
    }

    /**
     * Called with the raw reply text; bad JSON, or a row missing any of the ten keys, throws out
     * of here and leaves AppCache.requests as it was.
     */
    @Override
    void parse(String response) throws Exception {
        List<RequestItem> items = new ArrayList<RequestItem>();
        // An empty reply still resets the cache to a fresh empty list, so a screen that reads it
        // after "ELSE" never sees the previous requests.
        if (isEmpty(response)) {
            AppCache.requests = items;
            listener.onResult("ELSE", "No Payment Requests");
            return;
        }
        // A non-empty reply must be a JSON array; an object here throws.
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            RequestItem item = new RequestItem();
            item.setId(row.getString("prid"));
            item.setUsername(row.getString("username"));
            item.setName(row.getString("name"));
            item.setPaymentMode(row.getString("paymentmode"));
            item.setPaymentModeId(row.getString("paymentmodeid"));
            item.setAmount(row.getString("amt"));
            item.setType(row.getString("type"));
            item.setBank(row.getString("bank"));
            item.setAccountNumber(row.getString("accountnumber"));
            item.setTime(row.getString("timestamp"));
            items.add(item);
        }
        // Set only after every row has parsed, so a failure midway never leaves a partial list in
        // the cache.
        AppCache.requests = items;
        listener.onResult("REQ", "Load");
    }
}
