/*
 * Holds the app's shared static values: request key strings, label and message text, endpoint
 * URLs, and mutable app-wide state such as flags, counters, listener references and a Context.
 * Endpoint URLs are built by string concatenation from a few base fields when the class
 * initializes, in declaration order, so each base field must be declared above the URLs that read
 * it. Most fields are public and non-final, so any code may reassign them, but a derived URL keeps
 * the text computed at initialization. Reference fields without an initializer, such as the
 * listeners and the Context, stay null until other code assigns them.
 */
package unnamed;

import android.content.Context;

public class ApiConstants{
	/**
	 * Static reference with no initializer, so it is null until other code assigns it; a read made
	 * before that gets null.
	 */
	public static ActionListener eko2Api ;

	  /**
	   * Same text as labelTransferLimit without the trailing rupee sign and space, so it reads as
	   * a standalone heading rather than a prefix for an appended amount.
	   */
	  public static	 String labelTransferLimitShort = "\uf283 Transfer Limit Available";
	      /**
	       * Differs from msgDeductFive only in the deducted amount, 3 instead of 5; the credited
	       * amount of 1 is the same in both.
	       */
	      public static	 String msgDeductThree = "This will deduct ₹ 3 from your wallet and ₹ 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";
	 	/**
	 	 * Both extensions include the leading dot, so they append straight onto a base name:
	 	 * "photo" + fileExtPng gives "photo.png".
	 	 */
	 	public static	 String fileExtPng = ".png";
		public static	 String fileExtJpg = ".jpg";
		/**
		 * Has no trailing slash, so every URL derived from it appends a segment that starts with
		 * "/"; for example, loginUrl is baseUrl followed by "/login". The derived values are
		 * computed once at class initialization, so reassigning baseUrl later leaves them holding
		 * the old text.
		 */
		public static String baseUrl = "https://www.topupservice.example//ws/mobile/v5";
		public static String viewBillUrl = "https://www.topupservice.example//ws/viewbill";
		public static boolean enabled = false;

		/**
		 * Key strings are used verbatim, so case and spelling matter. Several are defined more
		 * than once with identical text: keyType and keyTypeAlt both hold "type", and keyAmount
		 * and keyAmountLong both hold "amount".
		 */
		public static String keyTitle = "title";
		public static String keyMessage = "message";
		public static String keyJson = "json";
		public static String keyUid = "uid";
		 public static	 String keyPwd = "pwd";
		public static String keyIp = "ip";
		public static String keyLocation = "location";
		public static String keyRegId = "regid";
		public static String keyOtp = "otp";
		public static String keyMobile = "mobile";
		public static String keyEmail = "email";
		public static String keyName = "name";
		public static String keyFirstName = "fname";
		public static String keyLastName = "lname";
		public static String keyDob = "dob";
	    public static	 String keyAadhaarNumber = "aadhaarnumber";
	    public static	 String keyPanCard = "pancard";
	    /**
	     * Base for the dmr...Url group further down. Like baseUrl it lacks a trailing slash, so
	     * each derived URL appends a segment beginning with "/", as in dmrBalanceUrl ending in
	     * "/getBalance".
	     */
	    public static	 String dmrSPaisaUrl = "https://www.topupservice.example//ws/dmrSPaisa";
		public static String appVersion = "1.2";
		public static	 String zeroText = "0";
		public static	 boolean showProgress = true;
		public static	 String oneLabel = "ONE";
		public static	 String colonSeparator = ":";
		 public static	 String menuReports = "Reports";
		 public static	 String menuDashboard = "DashBoard";
	     public static	 String menuRechargeHistory = "Recharge History";
		public static	 String  menuDmrHistory = "DMR History";
		        public static	 String menuDownlineHistory = "DownLine Transaction History";
	public static	 String   menuTransactionSearch = "Transaction Search";
	/**
	 * menuRechargeCommission carries a trailing space, so an equality test against it only
	 * succeeds if the other string has the same space.
	 */
	public static	 String    menuRechargeCommission = "Recharge Commission ";
	public static	 String menuBankDetails = "Bank Details";
		         public static	 String menuPaymentRequest = "Payment Request";
		  public static	 String   menuAccountFills = "Account Fills";
		              public static	 String menuDmrAccountFills = "DMR Account Fills";
		          public static	 String menuUserPaymentRequest = "User Payment Request";
		 public static	 String   menuViewBill = "View Bill";
		public static	 String  menuProfile = "Profile";
		         public static	 String menuChangePassword = "Change Password";
		   public static	 String  menuNotifications = "Notifications";
		   public static	 String  menuContactUs = "Contact Us";
		 public static	 String    menuAboutUs = "About Us";
		public static	 String menuFeedback = "Share Your Feedback";
		public static	 String menuLogout = "Logout";
		public static	 String space = " ";
		/**
		 * Same text as panelRetailerCopy, but the two are separate fields, so reassigning one
		 * leaves the other unchanged; the same holds for each distributor panel label and its Copy
		 * twin.
		 */
		public static	 String panelRetailer = "Retailer Panel";
	public static	 String keyGstin = "gstin";

