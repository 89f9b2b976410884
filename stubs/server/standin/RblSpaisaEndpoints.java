package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The stand-in server's endpoints of the RBL and SPaisa money transfers.
 * RBL (ws/rbldmr/...): replies in the envelope {ResponseCode ("0" done), SessionID,
 * ResponseMessage, ...}; a Login hands out the SessionID that the other calls must carry.
 * Remitters, beneficiaries (PENDING until their registration OTP) and transfers are kept in
 * server.store "rbl.remitters", "rbl.beneficiaries" and "rbl.transfers"; the transfer itself is
 * the recharge-style post mobile/v5/Recharge with op 89, and the paid account check
 * mobile/v5/Rechargerbl (op 166, Rs 5).
 * SPaisa (ws/dmrSPaisa/...): replies {statuscode, status, ...} ("TXN" done, "RNF" unknown
 * sender); senders, beneficiaries (PENDING until their OTC) and transfers are kept in "sp.*".
 * reInitialize answers in the recharge shape. Both channels' seeds are the "dmr" part of
 * standin-data.json. Every transfer takes its amount from the user's DMR wallet (dmrbalance when
 * separatedmrbalance is "true", else balance), and shows in the DMR reports ("dmrTransfers") and
 * the account fills ("statement").
 */
class RblSpaisaEndpoints {

    static final String RBL = "/rbldmr/", SP = "/dmrSPaisa/";
    static final double RBL_CHECK_FEE = 5;

