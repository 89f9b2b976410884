/*
 * Sends a login or logout POST through the shared Volley queue and turns the server's JSON account
 * profile into stored session data. getInstance builds one shared object, and its static
 * UserSession is made from the first context passed in. sendLoginRequest records the listener,
 * credentials and action, then queues a JsonPostRequest with this object as both callbacks. Volley
 * then calls onResponse, which branches on statuscode, reads the profile, notices and last
 * recharge, saves them through UserSession and AppCache, and reports a code and message to the
 * listener; onErrorResponse maps HTTP failures to fixed messages. Each request overwrites the
 * listener and credential fields, so the values from the most recent call are the ones used when
 * any response arrives.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own Volley success and error listener, so one instance receives the callbacks for
 * every request it queues.
 */
public class AccountApi implements Response.ErrorListener, Response.Listener<String> {

    public static final String TAG = AccountApi.class.getSimpleName();
    /**
     * Created once by getInstance and kept for the life of the process; context arguments on later
     * calls are ignored.
     */
    private static AccountApi instance;
    /**
     * Static and built together with the instance, so it is bound to the context of the first
     * getInstance call.
     */
    private static UserSession sessionManager;
    Context context;
    /**
     * Replaced on each sendLoginRequest; a response to a request still in flight is delivered to
     * whichever listener was set last.
     */
    ResponseListener resultListener;
    RequestQueue requestQueue;
    /**
     * Rebuilt at the start of every onResponse, then handed to AppCache and UserSession when the
     * profile is stored.
     */
    List<Notice> notices;
    /**
     * Session state saved with the profile on SUCCESS; it starts as "logout" and is set from
     * isLogin on each request.
     */
    private String action = "logout";
    /**
     * Credentials kept from the last request so onResponse can save them alongside the returned
     * profile.
     */
    private String mobile;
    private String password;
    private boolean isLogin = false;
    /**
     * Text attached to logged exceptions to identify the request; holds "blank" until the first
     * request is sent.
     */
    private String lastRequestInfo = "blank";