	 public static	 String keyAadhaarCopy = "aadhaarcopy";
	  public static	 String keyPanCopy = "pancopy";
	  public static	 String keyApiToken = "apiToken";
		public static	 String keyOffset = "offset";
	public static	 String keyRows = "rows";
	public static	 String keyDateFrom = "dt1";
	public static	 String keyDateTo = "dt2";
		/**
		 * Paging defaults are kept as strings: "50" rows from offset "0", with defaultRowsSmall
		 * giving "10". They are independent of the int pageSize of 20, so changing one kind does
		 * not change the other.
		 */
		public static	 String    defaultRowsText = "50";
		  public static	 String    defaultOffsetText = "0";
		 /**
		  * Mutable static counter starting at 0; as a static field it is one value shared by all
		  * code in the process, and the same holds for sessionCounter and errorCount.
		  */
		 public static	 int retryCount = 0;

		  public static	 String    defaultRowsSmall = "10";
		 public static	 boolean retryEnabled = true;
		public static	 boolean  debugMode = false;
		 public static	 int pageSize = 20;
		 public static	 int pageIndex = 0;
		public static	 String keyMn = "mn";
		public static	 String keyFormat = "format";
		public static	 String keyOperator = "op";
		public static	 String keyAmountShort = "amt";
		 public static	 String keyField1 = "field1";
	public static	 String keyField2 = "field2";
	public static	 String keyRequestId = "reqid";
	public static	 String keyOldPassword = "oldpassword";
	public static	 String keyNewPassword = "newpassword";
		  /**
		   * 5000 milliseconds, that is five seconds.
		   */
		  public static	 int timeoutMillis = 5000;
		public static	 String keyVersion = "version";
		public static	 String keyLastNameFull = "lastname";
		 public static	 String keyMothersMaidenName = "mothersMaidenName";
		  public static	 String keyStateCode = "statecode";
	public static	 String keyBirthday = "birthday";
	public static	 String keyGender = "gender";
	public static	 String keyAddress = "address";
	public static	 String keyBenAccountNumber = "benAccountNumber";
	public static	 String keyBenNick = "benNick";
	public static	 String keyBenIfsc = "benIFSC";
	public static	 String keyBenName = "benName";
	public static	 String keyBenMobile = "benMobile";
	public static	 String keyOtc = "otc";
	public static	 String keyOtcRefCode = "otcrefcode";
	public static	 String keyBenCode = "benecode";
	public static	 String keyBeneIfsc = "beneifsc";
	public static	 String keyAmountLong = "amount";
	public static	 String keyTransRefId = "transRefId";
	public static	 String keyImpsType = "impstype";
		  public static	 boolean logoutOnExit = true;
		 public static	 String transferOtc = "OTC";
		public static	 String  custTypeCode = "CUST";
		public static	 String ifscLabel = "IFSC";
		public static	 String keyRole = "role";
		public static	 String keyPackageId="packageid";
		public static	 String keyUsername="username";
		public static	 String labelAddress = "Address";
		public static	 String panelDistributor = "Distributor Panel";
		public static	 String panelMasterDistributor = "Master Distributor Panel";
	      public static	 String panelSuperDistributor = "Super Distributor Panel";
		public static	 String panelRetailerCopy = "Retailer Panel";
		public static	 String panelDistributorCopy = "Distributor Panel";
		public static	 String panelMasterDistributorCopy = "Master Distributor Panel";
       public static	 String panelSuperDistributorCopy = "Super Distributor Panel";
		       public static	 String tagOnCreate = "oncreate()";
        public static	 String tagSetAnimationLogin = "setAnimationLogin()";
	public static	 String tagAnimationLogin2 = "animationLogin2()";
	public static	 String  tagAnimationLogin3 = "animationLogin3()";
	/**
	 * The embedded newline puts the rupee sign on a second line, so an amount appended to this
	 * string appears below "Account Balance is"; msgAccountBalance follows the same layout.
	 */
	public static	 String balanceLabelLine = "Account Balance is \n ₹ ";
		public static	 String balanceLabel = "Balance : ₹ ";
     public static	 String rupeePrefix = "₹ ";
	 public static	 String labelMain = "Main ";
	 public static	 String labelDmr = "DMR ";
     /**
      * Both suffixes begin with a space so they can follow a number directly: "100" + suffixCr
      * gives "100 CR".
      */
     public static	 String suffixCr = " CR";
	public static	 String  suffixDr = " DR";
	 public static	 String labelCardBalance = "\uf0d6 Card Balance ₹ ";
    /**
     * Ends with the rupee sign and a space, so a value concatenated after it reads as the amount,
     * as with balanceLabel and labelCardBalance.
     */
    public static	 String labelTransferLimit = "\uf283 Transfer Limit Available ₹ ";
	public static	 String msgDeductFive = "This will deduct ₹ 5 from your wallet and ₹ 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";
	public static	 String     msgAccountBalance = "Your Account Balance is \n ₹ ";
	 public static	 String keySession = "session";
	 public static	 String keyNumber = "number";
	public static	 String keyPin = "pin";
	public static	 String keyFirstname = "firstname";
	/**
	 * Day-month-year with hyphens, the reverse order of dateFormatYmd. LookupHelper.isValidDate
	 * requires a leading four-digit year, so strings in this day-first layout fail it.
	 */
	public static	 String dateFormatDmy = "dd-MM-yyyy";
	 public static	 String keyIfsc = "ifsc";
	public static	 String keyAcno = "acno";
	public static	 String keyType = "type";
	public static	 String keyAmount = "amount";
	public static	 String  keyTranId = "tranid";
    public static	 int sessionCounter = 0;
    /**
     * Ends with a slash, as do pathMobileV5 and pathRblDmr, so the final URLs built from them
     * append a bare segment: baseUrlRoot + pathRblDmr + "Login" gives the root followed by
     * "ws/rbldmr/Login".
     */
    public static	 String     baseUrlRoot = "https://www.topupservice.example//";
    public static	 String	     pathMobileV5 = "ws/mobile/v5/";