    static void register(final StandInServer server) {
        server.on(RBL + "Login", params -> {
            if (server.userOf(params.get("apiToken")) == null) return envelope("1", "", "Invalid token");
            String session = "S" + Long.toHexString(System.nanoTime());
            map(server, "rbl.sessions").put(session, params.get("apiToken"));
            return new JSONObject(envelope("0", session, "Login successful"))
                    .put("MinAmount", "10").put("MaxAmount", "25000").toString();
        });
        server.on(RBL + "KeepAlive", params -> rbl(server, params, null, () -> envelope("0", params.get("SessionID"), "Session active")));

        server.on(RBL + "QueryRegistration", params -> rbl(server, params, "Mobile", () -> {
            JSONObject remitter = remitter(server, params.get("Mobile"));
            JSONObject reply = new JSONObject(envelope("0", params.get("SessionID"), "Remitter found"));
            String[] keys = {"TransactionRefNo", "QueryRefNo", "ProductCode", "MiddleName", "Email", "Address1", "Address2",
                    "MotherMaidenName", "City", "State", "TransactionStatus"};
            for (String key : keys) reply.put(key, "");
            for (String key : new String[]{"FirstName", "LastName", "Gender", "Mobile", "DateOfBirth", "AvailLimit"})
                reply.put(key, remitter.getString(key));
            return reply.put("Name", remitter.getString("FirstName") + " " + remitter.getString("LastName"))
                    .put("PinCode", remitter.getString("Pincode")).toString();
        }));

        server.on(RBL + "SenderRegistration", params -> rbl(server, params, null, () -> {
            String mobile = value(params, "Mobile");
            if (mobile.length() != 10 || value(params, "FirstName").isEmpty() || value(params, "LastName").isEmpty())
                return envelope("1", params.get("SessionID"), "Invalid sender details");
            if (remitter(server, mobile) != null) return envelope("1", params.get("SessionID"), "Sender already registered");
            JSONObject remitter = new JSONObject().put("Mobile", mobile).put("AvailLimit", "25000.00");
            for (String key : new String[]{"FirstName", "LastName", "Gender", "DateOfBirth", "Pincode"})
                remitter.put(key, value(params, key));
            list(server, "rbl.remitters").add(remitter);
            return envelope("0", params.get("SessionID"), "Sender " + mobile + " registered");
        }));

        server.on(RBL + "QueryBeneficiaryList", params -> rbl(server, params, "RemitterCode", () -> {
            JSONArray found = new JSONArray();
            for (JSONObject bene : list(server, "rbl.beneficiaries"))
                if (bene.getString("RemitterCode").equals(params.get("RemitterCode")) && bene.getString("Status").equals("ACTIVE")) {
                    JSONObject row = new JSONObject(bene.toString());
                    row.remove("RemitterCode");
                    row.remove("Mobile");
                    found.put(row);
                }
            return new JSONObject(envelope("0", params.get("SessionID"), found.length() + " beneficiaries"))
                    .put("BeneficiaryDetails", new JSONObject().put("BeneficiaryDetail", found)).toString();
        }));

        server.on(RBL + "BeneficiaryRegistration", params -> rbl(server, params, "RemitterCode", () -> {
            List<JSONObject> benes = list(server, "rbl.beneficiaries");
            for (JSONObject bene : benes)
                if (bene.getString("RemitterCode").equals(params.get("RemitterCode"))
                        && bene.getString("BankAccountNumber").equals(params.get("BankAccountNumber")) && bene.getString("Status").equals("ACTIVE"))
                    return envelope("1", params.get("SessionID"), "Beneficiary already registered");
            // a code that was never given, also after a delete
            String code = "RB" + EkoIpayEndpoints.next(server, "rbl.beneficiaryCode", 1001 + benes.size());
            JSONObject bene = new JSONObject().put("RemitterCode", params.get("RemitterCode")).put("BeneficiaryCode", code)
                    .put("Name", value(params, "Name")).put("Mobile", value(params, "Mobile"))
                    .put("BankAccountNumber", value(params, "BankAccountNumber")).put("BankIfscode", value(params, "BankIfscode"))
                    .put("BankName", bank(server, params.get("BankIfscode"))).put("BankBranch", "Main").put("BankCity", "Mumbai")
                    .put("BeneficiaryType", "1").put("Status", "PENDING").put("OrgTransRefNum", "TR" + code).put("OrgAckNo", "AK" + code);
            benes.add(bene);
            server.newOtp("rbl:" + code);
            return new JSONObject(envelope("0", params.get("SessionID"), "OTP sent to the beneficiary's mobile"))
                    .put("TransactionRefNo", "TR" + code).put("AckNo", "AK" + code).put("BeneficiaryCode", code).toString();
        }));

        server.on(RBL + "ValidateBeneficiaryRegistration", params -> rbl(server, params, "RemitterCode", () -> {
            JSONObject bene = find(server, "rbl.beneficiaries", "BeneficiaryCode", params.get("BeneficiaryCode"));
            String otp = server.otps.get("rbl:" + params.get("BeneficiaryCode"));
            if (bene == null || otp == null || !otp.equals(params.get("OTP"))) return envelope("1", params.get("SessionID"), "Invalid OTP");
            server.otps.remove("rbl:" + params.get("BeneficiaryCode"));
            bene.put("Status", "ACTIVE");
            return envelope("0", params.get("SessionID"), "Beneficiary " + bene.getString("Name") + " validated");
        }));

        server.on(RBL + "ReSendBeneficiaryRegistrationOTP", params -> rbl(server, params, "RemitterCode", () -> {
            if (find(server, "rbl.beneficiaries", "BeneficiaryCode", params.get("BeneficiaryCode")) == null)
                return envelope("1", params.get("SessionID"), "Beneficiary not found");
            server.newOtp("rbl:" + params.get("BeneficiaryCode"));
            return envelope("0", params.get("SessionID"), "OTP sent again");
        }));

        server.on(RBL + "DeactivateBeneficiary", params -> rbl(server, params, "RemitterCode", () -> {
            JSONObject bene = find(server, "rbl.beneficiaries", "BeneficiaryCode", params.get("BeneficiaryCode"));
            if (bene == null || !bene.getString("RemitterCode").equals(params.get("RemitterCode")))
                return envelope("1", params.get("SessionID"), "Beneficiary not found");
            list(server, "rbl.beneficiaries").remove(bene);
            return envelope("0", params.get("SessionID"), "Beneficiary " + bene.getString("Name") + " deleted");
        }));

        server.on(RBL + "gethistory", params -> {
            JSONArray found = new JSONArray();
            if (server.userOf(params.get("apiToken")) != null && map(server, "rbl.sessions").containsKey(params.get("SessionID")))
                for (JSONObject row : newestFirst(list(server, "rbl.transfers")))
                    if (row.getString("RemitterCode").equals(params.get("RemitterCode"))) found.put(row);
            return found.toString();
        });

        // the RBL transfer (op 89): mn = remitter, field1 = beneficiary code _ ack no, field2 = IMPS/NEFT
        server.on("/mobile/v5/Recharge", params -> {
            if (!"89".equals(params.get("op"))) {
                StandInServer.Endpoint other = (StandInServer.Endpoint) server.store.get("/mobile/v5/Recharge");
                return other != null ? other.handle(params) : recharge("FAILED", "OPERATOR DOWN", "0", "", "");
            }
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return recharge("FAILED", "LOGIN FAILED", "0", "", "");
            JSONObject remitter = remitter(server, params.get("mn"));
            JSONObject bene = find(server, "rbl.beneficiaries", "BeneficiaryCode", value(params, "field1").split("_")[0]);
            double amount = amount(params.get("amt"));
            if (remitter == null || bene == null || !bene.getString("Status").equals("ACTIVE"))
                return recharge("FAILED", "Unknown remitter or beneficiary", wallet(user), "", "");
            if (amount <= 0) return recharge("FAILED", "INVALID AMOUNT", wallet(user), "", "");
            if (amount > Double.parseDouble(remitter.getString("AvailLimit")))
                return recharge("FAILED", "Monthly limit exceeded", wallet(user), "", "");
            String tranid = pay(server, user, amount, params.get("mn"), "RBL " + value(params, "field2") + " to " + bene.getString("Name"));
            if (tranid == null) return recharge("FAILED", "INSUFFICIENT BALANCE", wallet(user), "", "");
            remitter.put("AvailLimit", money(Double.parseDouble(remitter.getString("AvailLimit")) - amount));
            // The UTR here is only the wallet transaction id with a "U" in front, where a real
            // transfer carries a reference issued by the banking network.
            String utr = "U" + tranid;
            list(server, "rbl.transfers").add(new JSONObject().put("RemitterCode", params.get("mn"))
                    .put("BankAccountNumber", bene.getString("BankAccountNumber")).put("BankIfscode", bene.getString("BankIfscode"))
                    .put("BankName", bene.getString("BankName")).put("UTR", utr).put("status", "SUCCESS").put("amount", money(amount))
                    .put("timestamp", ReportsEndpoints.now()).put("tranid", tranid).put("AckNo", bene.getString("OrgAckNo"))
                    .put("transfertype", value(params, "field2")).put("BeneficiaryCode", bene.getString("BeneficiaryCode")));
            return recharge("SUCCESS", "Rs " + money(amount) + " sent to " + bene.getString("Name") + ". UTR " + utr, wallet(user), tranid, "");
        });

        // the paid account check (op 166): field1 = name_mobile, field2 = ifsc_account; it costs what the
        // RBL screen's confirm text says (ApiConstants.msgDeductFiveAlt), whatever amt it sends
        server.on("/mobile/v5/Rechargerbl", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return recharge("FAILED", "LOGIN FAILED", "0", "", "");
            String account = value(params, "field2").substring(value(params, "field2").indexOf('_') + 1);
            String tranid = pay(server, user, RBL_CHECK_FEE, params.get("mn"), "Account verification " + account);
            if (tranid == null) return recharge("FAILED", "INSUFFICIENT BALANCE", wallet(user), "", "");
            String name = "Account Holder " + account.substring(Math.max(0, account.length() - 4));
            return recharge("SUCCESS", "Account " + account + " belongs to " + name, wallet(user), tranid, name);
        });

