/*
 * Translates between names and codes by scanning lists held in AppCache static fields, and also
 * offers a fixed provider-name table, a device-id read and a year-month-day date check. The scans
 * are linear with no early exit, so when several entries match, the later ones decide.
 * findOperatorCode is the only lookup that refills its list: when AppCache.operators is null or
 * empty it loads operators through UserSession and clears ApiConstants.operatorsStale.
 * readDeviceId and isValidDate need an instance and write shared fields on each call.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LookupHelper {

	/**
	 * Static, so every instance shares it, and each readDeviceId call overwrites it.
	 */
	private static TelephonyManager telephonyManager;

	/**
	 * Set by the constructor; the static lookups take their own Context argument instead of
	 * reading this field.
	 */
	Context appContext ;
	 
	public LookupHelper(Context c) {
		appContext=c ;
	}


	 
	/**
	 * Returns id unchanged when the list is null, empty or has no matching id. There is no
	 * break, so the last match wins. After a match, later entries are compared against the
	 * replaced value rather than the original id.
	 */
	public static String resolveName(Context c, String id) {
		String result = id ;
		if (AppCache.nameEntries != null && AppCache.nameEntries.size() > 0) {
			for (int i = 0; i < AppCache.nameEntries.size(); i++) {
				if (AppCache.nameEntries.get(i).getId().equals(result)) {
					result = AppCache.nameEntries.get(i).getName() ;
				}
			}
		}
		return result;
	}
	
	/**
	 * An entry matches only if the service type matches, the name matches and getEnabled() equals
	 * the exact string "true". Otherwise name is returned unchanged.
	 */
	public static String resolveOperatorCode(Context c, String name, String serviceType) {
		String result = name ;
		// As in resolveName, the comparison uses the running result, so after one match later
		// entries are tested against the code just taken, not the original name.
		if (AppCache.operatorList != null && AppCache.operatorList.size() > 0) {
			for (int i = 0; i < AppCache.operatorList.size(); i++) {
				if (AppCache.operatorList.get(i).getServiceType().equals(serviceType)
						&& AppCache.operatorList.get(i).getName().equals(result)
						&& AppCache.operatorList.get(i).getEnabled().equals("true")) {
					result = AppCache.operatorList.get(i).getCode() ;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same scan as resolveName over AppCache.aliasEntries, so matches chain: with entries A to B
	 * and then B to C, in that order, id A yields C.
	 */
	public static String resolveAlias(Context c, String id) {
		String result = id ;
		if (AppCache.aliasEntries != null && AppCache.aliasEntries.size() > 0) {
			for (int i = 0; i < AppCache.aliasEntries.size(); i++) {
				if (AppCache.aliasEntries.get(i).getId().equals(result)) {
					result = AppCache.aliasEntries.get(i).getName();
				}
			}
		}
		return result;
	}
	
	/**
	 * Unlike the resolve methods, returns null rather than the input when nothing matches,
	 * including when the reload from UserSession also yields a null or empty list. Each entry is
	 * compared with the original name, so the last matching entry's code wins, with no chaining.
	 */
	public static String findOperatorCode(Context c, String name) {
		String result = null ;
		if (AppCache.operators != null && AppCache.operators.size() > 0) {
			for (int i = 0; i < AppCache.operators.size(); i++) {
				if (AppCache.operators.get(i).getName().equals(name)) {
					result = AppCache.operators.get(i).getCode() ;
				}
			}
		} else {
			// The reload happens only on this empty-cache branch; a filled cache is never
			// refreshed here, whatever operatorsStale holds.
			AppCache.operators = new UserSession(c).loadOperators() ;
			ApiConstants.operatorsStale=false ;
			if (AppCache.operators != null && AppCache.operators.size() > 0) {
				for (int i = 0; i < AppCache.operators.size(); i++) {
					if (AppCache.operators.get(i).getName().equals(name)) {
						result = AppCache.operators.get(i).getCode() ;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null when the bank list is null, empty or has no entry with this name; there is no
	 * reload.
	 */
	public static String findBankCode(Context c, String name) {
		String result = null ;
		if (AppCache.banks != null && AppCache.banks.size() > 0) {
			for (int i = 0; i < AppCache.banks.size(); i++) {
				if (AppCache.banks.get(i).getName().equals(name)) {
					result = AppCache.banks.get(i).getCode() ;
				}
			}
		}
		return result;
	}
	
	public static String findStatusCode(Context c, String name) {
		// Starts at "0", so an unknown name or a missing status list yields "0" rather than null.
		String result = "0" ;
		if (AppCache.statuses != null && AppCache.statuses.size() > 0) {
			for (int i = 0; i < AppCache.statuses.size(); i++) {
				if (AppCache.statuses.get(i).getName().equals(name)) {
					result = AppCache.statuses.get(i).getCode() ;
				}
			}
		}
		return result;
	}
	
		/**
		 * A fixed, case-sensitive table independent of AppCache: "Idea" gives "4" but "idea" gives
		 * null, and a null serviceProvider throws NullPointerException at the first equals call.
		 */
		public static String getOperatorCode(Context c, String serviceProvider) {
			if (serviceProvider.equals("Loop Mobile")) {
				return "7";
			} else if (serviceProvider.equals("S Tel")) {
				return "9";
			} else if (serviceProvider.equals("Docomo Special")) {
				return "31";
			} else if (serviceProvider.equals("Videocon")) {
				return "14";
			} else if (serviceProvider.equals("T24 Special")) {
				return "96";
			} else if (serviceProvider.equals("MTNL DL Special")) {
				return "55";
			} else if (serviceProvider.equals("Virgin CDMA")) {
				return "28";
			} else if (serviceProvider.equals("MTS")) {
				return "16";
			} else if (serviceProvider.equals("Reliance CDMA")) {
				return "29";
			} else if (serviceProvider.equals("MTNL")) {
				return "8";
			} else if (serviceProvider.equals("Vodafone")) {
				return "5";
			} else if (serviceProvider.equals("BSNL CDMA")) {
				return "84";
			} else if (serviceProvider.equals("Videocon Special")) {
				return "30";
			} else if (serviceProvider.equals("Spice")) {
				return "10";
			} else if (serviceProvider.equals("Tata")) {
				return "6";
			} else if (serviceProvider.equals("MTNL DL Topup")) {
				return "54";
			} else if (serviceProvider.equals("BSNL")) {
				return "2";
			} else if (serviceProvider.equals("T24")) {
				return "90";
			} else if (serviceProvider.equals("MTS Blaze Prepaid")) {
				return "51";
			} else if (serviceProvider.equals("Virgin GSM")) {
				return "27";
			} else if (serviceProvider.equals("AirCel")) {
				return "11";
			} else if (serviceProvider.equals("AirTel")) {
				return "1";
			} else if (serviceProvider.equals("Tata Indicom Prepaid")) {
				return "63";
			} else if (serviceProvider.equals("Uninor")) {
				return "12";
			} else if (serviceProvider.equals("BSNL Special")) {
				return "32";
			} else if (serviceProvider.equals("Docomo")) {
				return "13";
			} else if (serviceProvider.equals("Uninor Special")) {
				return "46";
			} else if (serviceProvider.equals("Reliance GSM")) {
				return "3";
			} else if (serviceProvider.equals("Docomo CDMA")) {
				return "65";
			} else if (serviceProvider.equals("MTNL Mumbai Special")) {
				return "57";
			} else if (serviceProvider.equals("Idea")) {
				return "4";
			} else if (serviceProvider.equals("Virgin GSM Special")) {
				return "95";
			} else {
				return null;
			}
		}
		
		
		public String readDeviceId(Context c) {
			// Needs a Context whose TELEPHONY_SERVICE lookup returns a TelephonyManager; the
			// result is stored in the static field before use.
			telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			return (telephonyManager.getDeviceId());
		}
		
		private Pattern datePattern;
		private Matcher dateMatcher;
		 

		public boolean isValidDate(String date) {
		        // Accepts years 1900 to 2099 and one- or two-digit months 1 to 12 and days 1 to
		        // 31, separated by hyphens. Group 1 is the year, 2 its first two digits, 3 the
		        // month and 4 the day. For example, "2050-13-01" and "1899-01-01" fail here and
		        // return false.
		        datePattern = Pattern.compile("((19|20)\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])");
		        dateMatcher = datePattern.matcher(date);
		      if (dateMatcher.matches()) {
		            // The matcher is reset and searched again with find before the groups are
		            // read, so the groups come from that find rather than from the earlier full
		            // match.
		            dateMatcher.reset();
		            if (dateMatcher.find()) {
		                String day = dateMatcher.group(4);
		                String month = dateMatcher.group(3);
		                // The regex makes group 1 exactly four digits, so parseInt cannot fail
		                // here.
		                int year = Integer.parseInt(dateMatcher.group(1));
		                 if (day.equals("31") && (month.equals("4") || month.equals("6") || month.equals("9") ||
		                         month.equals("11") || month.equals("04") || month.equals("06") ||
		                         month.equals("09"))) {
		                    return false; // only 1,3,5,7,8,10,12 have 31 days
		                } else if (month.equals("2") || month.equals("02")) {
		                    // February: day 29 only in leap years
		                    if(year % 4 == 0){
		                        if (day.equals("30")) {
		                            return false;
		                        } else{
		                            return !day.equals("31");
		                        }
		                    }else{
		                        if (day.equals("29") || day.equals("30")) {
		                            return false;
		                        } else {
		                            return !day.equals("31");
		                        }
		                    }
		                } else {
		                    return true;
		                }
		            } else {
		                return false;
		            }
		        } else {
		            return false;
		        }
		    }
		
		
		
		
}
