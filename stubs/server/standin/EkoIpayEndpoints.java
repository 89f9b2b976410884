package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's money-transfer endpoints over Eko (ws/ekodmr/..., ws/mobile/v5/rechargeeko)
 * and iPay (ws/ipaydmr/..., ws/mobile/v5/Recharge and rechargeipay). State in server.store:
 * "eko.customers" and "ipay.remitters" (by mobile), each with its recipients / beneficiaries, and
 * "dmr.transfers" (rows of both channels). A transfer takes the amount from the user's DMR wallet
 * (dmrbalance, or balance when the user has no separate DMR balance) and from the customer's
 * monthly limit; one of PENDING_FROM or more stays PENDING, and a pending Eko transfer can be
 * refunded with the OTP sent for it. OTP keys: "eko:" + customer, "ekorefund:" + t_id,
 * "ipaybene:" + beneficiary id, "ipaykyc:" + remitter mobile.
 */
class EkoIpayEndpoints {

    static final double MONTHLY_LIMIT = 25000, PENDING_FROM = 5000, IPAY_CHECK_FEE = 5;

    static void register(final StandInServer server) {
        // ---- Eko: {status, message, response_type_id, response_status_id[, data]} ----
        server.on("/ekodmr/GetCustomers", p -> {
            if (server.userOf(p.get("apiToken")) == null) return eko("1", "Session expired", "-1", "1");
            JSONObject customer = map(server, "eko.customers").get(p.get("cust_id"));
            if (customer == null || !customer.getBoolean("verified")) return eko("463", "Customer not found", "-1", "1");
            String remaining = money(MONTHLY_LIMIT - customer.getDouble("used"));
            JSONObject data = new JSONObject().put("limit", new JSONArray().put(new JSONObject().put("remaining", remaining)
                            .put("status", "1").put("priority", "1").put("name", "IMPS").put("used", money(customer.getDouble("used"))).put("pipe", "1")))
                    .put("balance", remaining).put("name", customer.getString("name")).put("state", "1")
                    .put("customer_id_type", "mobile_number").put("customer_id", customer.getString("mobile"))
                    .put("state_desc", "Verified").put("currency", "INR").put("mobile", customer.getString("mobile"));
            return new JSONObject(eko("0", "Customer found", "33", "0")).put("data", data.toString()).toString();
        });

        server.on("/ekodmr/CreateCustomer", p -> {
            if (server.userOf(p.get("apiToken")) == null) return eko("1", "Session expired", "-1", "1");
            String number = p.get("cust_id"), name = p.get("name");
            if (number == null || !number.matches("[0-9]{10}")) return eko("1", "Invalid customer mobile number", "-1", "1");
            if (name == null || name.trim().isEmpty()) return eko("1", "Customer name is required", "-1", "1");
            Map<String, JSONObject> customers = map(server, "eko.customers");
            JSONObject customer = customers.get(number);
            if (customer == null) {
                customer = new JSONObject().put("mobile", number).put("verified", false).put("used", 0).put("recipients", new JSONArray());
                customers.put(number, customer);
            }
            customer.put("name", name.trim());
            server.newOtp("eko:" + number);
            return eko("0", "OTP sent to " + number, "327", "0");
        });

        server.on("/ekodmr/Verification", p -> {
            if (server.userOf(p.get("apiToken")) == null) return eko("1", "Session expired", "-1", "1");
            JSONObject customer = map(server, "eko.customers").get(p.get("cust_id"));
            String otp = server.otps.get("eko:" + p.get("cust_id"));
            if (customer == null || otp == null || !otp.equals(p.get("otp"))) return eko("302", "Invalid OTP", "302", "1");
            server.otps.remove("eko:" + p.get("cust_id"));
            customer.put("verified", true);
            return eko("0", "Customer " + customer.getString("name") + " verified", "300", "0");
        });

        server.on("/ekodmr/GetAllReceipents", p -> {
            JSONObject customer = ekoCustomer(server, p);
            if (customer == null) return eko("463", "Customer not found", "-1", "1");
            JSONObject data = new JSONObject().put("recipient_list", customer.getJSONArray("recipients"));
            return new JSONObject(eko("0", "Recipients found", "23", "0")).put("data", data.toString()).toString();
        });

        server.on("/ekodmr/AddReceipent", p -> {
            JSONObject customer = ekoCustomer(server, p);
            if (customer == null) return eko("463", "Customer not found", "-1", "1");
            String[] account = (p.get("recipient_id") == null ? "" : p.get("recipient_id")).split("_");
            String name = p.get("recipient_name"), mobile = p.get("recipient_mobile");
            if (account.length != 2 || account[0].isEmpty() || account[1].isEmpty()) return eko("1", "Invalid account or IFSC", "-1", "1");
            if (name == null || name.trim().isEmpty() || mobile == null || mobile.length() < 10) return eko("1", "Invalid recipient details", "-1", "1");
            JSONArray recipients = customer.getJSONArray("recipients");
            for (int i = 0; i < recipients.length(); i++)
                if (recipients.getJSONObject(i).getString("account").equals(account[0])) return eko("342", "Recipient already registered", "342", "1");
            JSONObject bank = bank(server, p.get("bank_id"), account[1]);
            String id = String.valueOf(next(server, "eko.recipientId", 10001));
            recipients.put(new JSONObject().put("is_verified", "1").put("is_otp_required", "0").put("recipient_id", id)
                    .put("recipient_mobile", mobile).put("recipient_name", name.trim()).put("recipient_id_type", "acc_ifsc")
                    .put("allowed_channel", "0").put("is_self_account", "0").put("is_rblbc_recipient", "0")
                    .put("account", account[0]).put("ifsc_status", "1").put("bank", bank == null ? "" : bank.getString("name"))
                    .put("channel", "0").put("is_imps_scheduled", "0").put("available_channel", "0").put("ifsc", account[1])
                    .put("account_type", "Bank Account"));
            return eko("0", "Recipient " + name.trim() + " added", "43", "0");
        });

        server.on("/ekodmr/DeleteReceipent", p -> {
            JSONObject customer = ekoCustomer(server, p);
            if (customer == null) return eko("463", "Customer not found", "-1", "1");
            JSONArray recipients = customer.getJSONArray("recipients");
            for (int i = 0; i < recipients.length(); i++)
                if (recipients.getJSONObject(i).getString("recipient_id").equals(p.get("recipient_id"))) {
                    recipients.remove(i);
                    return eko("0", "Recipient deleted", "27", "0");
                }
            return eko("1", "Recipient not found", "-1", "1");
        });

        server.on("/ekodmr/gethistory", p -> {
            JSONArray rows = new JSONArray();
            if (server.userOf(p.get("apiToken")) == null) return "[]";
            for (JSONObject t : transfers(server))
                if (t.getString("channel").equals("eko") && t.getString("customer").equals(p.get("cust_id")))
                    rows.put(new JSONObject().put("acno", t.getString("acno")).put("ifsc", t.getString("ifsc")).put("bank", t.getString("bank"))
                            .put("optxn", t.getString("optxn")).put("status", t.getString("status")).put("amount", t.getString("amount"))
                            .put("timestamp", t.getString("timestamp")).put("t_id", t.getString("tranid")));
            return rows.toString();
        });

        server.on("/ekodmr/ResendRefundOtp", p -> {
            JSONObject t = refundable(server, p);
            if (t == null) return eko("1", "No refund is due for this transaction", "-1", "1");
            server.newOtp("ekorefund:" + t.getString("tranid"));
            return eko("0", "Refund OTP sent to " + t.getString("customer"), "169", "0");
        });

        server.on("/ekodmr/Refund", p -> {
            JSONObject t = refundable(server, p);
            if (t == null) return eko("1", "No refund is due for this transaction", "-1", "1");
            String otp = server.otps.get("ekorefund:" + t.getString("tranid"));
            if (otp == null || !otp.equals(p.get("otp"))) return eko("1", "Invalid OTP", "302", "1");
            server.otps.remove("ekorefund:" + t.getString("tranid"));
            t.put("status", "REFUNDED");
            JSONObject user = server.users.get(t.getString("uid"));
            double amount = Double.parseDouble(t.getString("amount"));
            user.put(wallet(user), money(user.getDouble(wallet(user)) + amount));
            JSONObject customer = map(server, "eko.customers").get(t.getString("customer"));
            customer.put("used", customer.getDouble("used") - amount);
            return eko("0", "Rs " + t.getString("amount") + " refunded to your wallet", "74", "0");
        });

        // op 89: field1 recipient id, field2 mode_ref_proofType_proof_pincode_lat,lon,accuracy
        server.on("/mobile/v5/rechargeeko", p -> {
            JSONObject user = server.userOf(p.get("apiToken"));
            if (user == null) return failed("1002", "LOGIN FAILED", "0");
            JSONObject customer = map(server, "eko.customers").get(p.get("mn"));
            if (customer == null || !customer.getBoolean("verified")) return failed("1005", "Customer not found", user.getString(wallet(user)));
            JSONObject recipient = null;
            JSONArray recipients = customer.getJSONArray("recipients");
            for (int i = 0; i < recipients.length(); i++)
                if (recipients.getJSONObject(i).getString("recipient_id").equals(p.get("field1"))) recipient = recipients.getJSONObject(i);
            if (recipient == null) return failed("1011", "Recipient not found", user.getString(wallet(user)));
            String[] details = (p.get("field2") == null ? "" : p.get("field2")).split("_");
            if (details.length < 6 || details[3].isEmpty() || details[4].isEmpty())
                return failed("1011", "Transfer mode, ID proof, pincode and location are required", user.getString(wallet(user)));
            return transfer(server, user, "eko", customer, recipient.getString("recipient_name"), recipient.getString("account"),
                    recipient.getString("ifsc"), recipient.getString("bank"), p.get("amt"), details[0].equals("1") ? "NEFT" : "IMPS");
        });

        // ---- iPay: {statuscode, status[, data]} ----
        server.on("/ipaydmr/remitter_details", p -> {
            server.store.put("/mobile/v5/Recharge", accountCheck(server));
            if (server.userOf(p.get("apiToken")) == null) return StandInServer.status("ERR", "Session expired");
            JSONObject r = map(server, "ipay.remitters").get(p.get("mobile"));
            if (r == null) return StandInServer.status("RNF", "Remitter not found");
            String used = money(r.getDouble("used")), remaining = money(MONTHLY_LIMIT - r.getDouble("used"));
            JSONObject remitter = new JSONObject().put("id", r.getString("id")).put("name", r.getString("name")).put("mobile", r.getString("mobile"))
                    .put("address", "").put("pincode", r.getString("pincode")).put("city", "").put("state", "")
                    .put("kycstatus", r.getString("kycstatus")).put("kycdocs", r.getString("kycstatus").equals("1") ? "AADHAAR" : "")
                    .put("consumedlimit", used).put("remaininglimit", remaining);
            JSONArray beneficiaries = new JSONArray();
            JSONArray all = r.getJSONArray("beneficiaries");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = all.getJSONObject(i);
                beneficiaries.put(new JSONObject(b.toString()).put("imps", "1").put("last_success_date", "").put("last_success_name", "").put("last_success_imps", ""));
            }
            JSONObject limit = new JSONObject().put("code", "1").put("status", "1").put("mode", new JSONObject().put("imps", "1").put("neft", "1"))
                    .put("limit", new JSONObject().put("total", money(MONTHLY_LIMIT)).put("consumed", used).put("remaining", remaining));
            JSONObject data = new JSONObject().put("remitter", remitter).put("beneficiary", beneficiaries).put("remitter_limit", new JSONArray().put(limit));
            return new JSONObject(StandInServer.status("TXN", "Remitter found")).put("data", data).toString();
        });

