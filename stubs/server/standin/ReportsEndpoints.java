package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in server's endpoints of the reports, downline users, wallet credit/debit and payment
 * requests. Downline users are the users whose "parent" is the caller. A credit (/addbalance)
 * moves an amount of one wallet ("Main" = balance, "DMR" = dmrbalance) from the caller to a
 * downline user, a debit (/reversebalance) back; both sides get a row in server.store
 * "statement" (the account fills). Payment requests are kept in server.store "paymentRequests".
 * Recharge rows are read from RechargeEndpoints' "recharges", DMR transfers from "dmrTransfers"
 * (RBL, SPaisa: in the /transactionsdmr shape) and "dmr.transfers" (Eko, iPay).
 */
class ReportsEndpoints {

    static final String[] MODES = {"Cash", "NEFT/IMPS", "UPI", "Cheque"};
    static final String[] PACKAGES = {"Basic", "Standard", "Premium"};

    static void register(final StandInServer server) {
        server.on("/mobile/v5/transactionsdmr", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return "[]";
            String mn = value(params, "mn"), status = value(params, "status");
            // RBL/SPaisa rows are kept in this shape; Eko/iPay rows ("dmr.transfers") are turned into it
            List<JSONObject> transfers = new ArrayList<>(rows(server, "dmrTransfers"));
            for (JSONObject t : rows(server, "dmr.transfers"))
                transfers.add(new JSONObject().put("uid", t.getString("uid")).put("mn", t.getString("customer"))
                        .put("summary", t.optString("mode") + " to " + t.getString("acno") + " " + t.getString("bank") + " Rs " + t.getString("amount"))
                        .put("deduction", "-" + t.getString("amount")).put("balance", t.optString("balance")).put("status", t.getString("status"))
                        .put("timestamp", t.getString("timestamp")).put("isrefundrequest", "false").put("isrefundprocessed", "false")
                        .put("tranid", t.getString("tranid")));
            transfers.sort((x, y) -> x.optString("timestamp").compareTo(y.optString("timestamp")));
            JSONArray found = new JSONArray();
            for (JSONObject row : newestFirst(transfers))
                if (row.getString("uid").equals(user.getString("uid")) && inRange(row, params)
                        && (mn.isEmpty() || row.optString("mn").equals(mn)) && (status.isEmpty() || row.getString("status").equals(status)))
                    found.put(row);
            return page(found, params);
        });

