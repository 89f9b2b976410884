/*
 * Plain holder for the strings of one transfer, filled by the history parsers; which fields are
 * set depends on the source, and unset ones stay null.
 */
package unnamed;

/**
 * One money transfer of an RBL or SPaisa history reply.
 */
public class TransferRecord {
    /**
     * Eleven string fields; ackNo can be set but has no getter, and SPaisa rows fill only tranid,
     * beneficiaryCode, bankAccountNumber, amount, status and timestamp.
     */
    private String bankAccountNumber, bankIfscode, bankName, utr, status, amount, timestamp, tranid, ackNo,
            transferType, beneficiaryCode;

    /**
     * Each setter overwrites its field unchanged, and each getter returns the value as it was set.
     */
    public String getBankAccountNumber() { return bankAccountNumber; }
    public void setBankAccountNumber(String value) { bankAccountNumber = value; }
    public String getBankIfscode() { return bankIfscode; }
    public void setBankIfscode(String value) { bankIfscode = value; }
    public String getBankName() { return bankName; }
    public void setBankName(String value) { bankName = value; }
    public String getUtr() { return utr; }
    public void setUtr(String value) { utr = value; }
    public String getStatus() { return status; }
    public void setStatus(String value) { status = value; }
    public String getAmount() { return amount; }
    public void setAmount(String value) { amount = value; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String value) { timestamp = value; }
    public String getTranid() { return tranid; }
    public void setTranid(String value) { tranid = value; }
    public void setAckNo(String value) { ackNo = value; }
    public String getTransferType() { return transferType; }
    public void setTransferType(String value) { transferType = value; }
    public String getBeneficiaryCode() { return beneficiaryCode; }
    public void setBeneficiaryCode(String value) { beneficiaryCode = value; }
}