        server.on("/ipaydmr/remitter", p -> {
            if (server.userOf(p.get("apiToken")) == null) return StandInServer.status("ERR", "Session expired");
            String mobile = p.get("mobile"), name = p.get("name"), pincode = p.get("pincode");
            if (mobile == null || !mobile.matches("[0-9]{10}")) return StandInServer.status("ERR", "Invalid mobile number");
            if (name == null || name.trim().isEmpty() || pincode == null || !pincode.matches("[0-9]{6}"))
                return StandInServer.status("ERR", "Name and a 6 digit pincode are required");
            Map<String, JSONObject> remitters = map(server, "ipay.remitters");
            if (remitters.containsKey(mobile)) return StandInServer.status("ERR", "Remitter already registered");
            remitters.put(mobile, new JSONObject().put("id", String.valueOf(next(server, "ipay.remitterId", 5001))).put("name", name.trim())
                    .put("mobile", mobile).put("pincode", pincode).put("kycstatus", "0").put("used", 0).put("beneficiaries", new JSONArray()));
            return StandInServer.status("TXN", "Remitter " + name.trim() + " registered");
        });

        server.on("/ipaydmr/kyc_remitter", p -> {
            JSONObject r = server.userOf(p.get("apiToken")) == null ? null : map(server, "ipay.remitters").get(p.get("mobile_number"));
            if (r == null) return StandInServer.status("RNF", "Remitter not found");
            if (p.get("aadhaar_number") == null || !p.get("aadhaar_number").matches("[0-9]{12}")) return StandInServer.status("ERR", "Invalid Aadhaar number");
            server.newOtp("ipaykyc:" + r.getString("mobile"));
            return StandInServer.status("TXN", "OTP sent to " + r.getString("mobile"));
        });

