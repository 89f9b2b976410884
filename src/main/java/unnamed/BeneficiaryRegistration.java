package unnamed;

/**
 * An accepted RBL beneficiary registration: the references that its OTP validation needs.
 */
public class BeneficiaryRegistration {
    /**
     * Filled only from a registration reply whose ResponseCode is "0".
     */
    private String transactionRefNo, ackNo, beneficiaryCode;

    public String getTransactionRefNo() { return transactionRefNo; }
    public void setTransactionRefNo(String value) { transactionRefNo = value; }
    public void setAckNo(String value) { ackNo = value; }
    public String getBeneficiaryCode() { return beneficiaryCode; }
    public void setBeneficiaryCode(String value) { beneficiaryCode = value; }
}