        server.on(SP + "getbanks", params -> server.banks.toString());

        server.on(SP + "validateCustomer", params -> sp(server, params, () -> {
            JSONObject sender = find(server, "sp.customers", "number", params.get("number"));
            if (sender == null) return StandInServer.status("RNF", "Sender " + params.get("number") + " is not registered");
            return new JSONObject(StandInServer.status("TXN", "Sender found"))
                    .put("name", sender.getString("name")).put("limit", sender.getString("limit")).toString();
        }));

        server.on(SP + "registerCustomer", params -> sp(server, params, () -> {
            if (value(params, "number").length() != 10 || value(params, "name").isEmpty())
                return StandInServer.status("ERR", "Invalid sender details");
            if (find(server, "sp.customers", "number", params.get("number")) != null)
                return StandInServer.status("ERR", "Sender already registered");
            list(server, "sp.customers").add(new JSONObject().put("number", params.get("number")).put("name", params.get("name"))
                    .put("limit", "25000.00"));
            return StandInServer.status("TXN", "Sender registered");
        }));

        server.on(SP + "getBeneficiaries", params -> sp(server, params, () -> {
            JSONArray found = new JSONArray();
            for (JSONObject bene : list(server, "sp.beneficiaries"))
                if (bene.getString("number").equals(params.get("number")) && bene.getString("status").equals("ACTIVE")) found.put(bene);
            return new JSONObject(StandInServer.status("TXN", found.length() + " beneficiaries")).put("beneficiaries", found).toString();
        }));

