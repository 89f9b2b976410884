package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for a form's choices (/paymentmodes, /packages: arrays of {id, name}; /banks: of
 * {Bank, IFSC}): they go to AppCache.options and "LIST" is reported.
 */
public class OptionsRequest extends BaseRequest {
    private static OptionsRequest instance;

    private OptionsRequest(Context context) {
        super(context);
    }

    /**
     * Only the first call's Context reaches the constructor; later contexts are ignored.
     */
    public static OptionsRequest getInstance(Context context) {
        if (instance == null) instance = new OptionsRequest(context);
        return instance;
    }

    @Override
    void parse(String response) throws Exception {
        // An empty reply reports ELSE and leaves AppCache.options as it was.
        if (isEmpty(response)) {
            listener.onResult("ELSE", "No Record Found!");
            return;
        }
        JSONArray array = new JSONArray(response);
        List<Option> items = new ArrayList<Option>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            // the /banks reply (also the Bank Details page) names them IFSC and Bank
            items.add(row.has("id") ? new Option(row.getString("id"), row.getString("name"))
                    : new Option(row.getString("IFSC"), row.getString("Bank")));
        }
        // Each reply swaps in a new list, so an adapter built on the previous one keeps showing
        // that one.
        AppCache.options = items;
        listener.onResult("LIST", "Load");
    }
}
