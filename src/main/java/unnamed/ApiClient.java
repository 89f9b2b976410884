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
        if (isEmpty(response)) {
            listener.onResult("ELSE", "No Record Found!");
            return;
        }
        JSONArray array = new JSONArray(response);
        List<TransactionItem> items = new ArrayList<TransactionItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            TransactionItem item = new TransactionItem();
            item.setProviderName(obj.getString("providername"));
            item.setMobileNumber(obj.getString("mn"));
            item.setAmount(obj.getString("amt"));
            item.setOperatorTransactionId(obj.getString("optranid"));
            item.setStatus(obj.getString("status"));
            item.setRequestId(obj.getString("reqid"));
            item.setTransactionId(obj.getString("tranid"));
            item.setTimestamp(obj.getString("timestamp"));
            items.add(item);
        }
        AppCache.transactionList = items;
        listener.onResult("TRANS", "Load");
    }
}