   public static	 String pathRblDmr = "ws/rbldmr/";
   public static	 String     labelBankName = "Bank Name : ";
	public static	 String   keyUser = "user";
     /**
      * Role names are exact, case-sensitive strings; the two multi-level roles use the short forms
      * "MDealer" and "SDealer".
      */
     public static	 String roleVendor = "Vendor";
  public static	 String roleDealer = "Dealer";
  public static	 String   roleMasterDealer = "MDealer";
      public static	 String roleSuperDealer = "SDealer";
		/**
		 * Starts true. LookupHelper.findOperatorCode sets it to false right after reloading
		 * AppCache.operators from UserSession, which happens only when that cache is null or
		 * empty.
		 */
		public static	 boolean operatorsStale = true;
	 public static	 boolean keepAliveEnabled = true;
 public static	 boolean  offlineMode = false;
	public static	 String  keyPaymentModeId = "paymentmodeid";
	public static	 String keyPaymentInfo = "paymentinfo";
	public static	 String keyBankId = "bankid";
	public static	 String keyInput = "input";
	 public static	 String keyTypeAlt = "type";
	 public static	 String   keyPrId = "prid";
    public static	 String keyStatus = "status";
	public static	 String keyFrom = "from";
	public static	 String keyTo = "to";
	public static	 String keyId = "id";
	/**
	 * These listener references, like the other listener fields here, start null and must be
	 * assigned by other code before use.
	 */
	public static ActionListener dmrApi ;
   public static ActionListener dmrApiSecondary ;
    public static TabReloadListener dmrTabReloadListener ;
	public static	 String msgDeductFiveAlt = "This will deduct ₹ 5 from your wallet and ₹ 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";
	public static	 String keyBencode = "bencode";
    public static	 String keyOrgAckNo = "orgackno";
	public static	 String keyAcName = "acname";
	public static	 String keyBank = "bank";

