package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's endpoints of login, dashboard, profile, notifications and the More menu
 * pages. A user whose "otpstatus" is "true" logs in with an OTP (/login answers LOGINOTP, then
 * /loginOTP). Each login adds a notification; notifications are kept per user in server.store
 * "notifications:" + uid, feedback in "feedback".
 */
class SessionEndpoints {

    static void register(final StandInServer server) {
        server.on("/mobile/v5/login", params -> {
            JSONObject user = server.users.get(params.get("uid"));
            if (user == null || !user.getString("password").equals(params.get("pwd")))
                return StandInServer.status("FAILED", "Invalid user id or password");
            JSONObject reply = new JSONObject(user.toString());
            reply.remove("password");
            reply.put("notices", new JSONArray().put(new JSONObject().put("message", "Welcome " + user.getString("firstname")
                    + ", your wallet balance is Rs " + user.getString("balance")).put("type", "info")));
            reply.put("lastrecharge", lastRecharge(server, user.getString("uid")));
            if (user.getString("otpstatus").equals("true")) {
                server.newOtp(user.getString("uid"));
                return reply.put("statuscode", "LOGINOTP").put("status", "OTP sent to your registered mobile").toString();
            }
            return loggedIn(server, user, reply).toString();
        });

        server.on("/mobile/v5/loginOTP", params -> {
            JSONObject user = server.users.get(params.get("uid"));
            if (user == null || !user.getString("password").equals(params.get("pwd")))
                return StandInServer.status("FAILED", "Invalid user id or password");
            String otp = server.otps.get(user.getString("uid"));
            if (otp == null || !otp.equals(params.get("otp"))) return StandInServer.status("FAILED", "Invalid OTP");
            server.otps.remove(user.getString("uid"));
            return loggedIn(server, user, new JSONObject()).toString();
        });

        server.on("/mobile/v5/operators", params ->
                server.userOf(params.get("apiToken")) == null ? StandInServer.status("FAILED", "Session expired") : server.operators.toString());

        server.on("/mobile/v5/getsettings", params -> StandInServer.status("SUCCESS", "Settings loaded"));

        // the name form (fname, lname, email, dob) and the PAN form (pancard, aadhaarnumber)
        server.on("/mobile/v5/updateprofile", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return StandInServer.status("FAILED", "Session expired");
            String[][] fields = {{"fname", "firstname"}, {"lname", "lastname"}, {"email", "email"}, {"dob", "dob"},
                    {"pancard", "pancard"}, {"aadhaarnumber", "aadhaarnumber"}};
            for (String[] field : fields)
                if (params.get(field[0]) != null) user.put(field[1], params.get(field[0]));
            return StandInServer.status("SUCCESS", "Profile updated successfully");
        });

        server.on("/mobile/v5/notifications", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            return user == null ? "[]" : new JSONArray(notifications(server, user.getString("uid"))).toString();
        });

        server.on("/mobile/v5/clearnotifications", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return StandInServer.status("FAILED", "Session expired");
            String id = params.get("id") == null ? "" : params.get("id");
            List<JSONObject> rows = notifications(server, user.getString("uid"));
            for (int i = rows.size() - 1; i >= 0; i--)
                if (id.isEmpty() || rows.get(i).getString("id").equals(id)) rows.remove(i);
            return StandInServer.status("SUCCESS", "Notifications cleared");
        });

        server.on("/mobile/v5/change", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return StandInServer.status("FAILED", "Session expired");
            if (!user.getString("password").equals(params.get("oldpassword")))
                return StandInServer.status("FAILED", "Old password is wrong");
            user.put("password", params.get("newpassword"));
            return StandInServer.status("SUCCESS", "Password changed successfully");
        });

        server.on("/mobile/v5/feedback", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return StandInServer.status("FAILED", "Session expired");
            list(server, "feedback").add(new JSONObject().put("uid", user.getString("uid"))
                    .put("title", params.get("title")).put("message", params.get("message")));
            return StandInServer.status("SUCCESS", "Thank you for your feedback");
        });

        server.on("/mobile/v5/banks", params -> {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < server.banks.length(); i++)
                rows.put(new JSONObject().put("Bank", server.banks.getJSONObject(i).getString("name"))
                        .put("IFSC", server.banks.getJSONObject(i).getString("ifsc")));
            return server.userOf(params.get("apiToken")) == null ? "[]" : rows.toString();
        });

        // commission in percent of the recharge amount, by role
        server.on("/mobile/v5/commission", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            if (user == null) return "[]";
            String role = user.getString("role");
            double base = role.equals("Vendor") || role.equals("API Member") ? 2.0 : role.equals("Dealer") ? 0.5 : 0.25;
            JSONArray rows = new JSONArray();
            for (int i = 0; i < server.operators.length(); i++) {
                JSONObject operator = server.operators.getJSONObject(i);
                double percent = operator.getString("servicetype").equals("Prepaid") ? base : base / 2;
                rows.put(new JSONObject().put("Operator", operator.getString("name")).put("Service", operator.getString("servicetype"))
                        .put("Commission", String.format(Locale.US, "%.2f %%", percent)));
            }
            return rows.toString();
        });

        // a bill for each of the user's recharges, newest first
        server.on("/ws/viewbill", params -> {
            JSONObject user = server.userOf(params.get("apiToken"));
            JSONArray rows = new JSONArray();
            List<JSONObject> recharges = RechargeEndpoints.recharges(server);
            for (int i = recharges.size() - 1; user != null && i >= 0; i--) {
                JSONObject row = recharges.get(i);
                if (row.getString("uid").equals(user.getString("uid")))
                    rows.put(new JSONObject().put("Bill No", row.getString("tranid")).put("Date", row.getString("timestamp"))
                            .put("Details", row.getString("summary")).put("Amount", row.getString("deduction").substring(1))
                            .put("Status", row.getString("status")));
            }
            return rows.toString();
        });
    }

    /** Adds the token, SUCCESS and a login notification. */
    private static JSONObject loggedIn(StandInServer server, JSONObject user, JSONObject reply) throws Exception {
        String uid = user.getString("uid");
        List<JSONObject> rows = notifications(server, uid);
        String now = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
        rows.add(new JSONObject().put("id", String.valueOf(EkoIpayEndpoints.next(server, "notificationId." + uid, rows.size() + 1))).put("message", "New login to your account").put("timestamp", now));
        return reply.put("statuscode", "SUCCESS").put("status", "Login successful").put("apiToken", server.newToken(uid));
    }

    /** The user's newest recharge as {providername, mn, amt, timestamp, status}, or "null". */
    private static Object lastRecharge(StandInServer server, String uid) throws Exception {
        List<JSONObject> recharges = RechargeEndpoints.recharges(server);
        for (int i = recharges.size() - 1; i >= 0; i--) {
            JSONObject row = recharges.get(i);
            if (!row.getString("uid").equals(uid)) continue;
            String summary = row.getString("summary");
            int end = summary.lastIndexOf(" " + row.getString("mn") + " Rs ");
            return new JSONObject().put("providername", end > 0 ? summary.substring(0, end) : summary).put("mn", row.getString("mn"))
                    .put("amt", row.getString("deduction").substring(1)).put("timestamp", row.getString("timestamp"))
                    .put("status", row.getString("status"));
        }
        return "null";
    }

    static List<JSONObject> notifications(StandInServer server, String uid) {
        return list(server, "notifications:" + uid);
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> list(StandInServer server, String name) {
        Object rows = server.store.get(name);
        if (rows == null) {
            rows = new ArrayList<JSONObject>();
            server.store.put(name, rows);
        }
        return (List<JSONObject>) rows;
    }
}
