package unnamed;

/**
 * One transaction history row. All fields are strings, amounts and dates included, and default to
 * empty rather than null.
 */
public class TransactionRecord extends BaseModel {

	private String txnId 			= "";
	private String txnType 			= "";
	private String amount 			= "";
	private String balance 			= "";
	private String date				= "";
	private String remark			= "";
	private String mobile     		= "";
	private String name       		= "";
	private String address    		= "";
	private String status     		= "";
	private String bankName   		= "";
	private String accountNo  		= "";
	private String ifsc       		= "";
	private String reference  		= "";
	private String bankCode   		= "";
	private String message    		= "";
	private String code       		= "";

	public TransactionRecord () {}

	public String getAmount () {
		return amount;
	}

	public void setTxnId ( String txnId ) {
		this.txnId = txnId;
	}

	public String getBalance () {
		return balance;
	}

	public void setTxnType ( String txnType ) {
		this.txnType = txnType;
	}

	public String getDate () {
		return date;
	}

	public void setAmount ( String amount ) {
		this.amount = amount;
	}

	public String getStatus () {
		return status;
	}

	public void setBalance ( String balance ) {
		this.balance = balance;
	}

	public String getAccountNo () {
		return accountNo;
	}

	public void setDate ( String date ) {
		this.date = date;
	}

	public String getReference () {
		return reference;
	}

	public void setRemark ( String remark ) {
		this.remark = remark;
	}

	public String getMessage () {
		return message;
	}

	public void setMobile ( String mobile ) {
		this.mobile = mobile;
	}

	public void setName ( String name ) {
		this.name = name;
	}

	public void setAddress ( String address ) {
		this.address = address;
	}

	public void setStatus ( String status ) {
		this.status = status;
	}

	public void setBankName ( String bankName ) {
		this.bankName = bankName;
	}

	public void setAccountNo ( String accountNo ) {
		this.accountNo = accountNo;
	}

	public void setIfsc ( String ifsc ) {
		this.ifsc = ifsc;
	}

	public void setReference ( String reference ) {
		this.reference = reference;
	}

	public void setBankCode ( String bankCode ) {
		this.bankCode = bankCode;
	}

	public void setMessage ( String message ) {
		this.message = message;
	}

	public void setCode ( String code ) {
		this.code = code;
	}

}
