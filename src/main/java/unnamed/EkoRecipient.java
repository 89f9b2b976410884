/*
 * Plain data holder for one Eko recipient: a reader of the reply fills it through the setters, and
 * the screens read it back through the getters. Every field starts as an empty string, so a getter
 * returns null only if its setter was given null. Values are stored exactly as passed in, with no
 * trimming, parsing or format checks, so account numbers, IFSC codes and flags stay raw text.
 */
package unnamed;

/**
 * One recipient of the Eko customer (an entry of recipient_list). All fields are strings and
 * default to empty rather than null.
 */
public class EkoRecipient extends BaseModel {

	/**
	 * Empty-string defaults let display code append or compare a field that the reply left out
	 * without a null check.
	 */
	private String verified         = "";
	private String otpRequired      = "";
	private String recipientId      = "";
	private String impsScheduled    = "";
	private String recipientName    = "";
	private String recipientIdType  = "";
	private String allowedChannel   = "";
	private String selfAccount      = "";
	private String rblbcRecipient   = "";
	private String account          = "";
	private String ifscStatus       = "";
	private String bank             = "";
	private String channel          = "";
	private String ifsc             = "";
	private String availableChannel = "";
	private String recipientMobile  = "";
	private String accountType      = "";

	/**
	 * Instances are built empty and filled one setter at a time, so a half-filled recipient is
	 * possible until every setter has run.
	 */
	public EkoRecipient () {}

	public String getRecipientId () {
		return recipientId;
	}

	public void setVerified ( String verified ) {
		this.verified = verified;
	}

	/**
	 * A flag kept as text, so callers compare strings rather than booleans.
	 */
	public String getImpsScheduled () {
		return impsScheduled;
	}

	public void setOtpRequired ( String otpRequired ) {
		this.otpRequired = otpRequired;
	}

	public String getRecipientName () {
		return recipientName;
	}

	/**
	 * Passing null here overrides the empty default, so getRecipientId would then return null.
	 */
	public void setRecipientId ( String recipientId ) {
		this.recipientId = recipientId;
	}

	public String getAccount () {
		return account;
	}

	public void setImpsScheduled ( String impsScheduled ) {
		this.impsScheduled = impsScheduled;
	}

	public String getBank () {
		return bank;
	}

	public void setRecipientName ( String recipientName ) {
		this.recipientName = recipientName;
	}

	public String getIfsc () {
		return ifsc;
	}

	public void setRecipientIdType ( String recipientIdType ) {
		this.recipientIdType = recipientIdType;
	}

	public String getRecipientMobile () {
		return recipientMobile;
	}

	public void setAllowedChannel ( String allowedChannel ) {
		this.allowedChannel = allowedChannel;
	}

	public void setSelfAccount ( String selfAccount ) {
		this.selfAccount = selfAccount;
	}

	public void setRblbcRecipient ( String rblbcRecipient ) {
		this.rblbcRecipient = rblbcRecipient;
	}

	/**
	 * Stored as given, so any leading zeros in the account number are kept.
	 */
	public void setAccount ( String account ) {
		this.account = account;
	}

	public void setIfscStatus ( String ifscStatus ) {
		this.ifscStatus = ifscStatus;
	}

	public void setBank ( String bank ) {
		this.bank = bank;
	}

	public void setChannel ( String channel ) {
		this.channel = channel;
	}

	/**
	 * No format check happens here; the code is shown back exactly as it was set.
	 */
	public void setIfsc ( String ifsc ) {
		this.ifsc = ifsc;
	}

	public void setAvailableChannel ( String availableChannel ) {
		this.availableChannel = availableChannel;
	}

	public void setRecipientMobile ( String recipientMobile ) {
		this.recipientMobile = recipientMobile;
	}

	public void setAccountType ( String accountType ) {
		this.accountType = accountType;
	}

}