	 public static	 String dateFormatYmd = "yyyy-MM-dd";
	  /**
	   * Keys in this group use snake_case, such as "recipient_id" and "client_ref_id", unlike
	   * earlier camelCase keys such as "benAccountNumber".
	   */
	  public static	 String keyRecipientId = "recipient_id";
	public static	 String keyBankIdEko = "bank_id";
	 public static	 String keyClientRefId = "client_ref_id";
		public static	 String keyHoldTimeout = "hold_timeout";
	public static	 String keyState = "state";
	public static	 String keyAuthType = "auth_type";
	public static	 String keyAuth = "auth";
 public static	 String keyChannel = "channel";
public static	 String keyTid = "t_id";
 public static	 String keyBid = "bid";
public static	 String keyIdEko = "id";
public static	 String keyBencodeEko = "bencode";
public static	 String      keyBankEko = "bank";
 public static	 String keyAcNameEko = "acname";
 public static	 String keyAcnoEko = "acno";
public static	 String keyIfscEko = "ifsc";
 public static	 String keyIsImpsScheduled = "is_imps_scheduled";
public static	 String keyMob = "mob";
public static	 String emptyText = "";
 public static	 String keyAgent = "agent";
    public static	 String keyAmountAbbrev = "amt";
	public static	 String keyTidShort = "tid";
	 public static	 String keyTxn = "txn";
 public static ActionListener ekoApi ;
   public static ActionListener ekoApiSecondary ;
    public static TabReloadListener ekoTabReloadListener ;
	public static	 String labelBankAccount = "Bank Account Number : ";
	public static	 String labelBankIfsc = "Bank IFSC Code : ";
	public static	 String labelTransferType = "Transfer Type : ";
	public static	 String labelStatus = "Status : ";
	public static	 String labelAmount = "Amount : ";
	public static	 String labelTransId = "Trans ID : ";
    public static	 String labelTimestamp = "Timestamp : ";
    /**
     * Base for the eko...Url group below, which appends slash-prefixed segments; rechargeEkoUrl is
     * the exception and builds on baseUrl instead.
     */
    public static	 String ekoDmrUrl = "https://www.topupservice.example//ws/ekodmr";
	public static	 String keyCustId = "cust_id";
	public static	 String keyRecipientName = "recipient_name";
	public static	 String keyRecipientMobile = "recipient_mobile";
	/**
	 * The same tag appears inside msgMaintenance, so that message shows line breaks only where the
	 * text is rendered as HTML.
	 */
	public static	 String htmlBreak = "<br/>";
	public static	 String keyAcnoIpay = "acno";
    /**
     * The trailing space separates the prefix from a number appended after it.
     */
    public static	 String prefixIndiaCode = "+91 ";
	public static	 String msgOtpVerification = "Otp verification...";
	/**
	 * Each of these three labels puts the rupee sign on a new line after its caption, ready for an
	 * appended amount.
	 */
	public static	 String labelTotalLimit = "Total Limit\n₹ ";
	public static	 String labelConsumed = "Consumed\n₹ ";
	public static	 String labelRemaining = "Remaining\n₹ ";
	                      public static	 String keyMobileNumber = "mobile_number";
    public static	 String keyAadhaarNumberIpay = "aadhaar_number";
	public static	 String  keyAadhaarCard = "aadhaar_card";
	public static	 String keyAccount = "account";
	public static	 String keyFilename = "filename";
	/**
	 * Null until other code assigns it, like the listener fields.
	 */
	public static KycApi ipayKycApi ;
	/**
	 * Holds the same text as baseUrlRoot, and pathMobileV5Ipay matches pathMobileV5. They are
	 * separate fields, though, so the ipay...Url values depend only on these two fields and
	 * pathIpayDmr.
	 */
	public static	 String baseUrlIpay = "https://www.topupservice.example//";
	public static	 String  pathMobileV5Ipay = "ws/mobile/v5/";
	public static	 String       pathIpayDmr = "ws/ipaydmr/";
	/**
	 * Built from qualified references at class initialization. Java accepts the qualified form
	 * ApiConstants.baseUrlIpay even before that field's declaration, but the reference then reads
	 * null. Moving these URL lines above the base fields would therefore make each URL start with
	 * the text "null".
	 */
	public static	 String ipayBankDetailsUrl   = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "bank_details";
    public static	 String ipayKycRemitterUrl   = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "kyc_remitter";
	public static	 String ipayKycRemitterValidateUrl    = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "kyc_remitter_validate";
    public static	 String   msgUploadKyc = "Upload KYC to increase limit";
    public static	 String      msgKycPending = "Your KYC details Pending For Approval.....";
	public static	 String ipayRemitterDetailsUrl    = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "remitter_details";
	public static	 String ipayRemitterUrl   = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "remitter";
		public static	 String ipayHistoryUrl   = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "gethistoryipaydmr";
	/**
	 * These are final, so they cannot be reassigned. They are still not compile-time constants,
	 * because they read non-final fields, and their text is fixed when the class initializes,
	 * unlike the non-final ipay URLs above.
	 */
	public static final String ipayBanksUrl               = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "getbanks";
	public static final String       ipayBeneficiaryRegisterUrl            = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "beneficiary_register";
	public static final String ipayBeneficiaryResendOtpUrl         = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "beneficiary_resend_otp";
	public static final String ipayBeneficiaryRegisterValidateUrl  = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "beneficiary_register_validate";
	/**
	 * Uses pathMobileV5Ipay rather than pathIpayDmr, so it produces the same text as
	 * rechargeMobileUrl does from baseUrlRoot and pathMobileV5.
	 */
	public static final String      ipayRechargeUrl    = ApiConstants.baseUrlIpay + ApiConstants.pathMobileV5Ipay + "Recharge";
	public static final String ipayRechargeIpayUrl     = ApiConstants.baseUrlIpay + ApiConstants.pathMobileV5Ipay + "rechargeipay";
	public static final String ipayBeneficiaryRemoveUrl              = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "beneficiary_remove";
	public static final String ipayBeneficiaryRemoveValidateUrl      = ApiConstants.baseUrlIpay + ApiConstants.pathIpayDmr + "beneficiary_remove_validate";
   /**
    * Same text as msgDeductFive and msgDeductFiveAlt; each is an independent field.
    */
   public static	 String msgDeductFiveIpay = "This will deduct ₹ 5 from your wallet and ₹ 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";
   	public static	 String keyBencodeIpay = "bencode";
	public static	 String keyOrgAckNoIpay = "orgackno";
	public static	 String keyAcNameIpay = "acname";
    public static	 String keyBankIpay = "bank";
	public static	 String keyIfscIpay = "ifsc";
	