        server.on("/ipaydmr/kyc_remitter_validate", p -> {
            JSONObject r = server.userOf(p.get("apiToken")) == null ? null : map(server, "ipay.remitters").get(p.get("mobile_number"));
            if (r == null) return StandInServer.status("RNF", "Remitter not found");
            String otp = server.otps.get("ipaykyc:" + r.getString("mobile"));
            if (otp == null || !otp.equals(p.get("otp"))) return StandInServer.status("ERR", "Invalid OTP");
            if (p.get("aadhaar_card") == null || p.get("aadhaar_card").isEmpty()) return StandInServer.status("ERR", "Aadhaar image is required");
            server.otps.remove("ipaykyc:" + r.getString("mobile"));
            r.put("kycstatus", "1");
            return StandInServer.status("TXN", "KYC of " + r.getString("name") + " completed");
        });

        server.on("/ipaydmr/beneficiary_register", p -> {
            JSONObject r = ipayRemitter(server, p);
            if (r == null) return StandInServer.status("RNF", "Remitter not found");
            String name = p.get("benificiary_name"), mobile = p.get("benificiary_mobile"), account = p.get("benificiary_account_no"), ifsc = p.get("benificiary_ifsc");
            if (name == null || name.trim().isEmpty() || mobile == null || mobile.length() < 10 || account == null || account.length() < 5 || ifsc == null || ifsc.isEmpty())
                return StandInServer.status("ERR", "Invalid beneficiary details");
            JSONObject bank = bank(server, null, ifsc);
            String id = String.valueOf(next(server, "ipay.beneficiaryId", 70001));
            r.getJSONArray("beneficiaries").put(new JSONObject().put("id", id).put("name", name.trim()).put("mobile", mobile).put("account", account)
                    .put("bank", bank == null ? "" : bank.getString("name")).put("ifsc", ifsc).put("status", "0"));
            server.newOtp("ipaybene:" + id);
            JSONObject data = new JSONObject().put("remitter", new JSONObject().put("id", r.getString("id"))).put("beneficiary", new JSONObject().put("id", id));
            return new JSONObject(StandInServer.status("TXN", "OTP sent to activate " + name.trim())).put("data", data).toString();
        });