        server.on(SP + "addBeneficiary", params -> sp(server, params, () -> {
            List<JSONObject> benes = list(server, "sp.beneficiaries");
            String code = "SB" + EkoIpayEndpoints.next(server, "sp.beneficiaryCode", 2001 + benes.size());
            benes.add(new JSONObject().put("number", params.get("number")).put("benecode", code).put("name", value(params, "name"))
                    .put("acno", value(params, "acno")).put("ifsc", value(params, "beneifsc")).put("status", "PENDING").put("otcrefcode", "OTC" + code));
            server.newOtp("sp:OTC" + code);
            return new JSONObject(StandInServer.status("TXN", "OTC sent")).put("otcrefcode", "OTC" + code).toString();
        }));

        server.on(SP + "addBeneficiaryOTC", params -> sp(server, params, () -> {
            JSONObject bene = find(server, "sp.beneficiaries", "otcrefcode", params.get("otcrefcode"));
            String otc = server.otps.get("sp:" + params.get("otcrefcode"));
            if (bene == null || otc == null || !otc.equals(params.get("otc"))) return StandInServer.status("FAILED", "Invalid OTC");
            server.otps.remove("sp:" + params.get("otcrefcode"));
            bene.put("status", "ACTIVE");
            return StandInServer.status("OTC", "Beneficiary " + bene.getString("name") + " added");
        }));

        server.on(SP + "addBeneficiaryOTCResend", params -> sp(server, params, () -> {
            if (find(server, "sp.beneficiaries", "otcrefcode", params.get("otcrefcode")) == null)
                return StandInServer.status("FAILED", "Beneficiary not found");
            server.newOtp("sp:" + params.get("otcrefcode"));
            return StandInServer.status("RESEND", "OTC sent again");
        }));

        server.on(SP + "deleteBeneficiary", params -> sp(server, params, () -> {
            JSONObject bene = find(server, "sp.beneficiaries", "benecode", params.get("benecode"));
            if (bene == null) return StandInServer.status("ERR", "Beneficiary not found");
            list(server, "sp.beneficiaries").remove(bene);
            return StandInServer.status("TXN", "Beneficiary " + bene.getString("name") + " deleted");
        }));

