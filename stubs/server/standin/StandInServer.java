package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the recharge and money-transfer back end, for tests and the launcher. It answers
 * the app's form POSTs (the //ws/... paths of ApiConstants) from in-memory state seeded from
 * standin-data.json: users with their login reply fields and wallets, operators and banks. Each
 * area's endpoints are registered by its own class (SessionEndpoints, RechargeEndpoints, ...).
 * OTPs are random per request, kept in otps and printed on the console.
 */
public class StandInServer extends NanoHTTPD {

    /** One endpoint: the form params in, the reply body out. */
    public interface Endpoint {
        String handle(Map<String, String> params) throws Exception;
    }

    private static StandInServer shared;

    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** users by uid; each holds "password", "wallet" and the fields that the login reply carries. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** the uid of each apiToken handed out. */
    public final Map<String, String> tokens = new HashMap<>();
    /** the last OTP generated for each key (a uid, a customer, a beneficiary ...). */
    public final Map<String, String> otps = new HashMap<>();
    /** free state for the areas: lists and maps kept by name. */
    public final Map<String, Object> store = new HashMap<>();
    public JSONArray operators, banks;

    public StandInServer() throws Exception {
        super("127.0.0.1", 0);
        reset();
        SessionEndpoints.register(this);
        RechargeEndpoints.register(this);
        EkoIpayEndpoints.register(this);
        RblSpaisaEndpoints.register(this);
        ReportsEndpoints.register(this);
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /** The one server of this JVM, started on a free loopback port on first use. */
    public static synchronized StandInServer shared() throws Exception {
        if (shared == null) shared = new StandInServer();
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** Drops all state and reloads the seed data. */
    public synchronized void reset() throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json");
        JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        users.clear();
        tokens.clear();
        otps.clear();
        store.clear();
        JSONArray list = data.getJSONArray("users");
        JSONObject defaults = data.getJSONObject("userDefaults");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = new JSONObject(defaults.toString());
            JSONObject given = list.getJSONObject(i);
            for (java.util.Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                user.put(key, given.get(key));
            }
            users.put(user.getString("uid"), user);
        }
        operators = data.getJSONArray("operators");
        banks = data.getJSONArray("banks");
    }

    /** Registers an endpoint under the end of its path, e.g. "/mobile/v5/login". */
    public void on(String pathEnd, Endpoint endpoint) {
        endpoints.put(pathEnd, endpoint);
    }

    /** A new random OTP of six digits, kept under key and printed. */
    public synchronized String newOtp(String key) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(key, otp);
        System.out.println("[stand-in server] OTP for " + key + ": " + otp);
        return otp;
    }

    /** The user that an apiToken belongs to, or null. */
    public JSONObject userOf(String apiToken) {
        String uid = tokens.get(apiToken);
        return uid == null ? null : users.get(uid);
    }

    /** A new apiToken for uid. */
    public synchronized String newToken(String uid) {
        String token = Long.toHexString(random.nextLong());
        tokens.put(token, uid);
        return token;
    }

    /** {statuscode, status} with the given values. */
    public static String status(String code, String message) throws Exception {
        return new JSONObject().put("statuscode", code).put("status", message).toString();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            Map<String, String> params = new HashMap<>(session.getParms());
            String path = session.getUri();
            for (Map.Entry<String, Endpoint> entry : endpoints.entrySet()) {
                if (path.endsWith(entry.getKey())) {
                    String body = entry.getValue().handle(params);
                    return newFixedLengthResponse(Response.Status.OK, "text/plain", body);
                }
            }
            System.out.println("[stand-in server] no endpoint for " + path + " " + params.keySet());
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }
}
