/*
 * Parses the transaction search reply, a JSON array of rows, into TransactionItems. Sending the
 * request and handling errors come from BaseRequest. parse replaces AppCache.transactionList as a
 * whole and reports "TRANS", or reports "ELSE" when the reply is empty.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for the transaction search (/tranSearch): the rows go to AppCache.transactionList
 * and "TRANS" is reported.
 */
public class ApiClient extends BaseRequest {
    private static ApiClient instance;

    private ApiClient(Context context) {
        super(context);
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) instance = new ApiClient(context);
        return instance;
    }

    @Override
    void parse(String response) throws Exception {
        // An empty reply leaves AppCache.transactionList unchanged.
        if (isEmpty(response)) {
            listener.onResult("ELSE", "No Record Found!");
            return;
        }
        JSONArray array = new JSONArray(response);
        List<TransactionItem> items = new ArrayList<TransactionItem>();
        for (int i = 0; i < array.length(); i++) {
            // Every key is required. A missing key throws, BaseRequest reports "ERROR", and the
            // cache keeps its old list, because the cache is assigned only after the loop.
            JSONObject row = array.getJSONObject(i);
            TransactionItem item = new TransactionItem();
            item.setProviderName(row.getString("providername"));
            item.setMobileNumber(row.getString("mn"));
            item.setAmount(row.getString("amt"));
            item.setOperatorTransactionId(row.getString("optranid"));
            item.setStatus(row.getString("status"));
            item.setRequestId(row.getString("reqid"));
            item.setTransactionId(row.getString("tranid"));
            item.setTimestamp(row.getString("timestamp"));
            items.add(item);
        }
        AppCache.transactionList = items;
        listener.onResult("TRANS", "Load");
    }
}