        Endpoint statement = (params, wallet) -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return "[]";
            JSONArray found = new JSONArray();
            for (JSONObject row : newestFirst(rows(server, "statement")))
                if (row.getString("uid").equals(user.getString("uid")) && row.getString("wallet").equals(wallet) && inRange(row, params))
                    found.put(new JSONObject().put("id", row.getString("id")).put("credit", row.getString("credit"))
                            .put("debit", row.getString("debit")).put("balance", row.getString("balance"))
                            .put("summary", row.getString("summary")).put("timestamp", row.getString("timestamp")));
            return page(found, params);
        };
        server.on("/mobile/v5/mystatementnewdmr", params -> statement.handle(params, "DMR"));
        server.on("/mobile/v5/mystatementnew", params -> statement.handle(params, "Main"));
        server.on("/mobile/v5/mystatement", params -> statement.handle(params, "Main"));

        // the caller's and its downline's recharges to a number (or of a transaction id)
        server.on("/mobile/v5/tranSearch", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return "[]";
            JSONArray found = new JSONArray();
            for (JSONObject row : newestFirst(RechargeEndpoints.recharges(server))) {
                JSONObject owner = server.users.get(row.getString("uid"));
                if ((owner == user || user.getString("uid").equals(owner.getString("parent")))
                        && (row.getString("mn").equals(value(params, "mn")) || row.getString("tranid").equals(value(params, "mn"))))
                    found.put(recharge(server, row));
            }
            return found.toString();
        });

        server.on("/mobile/v5/getdownlineusers", params -> {
            JSONArray found = new JSONArray();
            for (JSONObject downline : downline(server, server.userOf(params.get("apiToken"))))
                found.put(new JSONObject().put("username", downline.getString("uid")).put("name", name(downline)));
            return found.toString();
        });

        server.on("/mobile/v5/getdownlinetransactions", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            JSONObject downline = server.users.get(value(params, "username"));
            if (user == null || downline == null || !downline.getString("parent").equals(user.getString("uid"))) return "[]";
            JSONArray found = new JSONArray();
            for (JSONObject row : newestFirst(RechargeEndpoints.recharges(server)))
                if (row.getString("uid").equals(downline.getString("uid")) && inRange(row, params))
                    found.put(recharge(server, row).put("username", downline.getString("uid")).put("uname", name(downline)));
            return page(found, params);
        });

        server.on("/mobile/v5/users", params -> users(server, params, "role"));
        server.on("/mobile/v5/searchuser", params -> users(server, params, "input"));

        server.on("/mobile/v5/forgot", params -> {
            JSONObject user = server.users.get(value(params, "uid"));
            if (user == null) return StandInServer.status("FAILED", "User not found");
            System.out.println("[stand-in server] password of " + user.getString("uid") + ": " + user.getString("password"));
            return StandInServer.status("SUCCESS", "Password sent to the registered mobile of " + user.getString("uid"));
        });

        server.on("/mobile/v5/addbalance", params -> move(server, params, true));
        server.on("/mobile/v5/reversebalance", params -> move(server, params, false));

        server.on("/mobile/v5/paymentmodes", params -> options(server, params, MODES));
        server.on("/mobile/v5/packages", params -> options(server, params, PACKAGES));

        server.on("/mobile/v5/createuser", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return StandInServer.status("FAILED", "Session expired");
            String role = value(params, "role"), mobile = value(params, "mobile");
            String flag = role.equals("Vendor") ? "allowcreatevendor" : role.equals("Dealer") ? "allowcreatedealer"
                    : role.equals("MDealer") ? "allowcreatemdealer" : "allowcreatesdealer";
            if (!user.getString(flag).equals("true")) return StandInServer.status("FAILED", "You may not create a " + role);
            if (!mobile.matches("[0-9]{10}") || server.users.containsKey(mobile))
                return StandInServer.status("FAILED", "Mobile number " + mobile + " is taken or not valid");
            JSONObject created = new JSONObject(user.toString());
            for (String key : new String[]{"allowaddbalance", "allowreversebalance", "allowupdatepaymentrequests", "enablemembers",
                    "allowcreatevendor", "allowcreatedealer", "allowcreatemdealer", "allowcreatesdealer", "otpstatus"})
                created.put(key, "false");
            String password = String.valueOf(100000 + new Random().nextInt(900000));
            created.put("uid", mobile).put("password", password).put("role", role).put("firstname", value(params, "name"))
                    .put("lastname", "").put("email", value(params, "email")).put("balance", "0.00").put("dmrbalance", "0.00")
                    .put("package", value(params, "packageid")).put("parent", user.getString("uid"));
            server.users.put(mobile, created);
            System.out.println("[stand-in server] password of " + mobile + ": " + password);
            return StandInServer.status("SUCCESS", "User " + mobile + " created, the password is sent to the mobile");
        });

        server.on("/mobile/v5/paymentrequest", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return StandInServer.status("FAILED", "Session expired");
            if (amount(params) <= 0) return StandInServer.status("FAILED", "Invalid amount");
            if (server.users.get(user.getString("parent")) == null) return StandInServer.status("FAILED", "No upline to pay you");
            String bank = "";
            for (int i = 0; i < server.banks.length(); i++)
                if (server.banks.getJSONObject(i).getString("ifsc").equals(value(params, "bankid")))
                    bank = server.banks.getJSONObject(i).getString("name");
            List<JSONObject> requests = rows(server, "paymentRequests");
            requests.add(new JSONObject().put("prid", String.valueOf(EkoIpayEndpoints.next(server, "paymentRequestId", 5001 + requests.size()))).put("uid", user.getString("uid"))
                    .put("amt", money(amount(params))).put("paymentmodeid", value(params, "paymentmodeid"))
                    .put("paymentmode", option(MODES, value(params, "paymentmodeid"))).put("paymentinfo", value(params, "paymentinfo"))
                    .put("bank", bank).put("accountnumber", "").put("type", value(params, "type")).put("status", "PENDING")
                    .put("timestamp", now()));
            return StandInServer.status("SUCCESS", "Payment request of Rs " + money(amount(params)) + " sent");
        });

        server.on("/mobile/v5/mypaymentrequests", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            JSONArray found = new JSONArray();
            for (JSONObject row : newestFirst(rows(server, "paymentRequests")))
                if (user != null && row.getString("uid").equals(user.getString("uid")))
                    found.put(row);
            return found.toString();
        });

        server.on("/mobile/v5/paymentrequests", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            JSONArray found = new JSONArray();
            for (JSONObject row : newestFirst(rows(server, "paymentRequests"))) {
                JSONObject requester = server.users.get(row.getString("uid"));
                if (user != null && requester.getString("parent").equals(user.getString("uid")) && row.getString("status").equals("PENDING"))
                    found.put(new JSONObject(row.toString()).put("username", requester.getString("uid")).put("name", name(requester)));
            }
            return found.toString();
        });

        server.on("/mobile/v5/updatepaymentrequeststatus", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            JSONObject row = request(server, value(params, "prid"));
            if (user == null || row == null || !server.users.get(row.getString("uid")).getString("parent").equals(user.getString("uid"))
                    || !row.getString("status").equals("PENDING"))
                return StandInServer.status("FAILED", "Payment request not found");
            row.put("status", value(params, "status").equals("1") ? "ACCEPTED" : "REJECTED");
            return StandInServer.status("SUCCESS", "Payment request " + row.getString("status").toLowerCase(Locale.US));
        });

        server.on("/mobile/v5/paymentrequestdelete", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            JSONObject row = request(server, value(params, "prid"));
            if (user == null || row == null || !row.getString("uid").equals(user.getString("uid")) || !row.getString("status").equals("PENDING"))
                return StandInServer.status("FAILED", "Payment request not found");
            rows(server, "paymentRequests").remove(row);
            return StandInServer.status("SUCCESS", "Payment request deleted");
        });
    }

    interface Endpoint {
        String handle(Map<String, String> params, String wallet) throws Exception;
    }

    /** A credit moves the amount from the caller's wallet to the downline user's, a debit back. */
    static String move(StandInServer server, Map<String, String> params, boolean credit) throws Exception {
        JSONObject user = server.userOf(params.get("apiToken"));
        if (user == null) return StandInServer.status("FAILED", "Session expired");
        JSONObject downline = server.users.get(value(params, "uid"));
        if (downline == null || !downline.getString("parent").equals(user.getString("uid")))
            return StandInServer.status("FAILED", "User " + value(params, "uid") + " is not in your downline");
        if (!user.getString(credit ? "allowaddbalance" : "allowreversebalance").equals("true"))
            return StandInServer.status("FAILED", "You may not " + (credit ? "credit" : "debit") + " wallets");
        double amount = amount(params);
        if (amount <= 0) return StandInServer.status("FAILED", "Invalid amount");
        String wallet = value(params, "type").equals("DMR") ? "DMR" : "Main";
        String key = wallet.equals("DMR") ? "dmrbalance" : "balance";
        JSONObject from = credit ? user : downline, to = credit ? downline : user;
        if (Double.parseDouble(from.getString(key)) < amount) return StandInServer.status("FAILED", "Insufficient balance");
        from.put(key, money(Double.parseDouble(from.getString(key)) - amount));
        to.put(key, money(Double.parseDouble(to.getString(key)) + amount));
        String info = option(MODES, value(params, "paymentmodeid")) + " " + value(params, "paymentinfo");
        fill(server, from, wallet, "0.00", money(amount), key, "Transfer to " + to.getString("uid") + " " + info);
        fill(server, to, wallet, money(amount), "0.00", key, "Transfer from " + from.getString("uid") + " " + info);
        return StandInServer.status("SUCCESS", "Rs " + money(amount) + " " + (credit ? "credited to " : "debited from ")
                + downline.getString("uid") + " (" + wallet + " wallet)");
    }

    static void fill(StandInServer server, JSONObject user, String wallet, String credit, String debit, String key, String summary) throws Exception {
        List<JSONObject> rows = rows(server, "statement");
        rows.add(new JSONObject().put("id", String.valueOf(7001 + rows.size())).put("uid", user.getString("uid")).put("wallet", wallet)
                .put("credit", credit).put("debit", debit).put("balance", user.getString(key)).put("summary", summary.trim())
                .put("timestamp", now()));
    }

    /** Downline users of a role ("role") or whose id or name holds the text ("input"). */
    static String users(StandInServer server, Map<String, String> params, String by) throws Exception {
        JSONArray found = new JSONArray();
        String wanted = value(params, by).toLowerCase(Locale.US);
        for (JSONObject user : downline(server, server.userOf(params.get("apiToken"))))
            if (by.equals("role") ? user.getString("role").toLowerCase(Locale.US).equals(wanted)
                    : (user.getString("uid") + " " + name(user)).toLowerCase(Locale.US).contains(wanted))
                found.put(new JSONObject().put("username", user.getString("uid")).put("name", name(user))
                        .put("balance", user.getString("balance")).put("dmrbalance", user.getString("dmrbalance")));
        return found.toString();
    }

    static List<JSONObject> downline(StandInServer server, JSONObject user) {
        List<JSONObject> found = new ArrayList<>();
        if (user != null)
            for (JSONObject other : server.users.values())
                if (other.optString("parent").equals(user.optString("uid"))) found.add(other);
        return found;
    }

    /** A recharge row in the transaction-search shape. */
    static JSONObject recharge(StandInServer server, JSONObject row) throws Exception {
        String summary = row.getString("summary");
        int end = summary.lastIndexOf(" " + row.getString("mn") + " Rs ");
        String provider = end > 0 ? summary.substring(0, end) : summary, type = "";
        for (int i = 0; i < server.operators.length(); i++)
            if (server.operators.getJSONObject(i).getString("name").equals(provider))
                type = server.operators.getJSONObject(i).getString("servicetype");
        String amount = row.getString("deduction").replace("-", "");
        return new JSONObject().put("providername", provider).put("providertype", type).put("mn", row.getString("mn"))
                .put("amt", amount).put("amountcharged", amount).put("optranid", "OP" + row.getString("tranid"))
                .put("status", row.getString("status")).put("reqid", "RQ" + row.getString("tranid"))
                .put("tranid", row.getString("tranid")).put("timestamp", row.getString("timestamp"));
    }

    static String options(StandInServer server, Map<String, String> params, String[] names) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < names.length; i++) rows.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", names[i]));
        return server.userOf(params.get("apiToken")) == null ? "[]" : rows.toString();
    }

    static String option(String[] names, String id) {
        try {
            return names[Integer.parseInt(id) - 1];
        } catch (Exception e) {
            return "";
        }
    }

    static JSONObject request(StandInServer server, String prid) throws Exception {
        for (JSONObject row : rows(server, "paymentRequests")) if (row.getString("prid").equals(prid)) return row;
        return null;
    }

    /** Whether the row's day lies in dt1..dt2 (dd-MM-yyyy); a bad date matches nothing. */
    static boolean inRange(JSONObject row, Map<String, String> params) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        try {
            String date = row.getString("timestamp").substring(0, 10);
            return date.compareTo(RechargeEndpoints.key(day.parse(value(params, "dt1")))) >= 0
                    && date.compareTo(RechargeEndpoints.key(day.parse(value(params, "dt2")))) <= 0;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    static String page(JSONArray found, Map<String, String> params) {
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int count = Integer.parseInt(params.getOrDefault("rows", "50"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < found.length() && i < offset + count; i++) page.put(found.opt(i));
        return page.toString();
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> copy = new ArrayList<>(rows);
        java.util.Collections.reverse(copy);
        return copy;
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> rows(StandInServer server, String name) {
        Object rows = server.store.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            server.store.put(name, rows);
        }
        return (List<JSONObject>) rows;
    }

    static String name(JSONObject user) {
        return (user.optString("firstname") + " " + user.optString("lastname")).trim();
    }

    static String value(Map<String, String> params, String key) {
        return params.get(key) == null ? "" : params.get(key);
    }

    static double amount(Map<String, String> params) {
        try {
            return Double.parseDouble(value(params, "amt"));
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}
