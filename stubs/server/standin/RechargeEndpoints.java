package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's endpoints of the recharge area: /recharge, /getoperator, /transactions
 * and /complaint (of a recharge or a DMR transfer). Recharges are kept, newest last, in
 * server.store "recharges" (a List of JSONObject rows in the /transactions reply shape plus
 * "uid", "mn" and "op").
 */
class RechargeEndpoints {

    /** Recharges of this amount or more wait for the operator: PENDING. */
    static final double PENDING_FROM = 5000;
    /** The Eko screen's account check (op 166) costs what its confirm text says (ApiConstants.msgDeductThree). */
    static final double EKO_CHECK_FEE = 3;

    static void register(final StandInServer server) {
        server.on("/recharge", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return reply("1002", "FAILED", "LOGIN FAILED", "0", "");
            // op 166 is the bank account verification of the Eko screen: its fee, from the DMR wallet
            // that the screen's balance line shows
            boolean verify = "166".equals(params.get("op"));
            String wallet = verify ? EkoIpayEndpoints.wallet(user) : "balance";
            String balance = user.getString(wallet);
            double amount;
            try {
                amount = verify ? EKO_CHECK_FEE : Double.parseDouble(params.get("amt"));
            } catch (Exception e) {
                amount = 0;
            }
            if (amount <= 0) return reply("1006", "FAILED", "INVALID AMOUNT", balance, "");
            String mn = params.get("mn") == null ? "" : params.get("mn");
            JSONObject operator = operator(server, params.get("op"));
            if (!verify && mn.length() < 10) return reply("1005", "FAILED", "INVALID MOBILE NUMBER", balance, "");
            if (!verify && operator == null) return reply("1013", "FAILED", "OPERATOR DOWN", balance, "");
            if (Double.parseDouble(balance) < amount)
                return reply("1015", "FAILED", "INSUFFICIENT BALANCE", balance, "");
            String newBalance = String.format(Locale.US, "%.2f", Double.parseDouble(balance) - amount);
            user.put(wallet, newBalance);
            String status = amount >= PENDING_FROM ? "PENDING" : "SUCCESS";
            List<JSONObject> rows = recharges(server);
            String tranid = "RC" + (100001 + rows.size());
            String name = verify ? "Account verification" : operator.getString("name");
            rows.add(new JSONObject().put("uid", user.getString("uid")).put("mn", mn).put("op", params.get("op"))
                    .put("summary", name + " " + (verify ? params.get("field2") : mn) + " Rs " + (verify ? ReportsEndpoints.money(amount) : params.get("amt")))
                    .put("deduction", String.format(Locale.US, "-%.2f", amount)).put("balance", newBalance)
                    .put("status", status)
                    .put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()))
                    .put("isrefundrequest", "false").put("isrefundprocessed", "false").put("tranid", tranid));
            String message = verify ? verification(server, params.get("field1"), params.get("field2"))
                    : name + " recharge of Rs " + params.get("amt") + " to " + mn
                    + (status.equals("SUCCESS") ? " done" : " is pending") + ". Txn ID " + tranid;
            return reply(status.equals("SUCCESS") ? "1000" : "1010", status, message, newBalance, tranid);
        });

        // the number series (its first 4 digits) gives the prepaid operator: 6/7 Jio, 8 Vodafone Idea, 9 Airtel
        server.on("/getoperator", params -> {
            String mn = params.get("mn") == null ? "" : params.get("mn");
            if (server.userOf(params.get("apiToken")) == null) return StandInServer.status("ERROR", "LOGIN FAILED");
            if (mn.length() < 4) return StandInServer.status("ERROR", "Number too short");
            char first = mn.charAt(0);
            String code = first == '9' ? "AT" : first == '8' ? "VI" : first == '7' || first == '6' ? "JO" : null;
            return code == null ? StandInServer.status("ERROR", "Operator not found") : StandInServer.status("OPCODE", code);
        });

        server.on("/transactions", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return "[]";
            SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String from, to;
            try {
                from = key(day.parse(params.get("dt1")));
                to = key(day.parse(params.get("dt2")));
            } catch (Exception e) {
                return "[]";
            }
            String mn = params.get("mn") == null ? "" : params.get("mn");
            String status = params.get("status") == null ? "" : params.get("status");
            List<JSONObject> rows = recharges(server);
            JSONArray found = new JSONArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject row = rows.get(i);
                String date = row.getString("timestamp").substring(0, 10);
                if (row.getString("uid").equals(user.getString("uid")) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0
                        && (mn.isEmpty() || row.getString("mn").equals(mn))
                        && (status.isEmpty() || row.getString("status").equals(status))) {
                    found.put(row);
                }
            }
            int offset = Integer.parseInt(params.get("offset") == null ? "0" : params.get("offset"));
            int count = Integer.parseInt(params.get("rows") == null ? "50" : params.get("rows"));
            JSONArray page = new JSONArray();
            for (int i = offset; i < found.length() && i < offset + count; i++) page.put(found.get(i));
            return page.toString();
        });

        server.on("/complaint", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return StandInServer.status("ERROR", "LOGIN FAILED");
            // the DMR history's Complain sends its transfers (ReportsEndpoints' "dmrTransfers") here too
            List<JSONObject> rows = new ArrayList<>(recharges(server));
            rows.addAll(ReportsEndpoints.rows(server, "dmrTransfers"));
            for (JSONObject row : rows) {
                if (row.getString("tranid").equals(params.get("reqid")) && row.getString("uid").equals(user.getString("uid"))) {
                    if (row.getString("isrefundrequest").equals("true"))
                        return StandInServer.status("ERROR", "A complaint is already registered for " + row.getString("tranid"));
                    row.put("isrefundrequest", "true");
                    return StandInServer.status("COMP", "Complaint registered for " + row.getString("tranid"));
                }
            }
            return StandInServer.status("ERROR", "Transaction not found");
        });
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> recharges(StandInServer server) {
        Object rows = server.store.get("recharges");
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            server.store.put("recharges", rows);
        }
        return (List<JSONObject>) rows;
    }

    static JSONObject operator(StandInServer server, String code) throws Exception {
        for (int i = 0; i < server.operators.length(); i++) {
            JSONObject operator = server.operators.getJSONObject(i);
            if (operator.getString("code").equals(code) && operator.getString("enabled").equals("true")) return operator;
        }
        return null;
    }

    /** The account check's message: JSON text {data:{recipient_name, account, ifsc, bank}}. */
    static String verification(StandInServer server, String ifsc, String account) throws Exception {
        String bank = "";
        for (int i = 0; i < server.banks.length(); i++)
            if (server.banks.getJSONObject(i).getString("ifsc").equals(ifsc)) bank = server.banks.getJSONObject(i).getString("name");
        return new JSONObject().put("data", new JSONObject().put("recipient_name", "Account Holder " + account.substring(Math.max(0, account.length() - 4)))
                .put("account", account).put("ifsc", ifsc).put("bank", bank)).toString();
    }

    static String key(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    static String reply(String code, String status, String message, String balance, String tranid) throws Exception {
        return new JSONObject().put("statuscode", code).put("status", status).put("message", message)
                .put("balance", balance).put("tranid", tranid).toString();
    }
}
