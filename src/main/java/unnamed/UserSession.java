/*
 * Stores the logged-in user's data and the current money-transfer customer as strings in one
 * private preferences file, so every UserSession on any Context sees the same values. Every write
 * goes through put, which commits key and value pairs in one batch. Stored values are read through
 * get, which supplies a fallback per key: "" by default, "false" for flags, "0" for amounts and
 * the token, and "logout" for the state. saveUserData fills most keys at login. Later calls such
 * as setBalance, saveSession or the remitter savers overwrite single keys, and the last write of a
 * key wins.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * The logged-in user's data, kept in SharedPreferences. Every getter returns a non-null String,
 * since callers compare with equals. Several getters are one value under the names that the
 * screens use (getUserId = getUsername = getUid, getIp = getIpAddress, ...).
 */
public class UserSession {

    /**
     * The name of the preferences file that all instances share, so a value written through one
     * instance is read by the others.
     */
    private static final String PREFS = "UserSession";
    private final SharedPreferences prefs;

    public UserSession(Context context) {
        // The application Context keeps a long-lived session from holding an Activity.
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns fallback only when the key holds no value; a stored empty string is returned as it
     * is.
     */
    private String get(String key, String fallback) {
        return prefs.getString(key, fallback);
    }

    /**
     * Keys without their own fallback read as "", so equals checks on the result do not meet null.
     */
    private String get(String key) {
        return get(key, "");
    }

    /**
     * Takes alternating keys and values, so put("ip", "0", "balance", "12.50") writes two entries.
     * An odd count throws at the last key before commit, so nothing from that call is stored.
     */
    private void put(String... keysAndValues) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < keysAndValues.length; i += 2)
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        // commit writes the whole batch before returning, so a read made right after, from any
        // instance, sees every pair of the call.
        editor.commit();
    }

    /**
     * Stores the login reply, in AccountApi's argument order; a value's name is its key.
     */
    public void saveUserData(Context context, String state, String uid, String pwd, String balance, String lastlogin, String lastactivity, String email, String showad, String addunitid,
                             String apiToken, String language, String firstname, String lastname, String enablemobile, String enablepostpaid, String enabledth, String enabledatacard,
                             String enableelectricity, String enablegas, String enableinsurance, String enablemoneytransferimps, String enabledthconnection, String enablebusbooking,
                             String dob, String role, String providername, String lastrechargemn, String lastrechargeamt, String lastrechargetimestamp, String lastrechargestatus,
                             String allowaddbalance, String allowreversebalance, String allowrequestpayment, String allowupdatepaymentrequests, String showbackground,
                             String backgroundimagepath, String enableclareimps, String separatedmrbalance, String dmrbalance, String iconpath, String enablemembers,
                             String aadhaarnumber, String pancard, String gstin, String isaadharverified, String ispancardverified, String isgstinverified, String aadhaarfilepath,
                             String pancardfilepath, String validateaadharandpan, String panname, String showcustomermobileinelectricity, String enabletranservedmr,
                             String downlinemasterdistpackage, String downlinedistributorpackage, String downlineretailerpackage, String allowcreatevendor, String allowcreatedealer,
                             String allowcreatemdealer, String allowcreatesdealer, String enableinstantpaydmr, String enableekoimps) {
        // Everything is written in one batch, so these keys are never half-saved. Until this runs,
        // the getters below fall back to "false", "0" or "".
        put("state", state, "uid", uid, "pwd", pwd, "balance", balance, "lastlogin", lastlogin, "lastactivity", lastactivity, "email", email,
                "apiToken", apiToken, "firstname", firstname, "lastname", lastname, "enablemobile", enablemobile, "enablepostpaid", enablepostpaid,
                "enabledth", enabledth, "enabledatacard", enabledatacard, "enableelectricity", enableelectricity, "enablegas", enablegas,
                "enablemoneytransferimps", enablemoneytransferimps, "dob", dob, "role", role, "providername", providername, "lastrechargemn", lastrechargemn,
                "lastrechargeamt", lastrechargeamt, "lastrechargetimestamp", lastrechargetimestamp, "lastrechargestatus", lastrechargestatus,
                "allowaddbalance", allowaddbalance, "allowreversebalance", allowreversebalance, "allowrequestpayment", allowrequestpayment,
                "allowupdatepaymentrequests", allowupdatepaymentrequests, "showbackground", showbackground, "backgroundimagepath", backgroundimagepath,
                "separatedmrbalance", separatedmrbalance, "dmrbalance", dmrbalance, "enablemembers", enablemembers, "aadhaarnumber", aadhaarnumber,
                "pancard", pancard, "isaadharverified", isaadharverified, "ispancardverified", ispancardverified, "validateaadharandpan", validateaadharandpan,
                "allowcreatevendor", allowcreatevendor, "allowcreatedealer", allowcreatedealer, "allowcreatemdealer", allowcreatemdealer,
                "allowcreatesdealer", allowcreatesdealer, "enableinstantpaydmr", enableinstantpaydmr, "enableekoimps", enableekoimps);
    }

    /**
     * Login state, token and session key: used by the OTP login ("login") and by logout ("00").
     */
    public void saveSession(String state, String apiToken, String sessionKey) {
        // Overwrites the state and apiToken that saveUserData stored. getLoginState then returns
        // the new state, for example "00" after logout.
        put("state", state, "apiToken", apiToken, "sessionkey", sessionKey);
    }

    /**
     * Has the same effect as saveSession, under the other name that callers use.
     */
    public void saveValue(String state, String apiToken, String sessionKey) {
        saveSession(state, apiToken, sessionKey);
    }

    /**
     * An empty list stores "", which getMarquee then returns unchanged.
     */
    public void saveNotices(List<Notice> notices) {
        StringBuilder text = new StringBuilder();
        // Messages are separated by three spaces, and trim drops the trailing separator, so "A"
        // and "B" become "A   B".
        for (Notice notice : notices) text.append(notice.getMessage()).append("   ");
        put("marquee", text.toString().trim());
    }

    /**
     * Before any login is saved the state reads "logout", so a fresh install counts as logged out.
     */
    public String getLoginState() { return get("state", "logout"); }
    public String getLoginStatus() { return getLoginState(); }
    public String getUserId() { return get("uid"); }
    public String getUsername() { return getUserId(); }
    public String getUid() { return getUserId(); }
    public String getMobileNumber() { return getUserId(); }
    public String getPassword() { return get("pwd"); }
    public String getPwd() { return getPassword(); }
    /**
     * Reads "0" until a login stores a token. AppTestCase.post sends this value as apiToken.
     */
    public String getApiToken() { return get("apiToken", "0"); }
    public String getToken() { return getApiToken(); }
    public String getSessionKey() { return get("sessionkey"); }
    /**
     * Stored on its own; getIp returns "0" until this is first called.
     */
    public void setIp(String ip) { put("ip", ip); }
    public String getIp() { return get("ip", "0"); }
    public String getIpAddress() { return getIp(); }
    public String getRegId() { return get("regid"); }
    /**
     * setBalance overwrites the value from the login reply, so the balance follows the last write.
     */
    public String getBalance() { return get("balance", "0"); }
    public void setBalance(String balance) { put("balance", balance); }
    /**
     * The wallet balance, kept apart from the main balance. It reads "0" until the login reply
     * stores dmrbalance.
     */
    public String getDmrBalance() { return get("dmrbalance", "0"); }
    public String getWalletBalance() { return getDmrBalance(); }
    public String getFirstName() { return get("firstname"); }
    public String getLastName() { return get("lastname"); }
    public String getEmail() { return get("email"); }
    public String getDob() { return get("dob"); }
    public String getRole() { return get("role"); }
    /**
     * Reads the login's separatedmrbalance flag, or "false" when it is unset; the next three
     * getters return this same value.
     */
    public String getDmrEnabled() { return get("separatedmrbalance", "false"); }
    public String isDmrEnabled() { return getDmrEnabled(); }
    public String getDmrFlag() { return getDmrEnabled(); }
    public String getBalanceMode() { return getDmrEnabled(); }
    public String getBackgroundEnabled() { return get("showbackground", "false"); }
    public String getBackgroundImage() { return get("backgroundimagepath"); }
    public String getMarquee() { return get("marquee"); }
    public String getMarqueeText() { return getMarquee(); }
    public String getMarqueeHtml() { return getMarquee(); }
    /** The operators loaded at the dashboard's start (DashboardApi). */
    public List<OperatorItem> loadOperators() { return AppCache.operatorList; }
    /** The login reply's last recharge: operator, number, amount, time ("null": none), status. */
    public String[] getLastRecharge() {
        // Index 3 is the only slot whose fallback is not "". The other four read "" when the login
        // reply carried no recharge.
        return new String[]{get("providername"), get("lastrechargemn"), get("lastrechargeamt"), get("lastrechargetimestamp", "null"), get("lastrechargestatus")};
    }

    /**
     * PAN checks: on when the reply asks to validate Aadhaar and PAN; the strict check asks for both
     * numbers that the PAN form saves (getPanName is the Aadhaar number; the login's panname is always "").
     */
    public String getPanEnabled() { return get("validateaadharandpan", "false"); }
    public String getPanRequired() { return getPanEnabled(); }
    public String getStrictPanCheck() { return getPanEnabled(); }
    public String getPanNumber() { return get("pancard"); }
    public String getPanName() { return get("aadhaarnumber"); }
    /**
     * Both verification flags read "false" until the login reply stores them.
     */
    public String isProfileUpdated() { return get("isaadharverified", "false"); }
    public String isProfileVerified() { return get("ispancardverified", "false"); }

    public String isPaymentRequestEnabled() { return get("allowrequestpayment", "false"); }
    public String isUserPaymentRequestEnabled() { return get("allowupdatepaymentrequests", "false"); }
    /**
     * getCreditDebitFlag returns this same allowaddbalance value, while the reverse flag has its
     * own key.
     */
    public String getCreditVisibility() { return get("allowaddbalance", "false"); }
    public String getCreditDebitFlag() { return getCreditVisibility(); }
    public String getDebitVisibility() { return get("allowreversebalance", "false"); }
    public String isAddUserEnabled() { return get("enablemembers", "false"); }
    public String isRetailerListVisible() { return get("allowcreatevendor", "false"); }
    public String isDistributorListVisible() { return get("allowcreatedealer", "false"); }
    public String isMasterDistributorListVisible() { return get("allowcreatemdealer", "false"); }
    /**
     * Fixed at "false", whatever was saved.
     */
    public String getMobileUsernameFlag() { return "false"; }

    /** Recharge tabs: enablemobile, enablepostpaid, enabledatacard, enabledth, enableelectricity, enablegas. */
    public String getPrepaidStatus() { return get("enablemobile", "false"); }
    public String getPostpaidStatus() { return get("enablepostpaid", "false"); }
    public String getDataCardStatus() { return get("enabledatacard", "false"); }
    public String getDthStatus() { return get("enabledth", "false"); }
    public String getElectricityStatus() { return get("enableelectricity", "false"); }
    public String getUtilitiesStatus() { return get("enablegas", "false"); }
    /** Money-transfer tabs: enablemoneytransferimps (RBL and SPaisa), enableekoimps (Eko), enableinstantpaydmr (iPay). */
    public String getServiceTabStatus() { return get("enablemoneytransferimps", "false"); }
    /**
     * The tab titles are constants; only the status values come from the login reply.
     */
    public String getServiceTabTitle() { return "Money Transfer"; }
    public String getEkoMoneyStatus() { return get("enableekoimps", "false"); }
    public String getEkoMoneyTitle() { return "Eko Money"; }
    public String getLastTabStatus() { return get("enableinstantpaydmr", "false"); }
    public String getLastTabTitle() { return "iPay Money"; }

    /** Money-transfer customer, sender and remitter of the current DMR screen. */
    public void setSessionId(String sessionId) { put("sessionid", sessionId); }
    public String getSessionId() { return get("sessionid"); }
    public void setCustomerId(String customerId) { put("customerid", customerId); }
    public String getCustomerId() { return get("customerid"); }
    /**
     * setCustomerNumber and setLastCustomerNumber both write sendermobile, the key that
     * getCustomerNumber, getSenderMobile, getSenderNumber and getMobile read.
     */
    public void setCustomerNumber(String number) { setLastCustomerNumber(number); }
    public void setLastCustomerNumber(String number) { put("sendermobile", number); }
    public String getCustomerNumber() { return get("sendermobile"); }
    public String getSenderMobile() { return getCustomerNumber(); }
    public String getSenderNumber() { return getCustomerNumber(); }
    public String getMobile() { return getCustomerNumber(); }
    public void setGender(String gender) { put("gender", gender); }
    public String getGender() { return get("gender"); }
    public String getSenderName() { return get("sendername"); }
    public String getName() { return getSenderName(); }
    public void setRemitterCode(String code) { put("remitterid", code); }
    public String getRemitterCode() { return get("remitterid"); }
    public String getRemitterId() { return getRemitterCode(); }
    /** The iPay remitter's KYC state from the last lookup: "1" done. */
    public String getKycStatus() { return get("kycstatus"); }
    /**
     * saveNameAndLimit, saveDetails and saveRemitter all write the limit key, so this returns
     * whatever the last lookup saved, or "0" before any lookup.
     */
    public String getMonthlyLimit() { return get("limit", "0"); }
    public String getMaxAmount() { return getMonthlyLimit(); }
    /**
     * Reads "1" whenever no transfer type has been stored.
     */
    public String getTransferType() { return get("transfertype", "1"); }
    public String getBrandName() { return "Calrero"; }

    /**
     * Writes the sender name and limit in one commit, replacing what an earlier lookup left.
     */
    public void saveNameAndLimit(String name, String limit) {
        put("sendername", name, "limit", limit);
    }

    public void saveDetails(String balance, String name, String state, String id, String customerId, String stateDesc, String currency, String mobile) {
        // The balance argument is stored as the limit and mobile as sendermobile, so getMaxAmount
        // then returns this reply's balance.
        put("limit", balance, "sendername", name, "customerid", customerId, "sendermobile", mobile);
    }

    public void saveRemitter(String id, String name, String mobile, String address, String pincode, String city, String state, String kycStatus, String kycDocs, String considerLimit, String limitRemaining) {
        // limitRemaining becomes the limit and kycStatus the value that getKycStatus returns. The
        // sender name and mobile are replaced too.
        put("remitterid", id, "sendername", name, "sendermobile", mobile, "kycstatus", kycStatus, "limit", limitRemaining);
    }
}