        // a transfer the wallet can't pay is kept as FAILED, for a re-transfer (reInitialize)
        server.on(SP + "remit", params -> sp(server, params, () -> {
            JSONObject bene = find(server, "sp.beneficiaries", "benecode", params.get("benecode"));
            double amount = amount(params.get("amount"));
            if (bene == null || !bene.getString("status").equals("ACTIVE") || amount <= 0)
                return StandInServer.status("ERR", "Invalid beneficiary or amount");
            List<JSONObject> transfers = list(server, "sp.transfers");
            String id = "SP" + (5001 + transfers.size());
            String tranid = pay(server, server.userOf(params.get("apiToken")), amount, params.get("number"), "SPaisa " + value(params, "impstype") + " to " + bene.getString("name"));
            transfers.add(new JSONObject().put("number", params.get("number")).put("transRefId", id).put("benecode", bene.getString("benecode"))
                    .put("acno", bene.getString("acno")).put("amount", money(amount)).put("status", tranid == null ? "FAILED" : "SUCCESS")
                    .put("timestamp", ReportsEndpoints.now()));
            if (tranid != null) spend(server, params.get("number"), amount);
            return tranid == null ? StandInServer.status("FAILED", "Insufficient balance: transfer " + id + " failed")
                    : StandInServer.status("TRANS", "Transaction ID " + id);
        }));

        server.on(SP + "getTransactionHistory", params -> sp(server, params, () -> {
            JSONArray found = new JSONArray();
            for (JSONObject row : newestFirst(list(server, "sp.transfers")))
                if (row.getString("number").equals(params.get("number"))) found.put(row);
            return new JSONObject(StandInServer.status("TXN", found.length() + " transfers")).put("transactions", found).toString();
        }));

