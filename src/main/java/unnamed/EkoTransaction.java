/*
 * Plain data holder for one Eko history entry, with a getter and setter for each of its eight
 * string fields. Amounts, timestamps and status are kept as the raw text handed to the setters,
 * with no parsing or checks, so callers must format, sort or compare them as strings.
 */
package unnamed;

/**
 * One transfer of the Eko customer's history. No field has a default, so every getter returns null
 * until its setter is called.
 */
public class EkoTransaction extends BaseModel {

	private String accountNumber;

	private String ifsc;

	private String bank;

	private String operatorTxn;

	private String status;

	private String amount;

	private String timestamp;

	/**
	 * Only stored; nothing here checks this id for format or uniqueness.
	 */
	private String transactionId;

	public String getAccountNumber () {
		return accountNumber;
	}

	public void setAccountNumber ( String accountNumber ) {
		this.accountNumber = accountNumber;
	}

	public String getIfsc () {
		return ifsc;
	}

	public void setIfsc ( String ifsc ) {
		this.ifsc = ifsc;
	}

	public String getBank () {
		return bank;
	}

	public void setBank ( String bank ) {
		this.bank = bank;
	}

	public String getOperatorTxn () {
		return operatorTxn;
	}

	public void setOperatorTxn ( String operatorTxn ) {
		this.operatorTxn = operatorTxn;
	}

	public String getStatus () {
		return status;
	}

	public void setStatus ( String status ) {
		this.status = status;
	}

	public String getAmount () {
		return amount;
	}

	public void setAmount ( String amount ) {
		this.amount = amount;
	}

	public String getTimestamp () {
		return timestamp;
	}

	public void setTimestamp ( String timestamp ) {
		this.timestamp = timestamp;
	}

	public String getTransactionId () {
		return transactionId;
	}

	public void setTransactionId ( String transactionId ) {
		this.transactionId = transactionId;
	}
}