   	       /**
   	        * Static Context with no initializer, null until other code stores one. Because it is
   	        * static, whatever it holds lasts as long as the class stays loaded, not just for one
   	        * screen.
   	        */
   	       public static Context appContext ;

/**
 * All five of these references are null until assigned elsewhere.
 */
public static ActionListener retailerApi ;
public static ActionListener distributorApi ;
public static ActionListener masterDistributorApi ;
public static ActionListener superDistributorApi ;
public static AcceptListener apiHelper ;
	/**
	 * msgMaintenance embeds "<br/>" tags, while the other error texts here are single plain lines.
	 */
	public static	 String msgNotFound = "The requested resource could not be found but may be available in the future."; 
  public static	 String msgGenericError = "A generic error message, given when an unexpected condition was encountered and no more specific message is suitable";
     public static	 String msgMaintenance = "We’ll be back soon!<br/>Sorry for the inconvenience as we’re performing some maintenance at the moment. We’ll be back online shortly!<br/>— Dev Team<br/>";
public static	 String msgGatewayTimeout = "The server was acting as a gateway or proxy and did not receive a timely response from the upstream server."; 
	public static	 String msgInternalError = "Internal Server Error"; 
	  public static	 String msgUploadDirFailed = "Oops! Failed create  Android File Upload directory";
   public static	 String keyLogout = "logout";
	public static	 String zeroPadded = "00";
   public static	 String msgPleaseWait = "please wait...";
   public static	 int errorCount = 0;
public static	 String labelVersion = "Version ";
/**
 * Both end with "id=", so a package name appended directly completes the store link.
 */
public static	 String playStoreUrl = "http://play.google.com/store/apps/details?id=";
public static	 String marketUrl = "market://details?id=";
public static	 String rootUrl = "https://www.topupservice.example/";
/**
 * Each URL here is baseUrl plus a fixed segment, joined once at class initialization; rechargeUrl,
 * for instance, is the v5 path followed by "/recharge".
 */
public static	 String   loginUrl = baseUrl + "/login";
public static	 String loginOtpUrl = baseUrl + "/loginOTP";
public static	 String forgotUrl = baseUrl + "/forgot";
public static	 String registerUrl = baseUrl + "/register";
public static	 String operatorsUrl = baseUrl + "/operators";
public static	 String getOperatorUrl = baseUrl + "/getoperator";
public static	 String transactionsUrl = baseUrl + "/transactions";
public static	 String transactionsDmrUrl = baseUrl + "/transactionsdmr";
public static	 String rechargeUrl = baseUrl + "/recharge";
public static	 String transactionSearchUrl = baseUrl + "/tranSearch";
public static	 String complaintUrl = baseUrl + "/complaint";
public static	 String changePasswordUrl = baseUrl + "/change";
public static	 String commissionUrl = baseUrl + "/commission";
public static	 String   banksUrl = baseUrl + "/banks";
public static	 String settingsUrl = baseUrl + "/getsettings";
public static	 String feedbackUrl = baseUrl + "/feedback";
public static	 String  lastTenTxnsUrl = baseUrl + "/getlasttentxns";
public static	 String createUserUrl = baseUrl + "/createuser";
public static	 String packagesUrl = baseUrl + "/packages";
public static	 String paymentModesUrl = baseUrl + "/paymentmodes";
public static	 String addBalanceUrl = baseUrl + "/addbalance";
public static	 String    reverseBalanceUrl = baseUrl + "/reversebalance";
public static	 String usersUrl = baseUrl + "/users";
public static	 String searchUserUrl = baseUrl + "/searchuser";
public static	 String paymentRequestUrl = baseUrl + "/paymentrequest";
public static	 String myPaymentRequestsUrl = baseUrl + "/mypaymentrequests";
	public static	 String deletePaymentRequestUrl = baseUrl + "/paymentrequestdelete";
public static	 String  paymentRequestsUrl = baseUrl + "/paymentrequests";
public static	 String updatePaymentRequestStatusUrl = baseUrl + "/updatepaymentrequeststatus";
public static	 String myStatementUrl = baseUrl + "/mystatement";
	public static	 String myStatementNewUrl = baseUrl + "/mystatementnew";
public static	 String updateProfileUrl = baseUrl + "/updateprofile";
public static	 String downlineUsersUrl = baseUrl + "/getdownlineusers";
public static	 String downlineTransactionsUrl = baseUrl + "/getdownlinetransactions";
public static	 String myStatementDmrUrl = baseUrl + "/mystatementnewdmr";
public static	 String notificationsUrl = baseUrl + "/notifications";
public static	 String clearNotificationsUrl = baseUrl + "/clearnotifications";
public static	 String todaysReportUrl = baseUrl + "/todaysreport";
public static	 String todaysReportDmrUrl = baseUrl + "/todaysreportdmr";
  /**
   * Derived from dmrSPaisaUrl, which is declared near the top of the class, so it is already set
   * when these lines run.
   */
  public static	 String dmrBalanceUrl = dmrSPaisaUrl + "/getBalance";
public static	 String dmrValidateCustomerUrl = dmrSPaisaUrl + "/validateCustomer";
public static	 String dmrRegisterCustomerUrl = dmrSPaisaUrl + "/registerCustomer";
public static	 String  dmrAddBeneficiaryUrl = dmrSPaisaUrl + "/addBeneficiary";
public static	 String dmrAddBeneficiaryOtcUrl = dmrSPaisaUrl + "/addBeneficiaryOTC";
public static	 String  dmrAddBeneficiaryOtcResendUrl = dmrSPaisaUrl + "/addBeneficiaryOTCResend";
public static	 String dmrBeneficiariesUrl = dmrSPaisaUrl + "/getBeneficiaries";
public static	 String   dmrRemitUrl = dmrSPaisaUrl + "/remit";
public static	 String     dmrDeleteBeneficiaryUrl = dmrSPaisaUrl + "/deleteBeneficiary";
public static	 String dmrReInitializeUrl = dmrSPaisaUrl + "/reInitialize";
public static	 String  dmrBanksUrl = dmrSPaisaUrl + "/getbanks";
public static	 String dmrTransactionHistoryUrl = dmrSPaisaUrl + "/getTransactionHistory";
public static	 String dmrValidateBeneficiaryUrl = dmrSPaisaUrl + "/validateBeneficiary";
/**
 * payuDataUrl chains from payuWsUrl, so it ends with both appended segments after rootUrl;
 * payuWsUrl must stay declared above it.
 */
public static	 String payuWsUrl = rootUrl + "/ws";
public static	 String payuSuccessUrl = rootUrl + "/callbackPayUSuccess.ashx";
public static	 String payuFailUrl = rootUrl + "/callbackPayUFail.ashx";
public static	 String payuDataUrl = payuWsUrl + "/getPayUData";

/**
 * Final URLs for the rbldmr path. Each joins baseUrlRoot, pathRblDmr and an endpoint name with no
 * separator added, relying on the trailing slashes of the two prefix fields.
 */
public static final String dmrLoginUrl                             = baseUrlRoot + pathRblDmr + "Login";
public static final String          dmrKeepAliveUrl                        = baseUrlRoot + pathRblDmr + "KeepAlive";
public static final String dmrQueryRegistrationUrl                 = baseUrlRoot + pathRblDmr + "QueryRegistration";
public static final String dmrSenderRegistrationUrl                = baseUrlRoot + pathRblDmr + "SenderRegistration";
public static final String dmrQueryBeneficiaryListUrl              = baseUrlRoot + pathRblDmr + "QueryBeneficiaryList";
public static final String dmrBeneficiaryRegistrationUrl           = baseUrlRoot + pathRblDmr + "BeneficiaryRegistration";
public static final String dmrResendBeneficiaryOtpUrl         = baseUrlRoot + pathRblDmr + "ReSendBeneficiaryRegistrationOTP";
public static final String dmrValidateBeneficiaryRegistrationUrl   = baseUrlRoot + pathRblDmr + "ValidateBeneficiaryRegistration";
public static final String dmrDeactivateBeneficiaryUrl             = baseUrlRoot + pathRblDmr + "DeactivateBeneficiary";
public static final String dmrValidateDeactivateBeneficiaryUrl     = baseUrlRoot + pathRblDmr + "ValidateDeactivateBeneficiary";
public static final String dmrHistoryUrl                           = baseUrlRoot + pathRblDmr + "gethistory";
public static final String dmrValidateRefundAcVerifyUrl            = baseUrlRoot + pathRblDmr + "ValidateRefundTransactionAcVerify";
       public static final String dmrRefundTransactionUrl                 = baseUrlRoot + pathRblDmr + "RefundTransaction";
       public static final String dmrValidateRefundTransactionUrl         = baseUrlRoot + pathRblDmr + "ValidateRefundTransaction";