        server.on(SP + "reInitialize", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            JSONObject transfer = find(server, "sp.transfers", "transRefId", params.get("transRefId"));
            JSONObject bene = find(server, "sp.beneficiaries", "benecode", params.get("benecode"));
            double amount = amount(params.get("amount"));
            if (user == null) return recharge("FAILED", "Session expired", "0", "", "");
            if (transfer == null || !transfer.getString("status").equals("FAILED") || bene == null || amount <= 0)
                return recharge("FAILED", "Nothing to re-transfer", wallet(user), "", "");
            String tranid = pay(server, user, amount, params.get("number"), "SPaisa re-transfer to " + bene.getString("name"));
            if (tranid == null) return recharge("FAILED", "Insufficient balance", wallet(user), "", "");
            spend(server, transfer.getString("number"), amount);
            transfer.put("status", "SUCCESS").put("benecode", bene.getString("benecode")).put("acno", bene.getString("acno"))
                    .put("amount", money(amount));
            return recharge("SUCCESS", transfer.getString("transRefId"), wallet(user), tranid, "");
        });
    }

    interface Reply {
        String get() throws Exception;
    }

    /** An RBL call: a known token and SessionID, and (if remitterKey) a registered remitter. */
    static String rbl(StandInServer server, Map<String, String> params, String remitterKey, Reply reply) throws Exception {
        if (server.userOf(params.get("apiToken")) == null || !map(server, "rbl.sessions").containsKey(params.get("SessionID")))
            return envelope("1", "", "Session expired, please log in to RBL again");
        if (remitterKey != null && remitter(server, params.get(remitterKey)) == null)
            return envelope("1", params.get("SessionID"), "Remitter " + value(params, remitterKey) + " is not registered");
        return reply.get();
    }

    /** A SPaisa call: a known token. */
    static String sp(StandInServer server, Map<String, String> params, Reply reply) throws Exception {
        return server.userOf(params.get("apiToken")) == null ? StandInServer.status("ERR", "Session expired") : reply.get();
    }

    static String envelope(String code, String session, String message) throws Exception {
        return new JSONObject().put("ResponseCode", code).put("SessionID", session == null ? "" : session)
                .put("ResponseMessage", message).toString();
    }

    static String recharge(String status, String message, String balance, String tranid, String name) throws Exception {
        return new JSONObject().put("statuscode", status.equals("SUCCESS") ? "1000" : "1015").put("status", status)
                .put("message", message).put("balance", balance).put("tranid", tranid).put("name", name).toString();
    }

    /** Takes amount from the user's DMR wallet and books it; the transaction id, or null when the wallet is short. */
    static String pay(StandInServer server, JSONObject user, double amount, String mn, String summary) throws Exception {
        String key = user.optString("separatedmrbalance").equals("true") ? "dmrbalance" : "balance";
        double balance = Double.parseDouble(user.getString(key));
        if (balance < amount) return null;
        user.put(key, money(balance - amount));
        List<JSONObject> rows = ReportsEndpoints.rows(server, "dmrTransfers");
        String tranid = "DM" + (100001 + rows.size());
        rows.add(new JSONObject().put("uid", user.getString("uid")).put("mn", mn).put("summary", summary + " Rs " + money(amount))
                .put("deduction", "-" + money(amount)).put("balance", user.getString(key)).put("status", "SUCCESS")
                .put("timestamp", ReportsEndpoints.now()).put("isrefundrequest", "false").put("isrefundprocessed", "false").put("tranid", tranid));
        ReportsEndpoints.fill(server, user, key.equals("balance") ? "Main" : "DMR", "0.00", money(amount), key, summary + " " + tranid);
        return tranid;
    }

    /** Lowers the SPaisa sender's monthly limit by a transfer, as the RBL one is. */
    static void spend(StandInServer server, String number, double amount) throws Exception {
        JSONObject sender = find(server, "sp.customers", "number", number);
        if (sender != null) sender.put("limit", money(Double.parseDouble(sender.getString("limit")) - amount));
    }

    static String wallet(JSONObject user) throws Exception {
        return user.getString(user.optString("separatedmrbalance").equals("true") ? "dmrbalance" : "balance");
    }

    static JSONObject remitter(StandInServer server, String mobile) throws Exception {
        return find(server, "rbl.remitters", "Mobile", mobile);
    }

    /** The first row of a list whose key holds value (null if none). */
    static JSONObject find(StandInServer server, String name, String key, String value) throws Exception {
        for (JSONObject row : list(server, name))
            if (row.getString(key).equals(value)) return row;
        return null;
    }

    static String bank(StandInServer server, String ifsc) throws Exception {
        for (int i = 0; i < server.banks.length(); i++)
            if (server.banks.getJSONObject(i).getString("ifsc").equals(ifsc)) return server.banks.getJSONObject(i).getString("name");
        return "Bank " + ifsc;
    }

    /** A list of server.store, seeded on first use after a reset from standin-data.json's "dmr" part. */
    @SuppressWarnings("unchecked")
    static synchronized List<JSONObject> list(StandInServer server, String name) throws Exception {
        if (!server.store.containsKey("rbl.remitters")) {
            InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json");
            JSONObject seeds = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("dmr");
            for (String key : new String[]{"rbl.remitters", "rbl.beneficiaries", "rbl.transfers", "sp.customers", "sp.beneficiaries", "sp.transfers"}) {
                List<JSONObject> rows = new ArrayList<>();
                JSONArray seed = seeds.optJSONArray(key);
                for (int i = 0; seed != null && i < seed.length(); i++) rows.add(seed.getJSONObject(i));
                server.store.put(key, rows);
            }
        }
        return (List<JSONObject>) server.store.get(name);
    }

    @SuppressWarnings("unchecked")
    static synchronized Map<String, String> map(StandInServer server, String name) {
        if (!server.store.containsKey(name)) server.store.put(name, new HashMap<String, String>());
        return (Map<String, String>) server.store.get(name);
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    static String value(Map<String, String> params, String key) {
        return params.get(key) == null ? "" : params.get(key);
    }

    static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double amount) {
        return ReportsEndpoints.money(amount);
    }
}
