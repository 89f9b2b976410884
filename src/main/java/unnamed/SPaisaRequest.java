/*
 * Reads the JSON object reply shared by the SPaisa sender requests. Each optional part that is
 * present is stored before anything is reported: the name and limit go to the session, and the OTC
 * reference, beneficiaries and transfers go to static fields. The status pair is reported last, so
 * a listener always finds the stored data already updated.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for the SPaisa sender screen's requests (validateCustomer, registerCustomer,
 * getBeneficiaries, addBeneficiary, deleteBeneficiary, getTransactionHistory). The reply
 * {statuscode, status} is reported as (statuscode, status); what else it carries is kept first:
 * the sender's name and limit, the beneficiaries (AppCache.beneficiaries), the transfers
 * (AppData.spaisaTransactions) and a new beneficiary's OTC reference (AppData.otcRefCode).
 */
public class SPaisaRequest extends DmrRequest {
    /**
     * Created on the first getInstance call; later Context arguments are ignored.
     */
    private static SPaisaRequest instance;

    private SPaisaRequest(Context context) {
        super(context);
    }

    public static SPaisaRequest getInstance(Context context) {
        if (instance == null)
            instance = new SPaisaRequest(context);
        return instance;
    }

    @Override
    void parse(String response) throws Exception {
        // The reply must be a JSON object; a key present without its partner, such as name without
        // limit, throws before any later part is stored.
        JSONObject reply = new JSONObject(response);
        if (reply.has("name"))
            session.saveNameAndLimit(reply.getString("name"), reply.getString("limit"));
        if (reply.has("otcrefcode"))
            AppData.otcRefCode = reply.getString("otcrefcode");
        // A reply without the beneficiaries key leaves the previous AppCache list untouched, while
        // an empty array replaces it with an empty list.
        if (reply.has("beneficiaries")) {
            JSONArray array = reply.getJSONArray("beneficiaries");
            List<AccountItem> beneficiaries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Each entry needs all four keys; if one is missing, the loop throws and the
                // cached list is not replaced.
                beneficiaries.add(new AccountItem(item.getString("name"), item.getString("benecode"),
                        item.getString("acno"), item.getString("ifsc")));
            }
            AppCache.beneficiaries = beneficiaries;
        }
        // Same rule as the beneficiaries: absent key keeps the old AppData list, empty array
        // clears it.
        if (reply.has("transactions")) {
            JSONArray array = reply.getJSONArray("transactions");
            List<TransferRecord> records = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                TransferRecord record = new TransferRecord();
                // transRefId becomes tranid; the IFSC, bank name, UTR, ackNo and transfer type of
                // these records stay null.
                record.setTranid(item.getString("transRefId"));
                record.setBeneficiaryCode(item.getString("benecode"));
                record.setBankAccountNumber(item.getString("acno"));
                record.setAmount(item.getString("amount"));
                record.setStatus(item.getString("status"));
                record.setTimestamp(item.getString("timestamp"));
                records.add(record);
            }
            AppData.spaisaTransactions = records;
        }
        // A missing statuscode or status throws here, after the stored parts have already been
        // updated.
        listener.onResult(reply.getString("statuscode"), reply.getString("status"));
    }
}