        server.on("/ipaydmr/beneficiary_register_validate", p -> {
            JSONObject b = beneficiary(server, p);
            if (b == null) return StandInServer.status("ERR", "Beneficiary not found");
            if (!otpMatches(server, "ipaybene:" + b.getString("id"), p.get("otp"))) return StandInServer.status("ERR", "Invalid OTP");
            b.put("status", "1");
            return StandInServer.status("TXN", "Beneficiary " + b.getString("name") + " activated");
        });

        server.on("/ipaydmr/beneficiary_resend_otp", p -> {
            JSONObject b = beneficiary(server, p);
            if (b == null) return StandInServer.status("ERR", "Beneficiary not found");
            server.newOtp("ipaybene:" + b.getString("id"));
            return StandInServer.status("TXN", "OTP sent again");
        });

        server.on("/ipaydmr/beneficiary_remove", p -> {
            JSONObject b = beneficiary(server, p);
            if (b == null) return StandInServer.status("ERR", "Beneficiary not found");
            server.newOtp("ipaybene:" + b.getString("id"));
            return StandInServer.status("TXN", "OTP sent to remove " + b.getString("name"));
        });

        server.on("/ipaydmr/beneficiary_remove_validate", p -> {
            JSONObject b = beneficiary(server, p);
            if (b == null) return StandInServer.status("ERR", "Beneficiary not found");
            if (!otpMatches(server, "ipaybene:" + b.getString("id"), p.get("otp"))) return StandInServer.status("ERR", "Invalid OTP");
            JSONArray all = ipayRemitter(server, p).getJSONArray("beneficiaries");
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(b.getString("id"))) all.remove(i);
            return StandInServer.status("TXN", "Beneficiary " + b.getString("name") + " removed");
        });

        // the bank list [{id, bankname, ifsc, bank_code, bank_id}]: of the IFSC lookup by account, and of the Eko picker
        StandInServer.Endpoint banks = p -> {
            JSONArray rows = new JSONArray();
            if (server.userOf(p.get("apiToken")) == null) return "[]";
            for (int i = 0; i < server.banks.length(); i++) {
                JSONObject bank = server.banks.getJSONObject(i);
                rows.put(new JSONObject().put("id", String.valueOf(i + 1)).put("bankname", bank.getString("name")).put("ifsc", bank.getString("ifsc"))
                        .put("bank_code", bank.getString("code")).put("bank_id", String.valueOf(i + 1)));
            }
            return rows.toString();
        };
        server.on("/ipaydmr/bank_details", banks);
        server.on("/ipaydmr/getbanks", banks);


        // op 503: field1 beneficiary id, field2 IMPS or NEFT
        server.on("/mobile/v5/rechargeipay", p -> {
            JSONObject user = server.userOf(p.get("apiToken"));
            if (user == null) return failed("1002", "LOGIN FAILED", "0");
            JSONObject r = map(server, "ipay.remitters").get(p.get("mn"));
            if (r == null) return failed("1005", "Remitter not found", user.getString(wallet(user)));
            JSONObject b = null;
            JSONArray all = r.getJSONArray("beneficiaries");
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(p.get("field1"))) b = all.getJSONObject(i);
            if (b == null || !b.getString("status").equals("1")) return failed("1011", "Beneficiary not active", user.getString(wallet(user)));
            return transfer(server, user, "ipay", r, b.getString("name"), b.getString("account"), b.getString("ifsc"), b.getString("bank"), p.get("amt"), p.get("field2"));
        });

        server.on("/ipaydmr/gethistoryipaydmr", p -> {
            JSONArray rows = new JSONArray();
            if (server.userOf(p.get("apiToken")) == null) return "[]";
            for (JSONObject t : transfers(server))
                if (t.getString("channel").equals("ipay") && t.getString("customer").equals(p.get("mobile")))
                    rows.put(new JSONObject().put("acno", t.getString("acno")).put("ifsc", t.getString("ifsc")).put("bank", t.getString("bank"))
                            .put("optxn", t.getString("optxn")).put("status", t.getString("status")).put("amount", t.getString("amount"))
                            .put("timestamp", t.getString("timestamp")).put("tranid", t.getString("tranid")).put("ipay_id", t.getString("optxn")));
            return rows.toString();
        });

        // op 504: the paid account check, field1 account, field2 IFSC. RblSpaisaEndpoints owns the path
        // (op 89) and hands other ops to server.store "/mobile/v5/Recharge", which reset() clears: so the
        // remitter lookup that precedes every check puts it back.
        server.store.put("/mobile/v5/Recharge", accountCheck(server));
    }

    static StandInServer.Endpoint accountCheck(final StandInServer server) {
        return p -> {
            JSONObject user = server.userOf(p.get("apiToken"));
            if (user == null) return failed("1002", "LOGIN FAILED", "0");
            String account = p.get("field1") == null ? "" : p.get("field1");
            if (account.length() < 5 || p.get("field2") == null || p.get("field2").isEmpty()) return failed("1011", "Invalid account or IFSC", user.getString(wallet(user)));
            if (user.getDouble(wallet(user)) < IPAY_CHECK_FEE) return failed("1015", "INSUFFICIENT BALANCE", user.getString(wallet(user)));
            user.put(wallet(user), money(user.getDouble(wallet(user)) - IPAY_CHECK_FEE));
            return new JSONObject(reply("1000", "SUCCESS", "Account " + account + " verified", user.getString(wallet(user)), "IV" + next(server, "ipay.checkId", 1001)))
                    .put("name", "Account Holder " + account.substring(account.length() - 4)).toString();
        };
    }

    /** A transfer of amt to an account: checks the amount, the customer's limit and the wallet, then records it. */
    static String transfer(StandInServer server, JSONObject user, String channel, JSONObject customer, String name, String account,
                           String ifsc, String bank, String amt, String mode) throws Exception {
        double amount;
        try {
            amount = Double.parseDouble(amt);
        } catch (Exception e) {
            amount = 0;
        }
        String balance = user.getString(wallet(user));
        if (amount <= 0) return failed("1006", "INVALID AMOUNT", balance);
        if (customer.getDouble("used") + amount > MONTHLY_LIMIT)
            return failed("1006", "Amount exceeds the monthly limit of Rs " + money(MONTHLY_LIMIT - customer.getDouble("used")), balance);
        if (Double.parseDouble(balance) < amount) return failed("1015", "INSUFFICIENT BALANCE", balance);
        balance = money(Double.parseDouble(balance) - amount);
        user.put(wallet(user), balance);
        customer.put("used", customer.getDouble("used") + amount);
        String status = amount >= PENDING_FROM ? "PENDING" : "SUCCESS";
        String tranid = (channel.equals("eko") ? "EK" : "IP") + next(server, "dmr.transferId", 200001);
        transfers(server).add(0, new JSONObject().put("channel", channel).put("uid", user.getString("uid")).put("customer", customer.getString("mobile"))
                .put("acno", account).put("ifsc", ifsc).put("bank", bank).put("optxn", "UTR" + tranid.substring(2)).put("status", status)
                .put("amount", money(amount)).put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()))
                .put("tranid", tranid).put("mode", mode));
        if (channel.equals("eko") && status.equals("PENDING")) server.newOtp("ekorefund:" + tranid);
        return reply(status.equals("SUCCESS") ? "1000" : "1010", status, mode + " transfer of Rs " + money(amount) + " to " + name + " (" + account + ") "
                + (status.equals("SUCCESS") ? "done" : "is pending") + ". Txn ID " + tranid, balance, tranid);
    }

    static JSONObject ekoCustomer(StandInServer server, Map<String, String> p) {
        JSONObject customer = server.userOf(p.get("apiToken")) == null ? null : map(server, "eko.customers").get(p.get("cust_id"));
        return customer != null && customer.optBoolean("verified") ? customer : null;
    }

    static JSONObject refundable(StandInServer server, Map<String, String> p) throws Exception {
        JSONObject user = server.userOf(p.get("apiToken"));
        for (JSONObject t : transfers(server))
            if (user != null && t.getString("tranid").equals(p.get("t_id")) && t.getString("uid").equals(user.getString("uid")) && t.getString("status").equals("PENDING"))
                return t;
        return null;
    }

    static JSONObject ipayRemitter(StandInServer server, Map<String, String> p) throws Exception {
        if (server.userOf(p.get("apiToken")) == null) return null;
        for (JSONObject r : map(server, "ipay.remitters").values()) if (r.getString("id").equals(p.get("remitter_id"))) return r;
        return null;
    }

    static JSONObject beneficiary(StandInServer server, Map<String, String> p) throws Exception {
        JSONObject r = ipayRemitter(server, p);
        JSONArray all = r == null ? new JSONArray() : r.getJSONArray("beneficiaries");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(p.get("beneficiary_id"))) return all.getJSONObject(i);
        return null;
    }

    static boolean otpMatches(StandInServer server, String key, String otp) {
        if (otp == null || !otp.equals(server.otps.get(key))) return false;
        server.otps.remove(key);
        return true;
    }

    /** A bank of the seed data by its position (bank_id) or by its IFSC's first four letters. */
    static JSONObject bank(StandInServer server, String bankId, String ifsc) throws Exception {
        for (int i = 0; i < server.banks.length(); i++) {
            JSONObject bank = server.banks.getJSONObject(i);
            if (String.valueOf(i + 1).equals(bankId) || (ifsc != null && ifsc.length() >= 4 && bank.getString("ifsc").startsWith(ifsc.substring(0, 4))))
                return bank;
        }
        return null;
    }

    /** The DMR wallet's key in the user's state. */
    static String wallet(JSONObject user) {
        return "true".equals(user.optString("separatedmrbalance")) ? "dmrbalance" : "balance";
    }

    @SuppressWarnings("unchecked")
    static Map<String, JSONObject> map(StandInServer server, String name) {
        Object map = server.store.get(name);
        if (map == null) server.store.put(name, map = new LinkedHashMap<String, JSONObject>());
        return (Map<String, JSONObject>) map;
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> transfers(StandInServer server) {
        Object rows = server.store.get("dmr.transfers");
        if (rows == null) server.store.put("dmr.transfers", rows = new ArrayList<JSONObject>());
        return (List<JSONObject>) rows;
    }

    static int next(StandInServer server, String counter, int first) {
        Integer value = (Integer) server.store.get(counter);
        server.store.put(counter, value = value == null ? first : value + 1);
        return value;
    }

    static String eko(String status, String message, String type, String statusId) throws Exception {
        return new JSONObject().put("status", status).put("message", message).put("response_type_id", type).put("response_status_id", statusId).toString();
    }

    static String reply(String code, String status, String message, String balance, String tranid) throws Exception {
        return new JSONObject().put("statuscode", code).put("status", status).put("message", message).put("balance", balance).put("tranid", tranid).toString();
    }

    static String failed(String code, String message, String balance) throws Exception {
        return reply(code, "FAILED", message, balance, "");
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