    /**
     * Private so instances come only from getInstance; the queue is the one shared through
     * NetworkSingleton.
     */
    private AccountApi(Context context) {
        this.context = context;
        requestQueue = NetworkSingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy singleton: the first call creates both the instance and the UserSession from its
     * context, and every later call returns that same object whatever context is passed.
     */
    public static AccountApi getInstance(Context context) {
        if (instance == null) {
            instance = new AccountApi(context);
            sessionManager = new UserSession(context);
        }
        return instance;
    }

    /**
     * The params map is changed in place: the app version is added before the request is built, so
     * the caller's map also carries it afterwards. The listener, credentials and action are stored
     * first because onResponse reads them when Volley answers.
     */
    public void sendLoginRequest(ResponseListener resultListener, String mobile, String password, boolean isLogin, String url, Map<String, String> params) {
        params.put(ApiConstants.keyVersion, ApiConstants.appVersion);
        // Records only the parameter names, not their values; this is overwritten below once the
        // URL is added.
        lastRequestInfo = params.keySet().toString();
        this.resultListener = resultListener;
        this.mobile = mobile;
        this.password = password;
        this.isLogin = isLogin;
        // For example, isLogin true stores "login" and false stores "logout"; this value is passed
        // to saveUserData on SUCCESS.
        this.action = this.isLogin ? "login" : "logout";
        // This object is both the listener and the error listener, so the outcome arrives in
        // onResponse or onErrorResponse of this same instance.
        JsonPostRequest jsonPostRequest = new JsonPostRequest(url, params, this, this);
        if (ApiConstants.enabled)
            Log.e(TAG, url.toString()+ params.toString());
        // The URL followed by the key set, for example a URL then "[key1, key2]", tags any later
        // logged failure for this request.
        lastRequestInfo = url.toString()+params.keySet().toString();
        // Timeout of 5 * 60 * 1000 = 300000 ms with one retry; with a backoff multiplier of 1.0
        // Volley adds 300000 ms for the retry, giving it 600000 ms.
        jsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1, 1.0f));
        // Queued asynchronously, so this method returns before any callback runs.
        requestQueue.add(jsonPostRequest);
    }

    /**
     * Parses the body as a JSON object and branches on statuscode. SUCCESS and LOGINOTP read the
     * full profile and save it. FAILED passes the server's code and status through. Any other code
     * is reported as ERROR with the server's status text.
     */
    @Override
    public void onResponse(String response) {
        try {
            // A fresh list for each response, so notices from an earlier response are not carried
            // over.
            notices = new ArrayList<>();
            JSONObject jsonresponse = new JSONObject(response);
            // Bodies equal to "null", "" or "[]" count as no answer and are reported with the ELSE
            // code.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                String scode = jsonresponse.getString("statuscode");
                String status = jsonresponse.getString("status");

                // Every getString below throws JSONException if its key is missing, so one absent
                // field sends the whole response to the catch block and nothing is saved.
                if (scode.equals("SUCCESS")) {
                    String balance = jsonresponse.getString("balance");
                    String dmrBalance = jsonresponse.getString("dmrbalance");
                    String lastlogin = jsonresponse.getString("lastlogin");
                    String lastActivity = jsonresponse.getString("lastactivity");
                    String email = jsonresponse.getString("email");
                    String showad = jsonresponse.getString("showad");
                    String addunitid = jsonresponse.getString("addunitid");
                    String enablemobile = jsonresponse.getString("enablemobile");
                    String enabledth = jsonresponse.getString("enabledth");
                    String enabledatacard = jsonresponse.getString("enabledatacard");
                    String enablepostpaid = jsonresponse.getString("enablepostpaid");
                    String enableelectricity = jsonresponse.getString("enableelectricity");
                    String enablegas = jsonresponse.getString("enablegas");
                    String enableinsurance = jsonresponse.getString("enableinsurance");
                    String enablemoneytransferimps = jsonresponse.getString("enablemoneytransferimps");
                    String enabledthconnection = jsonresponse.getString("enabledthconnection");
                    String enablebusbooking = jsonresponse.getString("enablebusbooking");
                    String fname = jsonresponse.getString("firstname");
                    String lname = jsonresponse.getString("lastname");
                    String dob = jsonresponse.getString("dob");
                    String role = jsonresponse.getString("role");
                    String allowaddbalance = jsonresponse.getString("allowaddbalance");
                    String allowreversebalance = jsonresponse.getString("allowreversebalance");
                    String allowrequestpayment = jsonresponse.getString("allowrequestpayment");
                    String allowupdatepaymentrequests = jsonresponse.getString("allowupdatepaymentrequests");
                    String otpstatus = jsonresponse.getString("otpstatus");
                    String apiToken = jsonresponse.getString("apiToken");
                    String showBackground = jsonresponse.getString("showbackground");
                    String backgroundImagePath = jsonresponse.getString("backgroundimagepath");
                    String enableclareimps = jsonresponse.getString("enableclareimps");
                    String separatedmrbalance = jsonresponse.getString("separatedmrbalance");
                    String iconpath = jsonresponse.getString("iconpath");
                    String enableMembers = jsonresponse.getString("enablemembers");
                    String aadharnumber = jsonresponse.getString("aadhaarnumber");
                    String pancard = jsonresponse.getString("pancard");
                    String gstin = jsonresponse.getString("gstin");
                    String isaadharverified = jsonresponse.getString("isaadharverified");
                    String ispancardverified = jsonresponse.getString("ispancardverified");
                    String isgstinverified = jsonresponse.getString("isgstinverified");
                    String aadhaarfilepath = jsonresponse.getString("aadhaarfilepath");
                    String pancardfilepath = jsonresponse.getString("pancardfilepath");
                    String validateaadharandpan = jsonresponse.getString("validateaadharandpan");
                    String showcustomermobileinelectricity = jsonresponse.getString("showcustomermobileinelectricity");
                    String enabletranservedmr = jsonresponse.getString("enabletranservedmr");
                    String downlinemasterdistpackage = jsonresponse.getString("downlinemasterdistpackage");
                    String downlinedistributorpackage = jsonresponse.getString("downlinedistributorpackage");
                    String downlineretailerpackage = jsonresponse.getString("downlineretailerpackage");
                    String enableekoimps = jsonresponse.getString("enableekoimps");
                    String allowcreatevendor = jsonresponse.getString("allowcreatevendor");
                    String allowcreatedealer = jsonresponse.getString("allowcreatedealer");
                    String allowcreatemdealer = jsonresponse.getString("allowcreatemdealer");
                    String allowcreatesdealer = jsonresponse.getString("allowcreatesdealer");
                    String enableinstantpaydmr = jsonresponse.getString("enableinstantpaydmr");

                    // Each notice object must carry both message and type; the server's order is
                    // kept in the list.
                    JSONArray noticesarray = jsonresponse.getJSONArray("notices");

                    for (int i = 0; i < noticesarray.length(); i++) {
                        JSONObject noticesobject = noticesarray.getJSONObject(i);
                        Notice notice = new Notice();
                        notice.setMessage(noticesobject.getString("message"));
                        notice.setType(noticesobject.getString("type"));
                        notices.add(notice);
                    }

                    // Defaults kept when the user has no last recharge: blank provider and number,
                    // amount "0.0", timestamp "null" and blank status.
                    String providername = "";
                    String lastrecharge_mn = "";
                    String lastrecharge_amt = "0.0";
                    String lastrecharge_timestamp = "null";
                    String lastrecharge_status = "";
                    // Android's getString turns a JSON null into the text "null", which is how a
                    // missing last recharge is detected before getJSONObject is tried.
                    if (!jsonresponse.getString("lastrecharge").equals("null")) {
                        JSONObject lastrecharge = jsonresponse.getJSONObject("lastrecharge");
                        providername = lastrecharge.getString("providername");
                        lastrecharge_mn = lastrecharge.getString("mn");
                        lastrecharge_amt = lastrecharge.getString("amt");
                        lastrecharge_timestamp = lastrecharge.getString("timestamp");
                        lastrecharge_status = lastrecharge.getString("status");

                    }
                    // Profile, notices and the result reach storage and the listener only when
                    // otpstatus is "false".
                    if (otpstatus.equals("false")) {
                        // Arguments are positional, so their order here must follow the
                        // saveUserData parameter list; the stored action and credentials come from
                        // sendLoginRequest and the token from apiToken.
                        sessionManager.saveUserData(context, action,
                                mobile, password, balance, lastlogin, lastActivity, email, showad, addunitid, apiToken, "hi", fname, lname,
                                enablemobile, enablepostpaid, enabledth, enabledatacard, enableelectricity, enablegas, enableinsurance, enablemoneytransferimps, enabledthconnection, enablebusbooking, dob, role, providername,
                                lastrecharge_mn, lastrecharge_amt, lastrecharge_timestamp, lastrecharge_status, allowaddbalance, allowreversebalance, allowrequestpayment, allowupdatepaymentrequests, showBackground, backgroundImagePath, enableclareimps, separatedmrbalance, dmrBalance, iconpath, enableMembers, aadharnumber, pancard, gstin, isaadharverified, ispancardverified, isgstinverified, aadhaarfilepath, pancardfilepath, validateaadharandpan, "", showcustomermobileinelectricity, enabletranservedmr, downlinemasterdistpackage, downlinedistributorpackage, downlineretailerpackage, allowcreatevendor, allowcreatedealer, allowcreatemdealer, allowcreatesdealer, enableinstantpaydmr, enableekoimps);
                        // Notices go to the in-memory AppCache and to UserSession before the
                        // listener runs, so a listener reading either one sees the new list.
                        AppCache.notices = notices;
                        sessionManager.saveNotices(notices);
                        // The listener receives "SUCCESS" and the server's status text.
                        resultListener.onResult(scode, status);
                    }
                } else if (scode.equals("LOGINOTP")) {

                    // Reads the same fields as the SUCCESS branch except apiToken, which this path
                    // does not use; a missing key again ends in the catch block.
                    String balance = jsonresponse.getString("balance");
                    String dmrBalance = jsonresponse.getString("dmrbalance");
                    String lastlogin = jsonresponse.getString("lastlogin");
                    String lastActivity = jsonresponse.getString("lastactivity");
                    String email = jsonresponse.getString("email");
                    String showad = jsonresponse.getString("showad");
                    String addunitid = jsonresponse.getString("addunitid");
                    String enablemobile = jsonresponse.getString("enablemobile");
                    String enabledth = jsonresponse.getString("enabledth");
                    String enabledatacard = jsonresponse.getString("enabledatacard");
                    String enablepostpaid = jsonresponse.getString("enablepostpaid");
                    String enableelectricity = jsonresponse.getString("enableelectricity");
                    String enablegas = jsonresponse.getString("enablegas");
                    String enableinsurance = jsonresponse.getString("enableinsurance");
                    String enablemoneytransferimps = jsonresponse.getString("enablemoneytransferimps");
                    String enabledthconnection = jsonresponse.getString("enabledthconnection");
                    String enablebusbooking = jsonresponse.getString("enablebusbooking");
                    String fname = jsonresponse.getString("firstname");
                    String lname = jsonresponse.getString("lastname");
                    String dob = jsonresponse.getString("dob");
                    String role = jsonresponse.getString("role");
                    String allowaddbalance = jsonresponse.getString("allowaddbalance");
                    String allowreversebalance = jsonresponse.getString("allowreversebalance");
                    String allowrequestpayment = jsonresponse.getString("allowrequestpayment");
                    String allowupdatepaymentrequests = jsonresponse.getString("allowupdatepaymentrequests");
                    String otpstatus = jsonresponse.getString("otpstatus");
                    String showBackground = jsonresponse.getString("showbackground");
                    String backgroundImagePath = jsonresponse.getString("backgroundimagepath");
                    String enableclareimps = jsonresponse.getString("enableclareimps");
                    String separatedmrbalance = jsonresponse.getString("separatedmrbalance");
                    String iconpath = jsonresponse.getString("iconpath");
                    String enableMembers = jsonresponse.getString("enablemembers");
                    String aadharnumber = jsonresponse.getString("aadhaarnumber");
                    String pancard = jsonresponse.getString("pancard");
                    String gstin = jsonresponse.getString("gstin");
                    String isaadharverified = jsonresponse.getString("isaadharverified");
                    String ispancardverified = jsonresponse.getString("ispancardverified");
                    String isgstinverified = jsonresponse.getString("isgstinverified");
                    String aadhaarfilepath = jsonresponse.getString("aadhaarfilepath");
                    String pancardfilepath = jsonresponse.getString("pancardfilepath");
                    String validateaadharandpan = jsonresponse.getString("validateaadharandpan");
                    String showcustomermobileinelectricity = jsonresponse.getString("showcustomermobileinelectricity");
                    String enabletranservedmr = jsonresponse.getString("enabletranservedmr");
                    String downlinemasterdistpackage = jsonresponse.getString("downlinemasterdistpackage");
                    String downlinedistributorpackage = jsonresponse.getString("downlinedistributorpackage");
                    String downlineretailerpackage = jsonresponse.getString("downlineretailerpackage");
                    String enableekoimps = jsonresponse.getString("enableekoimps");
                    String allowcreatevendor = jsonresponse.getString("allowcreatevendor");
                    String allowcreatedealer = jsonresponse.getString("allowcreatedealer");
                    String allowcreatemdealer = jsonresponse.getString("allowcreatemdealer");
                    String allowcreatesdealer = jsonresponse.getString("allowcreatesdealer");
                    String enableinstantpaydmr = jsonresponse.getString("enableinstantpaydmr");

                    // Notices are parsed exactly as in the SUCCESS branch, into the same fresh
                    // list.
                    JSONArray noticesarray = jsonresponse.getJSONArray("notices");

                    for (int i = 0; i < noticesarray.length(); i++) {
                        JSONObject noticesobject = noticesarray.getJSONObject(i);
                        Notice notice = new Notice();
                        notice.setMessage(noticesobject.getString("message"));
                        notice.setType(noticesobject.getString("type"));
                        notices.add(notice);
                    }

                    String providername = "";
                    String lastrecharge_mn = "";
                    String lastrecharge_amt = "0.0";
                    String lastrecharge_timestamp = "null";
                    String lastrecharge_status = "";
                    // Same detection of a null last recharge as above, with the same defaults.
                    if (!jsonresponse.getString("lastrecharge").equals("null")) {
                        JSONObject lastrecharge = jsonresponse.getJSONObject("lastrecharge");
                        providername = lastrecharge.getString("providername");
                        lastrecharge_mn = lastrecharge.getString("mn");
                        lastrecharge_amt = lastrecharge.getString("amt");
                        lastrecharge_timestamp = lastrecharge.getString("timestamp");
                        lastrecharge_status = lastrecharge.getString("status");

                    }
                    if (otpstatus.equals("true")) {
                        // OTP still pending: user data is stored without a token and the session stays logged out
                        sessionManager.saveUserData(context, "logout",
                                mobile, password, balance, lastlogin, lastActivity, email, showad, addunitid, "0", "hi", fname, lname, enablemobile,
                                enablepostpaid, enabledth, enabledatacard, enableelectricity, enablegas, enableinsurance, enablemoneytransferimps, enabledthconnection, enablebusbooking, dob,
                                role, providername, lastrecharge_mn, lastrecharge_amt, lastrecharge_timestamp, lastrecharge_status,
                                allowaddbalance, allowreversebalance, allowrequestpayment, allowupdatepaymentrequests, showBackground, backgroundImagePath, enableclareimps, separatedmrbalance, dmrBalance, iconpath, enableMembers, aadharnumber, pancard, gstin, isaadharverified, ispancardverified, isgstinverified, aadhaarfilepath, pancardfilepath, validateaadharandpan, "", showcustomermobileinelectricity, enabletranservedmr, downlinemasterdistpackage, downlinedistributorpackage, downlineretailerpackage, allowcreatevendor, allowcreatedealer, allowcreatemdealer, allowcreatesdealer, enableinstantpaydmr, enableekoimps);
                        // Notices are published before the listener runs, as in the SUCCESS
                        // branch.
                        AppCache.notices = notices;
                        sessionManager.saveNotices(notices);
                        // The listener gets "LOGINOTP" with the server's status text, and only
                        // when otpstatus is "true".
                        resultListener.onResult(scode, status);
                    }
                } else if (scode.equals("FAILED")) {
                    // FAILED is passed through with the server's status text as the message.
                    resultListener.onResult(scode, status);
                } else {
                    // Unrecognised statuscode values become "ERROR" but keep the server's status
                    // text.
                    resultListener.onResult("ERROR", status);
                }
            } else {
                // No usable body: the listener gets the code "ELSE" with a fixed message.
                resultListener.onResult("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // Any parse or missing-key error, and any exception thrown inside the try by
            // UserSession or the listener, ends here with a fixed ERROR message.
            resultListener.onResult("ERROR", "Something wrong happening!!!");
            // Wraps the request tag and the raw body in an Exception, so Logger records what was
            // sent and what came back.
            Logger.log(new Exception(lastRequestInfo+" "+response));
            if (ApiConstants.enabled)
                Log.e(TAG, e.toString());
        }
        // The raw body is logged after handling, whichever branch ran, and only when
        // ApiConstants.enabled is set.
        if (ApiConstants.enabled) {
            if (ApiConstants.enabled)
                Log.e(TAG, "Response  :: " + response);
        }
    }

    /**
     * Called by Volley when the request fails, after the retry has been used. With a network
     * response, status 404, 500, 503 and 504 each map to their own ApiConstants message, and any
     * other status, for example 401, maps to msgInternalError. With no response or no body, such
     * as a timeout, msgInternalError is used as well.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                int statusCode = 0;
                if (networkResponse != null) {
                    statusCode = networkResponse.statusCode;
                }
                if (statusCode == 404)
                    resultListener.onResult("ERROR", ApiConstants.msgNotFound);
                else if (statusCode == 500)
                    resultListener.onResult("ERROR", ApiConstants.msgGenericError);
                else if (statusCode == 503)
                    resultListener.onResult("ERROR", ApiConstants.msgMaintenance);
                else if (statusCode == 504)
                    resultListener.onResult("ERROR", ApiConstants.msgGatewayTimeout);
                else
                    resultListener.onResult("ERROR", ApiConstants.msgInternalError);
                if (ApiConstants.enabled)
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                resultListener.onResult("ERROR", ApiConstants.msgInternalError);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultListener.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Runs on every error path and records the request tag together with the Volley error
        // text.
        Logger.log(new Exception(lastRequestInfo+" "+error.toString()));
    }
}
