/*
 * Holds one bank entry as parsed by BankListLoader: id, name, IFSC, bank code and bank ID, each
 * starting as an empty string rather than null. Getters are provided for the name, IFSC and bank
 * ID.
 */
package unnamed;

public class BankDetails extends BaseModel {

	private String id 		= "";
	private String bankName = "";
	private String ifsc 	= "";
	private String bankCode = "";
	private String bankId	= "";

	public BankDetails () {
	}

	public String getBankName () {
		return bankName;
	}

	public void setId ( String id ) {
		this.id = id;
	}

	public String getIfsc () {
		return ifsc;
	}

	public void setBankName ( String bankName ) {
		this.bankName = bankName;
	}

	public String getBankId () {
		return bankId;
	}

	public void setIfsc ( String ifsc ) {
		this.ifsc = ifsc;
	}

	public void setBankCode ( String bankCode ) {
		this.bankCode = bankCode;
	}

	public void setBankId ( String bankId ) {
		this.bankId = bankId;
	}


}
