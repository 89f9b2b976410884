/*
 * Replaces StatusApi's reply handling: it parses a JSON array of operators into OperatorItems,
 * each built from five required keys. The whole list is built before it is stored. A malformed row
 * therefore leaves the previous AppCache.operatorList in place and reports "ERROR".
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The operators (operatorsUrl): [{name, code, icon, servicetype, enabled, ...}] fills
 * AppCache.operatorList, which the recharge pages read, and is reported as "OP".
 */
public class DashboardApi extends StatusApi {

    private static DashboardApi instance;

    private DashboardApi(Context context) {
        super(context, "OP");
    }

    public static DashboardApi getInstance(Context context) {
        if (instance == null) instance = new DashboardApi(context);
        return instance;
    }

    @Override
    public void onResponse(String response) {
        try {
            // A JSON object or an empty body fails at this step. "[]" produces an empty list and
            // still reports "OP".
            JSONArray jsonresponse = new JSONArray(response);
            List<OperatorItem> operators = new ArrayList<>();
            for (int i = 0; i < jsonresponse.length(); i++) {
                JSONObject operator = jsonresponse.getJSONObject(i);
                operators.add(new OperatorItem(operator.getString("name"), operator.getString("code"), operator.getString("icon"),
                        operator.getString("servicetype"), operator.getString("enabled")));
            }
            AppCache.operatorList = operators;
            resultListener.onResult("OP", "Load");
        } catch (Exception e) {
            resultListener.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequestInfo + " " + response));
        }
    }
}
