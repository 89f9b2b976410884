/*
 * Plain holder for one iPay transfer; every field is a raw reply string with a getter and setter,
 * except ipayId, which can only be set.
 */
package unnamed;

/**
 * An iPay transfer of the gethistoryipaydmr reply.
 */
public class Transaction {
    /**
     * Unset fields stay null; amount and timestamp are not parsed, so sorting or summing needs the
     * caller to convert them.
     */
    private String accountNumber, ifsc, bank, operatorTxnId, status, amount, timestamp, transactionId, ipayId;

    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public String getIfsc() { return ifsc; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getOperatorTxnId() { return operatorTxnId; }
    public void setOperatorTxnId(String operatorTxnId) { this.operatorTxnId = operatorTxnId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public void setIpayId(String ipayId) { this.ipayId = ipayId; }
}
