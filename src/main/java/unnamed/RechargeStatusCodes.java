/*
 * Maps recharge status code strings to fixed uppercase messages through an if-else chain; for
 * example, "1015" gives "INSUFFICIENT BALANCE". Codes outside the listed set, such as "1001" or
 * "1012", return null, and a null code throws NullPointerException at the first equals call. The
 * Context argument is not read.
 */
package unnamed;

import android.content.Context;

public class RechargeStatusCodes {

	/**
	 * Matching is exact, so "01000", or "1000" with a leading space, returns null.
	 */
	public static String errorMessageForCode(Context c, String code) {
		String result = null;
		if (code.equals("1000")) {
			result = "SUCCESS";
		} else if (code.equals("1002")) {
			result = "LOGIN FAILED";
		} else if (code.equals("1003")) {
			result = "ACCESS DENIED";
		} else if (code.equals("1004")) {
			result = "API NOT ASSIGNED";
		} else if (code.equals("1005")) {
			result = "INVALID MOBILE NUMBER";
		} else if (code.equals("1006")) {
			result = "INVALID AMOUNT";
		} else if (code.equals("1007")) {
			result = "DUPLICATE REQID";
		} else if (code.equals("1008")) {
			result = "NETWORK ERROR";
		} else if (code.equals("1009")) {
			result = "FREQUEST RECHARGE";
		} else if (code.equals("1010")) {
			result = "RECHARGE PENDING";
		} else if (code.equals("1011")) {
			result = "INTERNAL ERROR";
		} else if (code.equals("1013")) {
			result = "OPERATOR DOWN";
		} else if (code.equals("1014")) {
			result = "REFUND";
		} else if (code.equals("1015")) {
			result = "INSUFFICIENT BALANCE";
		} else if (code.equals("1016")) {
			result = "INSUFFICIENT MINIMUM BALANCE";
		} else if (code.equals("1017")) {
			result = "REFUND DECLINED";
		}
		return result;
	}
	
}
