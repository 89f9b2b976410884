/*
 * Holds one beneficiary row as strings that a parser sets one by one. Each getter returns exactly
 * the string that was set, or null if no setter was called for that field.
 */
package unnamed;

/**
 * One RBL beneficiary of the QueryBeneficiaryList reply.
 */
public class BeneficiaryRecord {
    /**
     * Branch, city, beneficiary type and transaction reference number have setters but no getters,
     * so they can be stored but not read through this class.
     */
    private String name, bankName, bankBranch, bankCity, bankIfscode, bankAccountNumber, beneficiaryType,
            beneficiaryCode, status, orgTransRefNum, orgAckNo;

    public String getName() { return name; }
    public void setName(String value) { name = value; }
    public String getBankName() { return bankName; }
    public void setBankName(String value) { bankName = value; }
    public void setBankBranch(String value) { bankBranch = value; }
    public void setBankCity(String value) { bankCity = value; }
    public String getBankIfscode() { return bankIfscode; }
    public void setBankIfscode(String value) { bankIfscode = value; }
    public String getBankAccountNumber() { return bankAccountNumber; }
    public void setBankAccountNumber(String value) { bankAccountNumber = value; }
    public void setBeneficiaryType(String value) { beneficiaryType = value; }
    public String getBeneficiaryCode() { return beneficiaryCode; }
    public void setBeneficiaryCode(String value) { beneficiaryCode = value; }
    public String getStatus() { return status; }
    public void setStatus(String value) { status = value; }
    public void setOrgTransRefNum(String value) { orgTransRefNum = value; }
    /**
     * Returns the acknowledgement number that setOrgAckNo stored.
     */
    public String getOrgAckNo() { return orgAckNo; }
    public void setOrgAckNo(String value) { orgAckNo = value; }
}
