package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that loads the banks (a bare array of {name, code, ifsc}) into AppCache.banks, for
 * the RBL beneficiary form's bank picker. A loaded list calls no listener.
 */
public class DmrBanksRequest extends DmrRequest {
    private static DmrBanksRequest instance;

    private DmrBanksRequest(Context context) {
        super(context);
    }

    public static DmrBanksRequest getInstance(Context context) {
        if (instance == null)
            instance = new DmrBanksRequest(context);
        return instance;
    }

    @Override
    void parse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<AccountItem> banks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject bank = array.getJSONObject(i);
            // The third AccountItem value is an empty string because a bank entry has no such
            // field. A missing name, code or ifsc throws.
            banks.add(new AccountItem(bank.getString("name"), bank.getString("code"), "", bank.getString("ifsc")));
        }
        // Reached only when every entry parsed, so a bad reply leaves the previous AppCache.banks
        // unchanged.
        AppCache.banks = banks;
    }
}
