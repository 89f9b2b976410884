/*
 * Creates one instance each of five helper classes when the class is first initialized and exposes
 * them through mutable public static fields.
 */
package unnamed;

public class ServiceLocator {

	public static InputValidator inputValidator = new InputValidator();
	public static RechargeStatusCodes errorCodes = new RechargeStatusCodes();
	public static NetworkChecker networkChecker = new NetworkChecker();
	public static NetworkHelper settingsHelper = new NetworkHelper();
	public static PrefsHelper cacheHelper = new PrefsHelper();

	
}