       /**
        * Both use pathMobileV5; rechargeMobileUrl holds the same text as ipayRechargeUrl even
        * though the two are built from different fields.
        */
       public static final String rechargeRblUrl                          = baseUrlRoot + pathMobileV5 + "Rechargerbl";
       public static final String rechargeMobileUrl                       = baseUrlRoot + pathMobileV5 + "Recharge";

       /**
        * Non-final and computed at class initialization from ekoDmrUrl, so changing ekoDmrUrl
        * later does not update them.
        */
       public static String ekoGetCustomersUrl            = ekoDmrUrl + "/GetCustomers";
       public static String ekoCreateCustomerUrl          = ekoDmrUrl + "/CreateCustomer";
       public static String ekoVerificationUrl            = ekoDmrUrl + "/Verification";
       public static String ekoAddRecipientUrl            = ekoDmrUrl + "/AddReceipent";
       public static String       ekoGetRecipientUrl            = ekoDmrUrl + "/GetReceipent";
       public static String ekoGetAllRecipientsUrl        = ekoDmrUrl + "/GetAllReceipents";
       public static String ekoDeleteRecipientUrl         = ekoDmrUrl + "/DeleteReceipent";
       public static String ekoHistoryUrl                 = ekoDmrUrl + "/gethistory";
       public static String ekoSendMoneyUrl               = ekoDmrUrl + "/SendMoney";
       public static String ekoResendRefundOtpUrl         = ekoDmrUrl + "/ResendRefundOtp";
       public static String ekoRefundUrl                  = ekoDmrUrl + "/Refund";
       /**
        * Built on baseUrl, not ekoDmrUrl, so it sits under the mobile v5 path rather than the
        * ekodmr path.
        */
       public static String rechargeEkoUrl                = baseUrl + "/rechargeeko";

}
