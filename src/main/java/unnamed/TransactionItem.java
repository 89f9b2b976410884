/*
 * Carries one recharge row from its parser to the screens that show it. It has twelve string
 * fields, filled through setters, and eight of them can be read back through getters.
 */
package unnamed;

/**
 * One recharge row of a transaction search (/tranSearch) or of a downline user's transactions
 * (/getdownlinetransactions).
 */
public class TransactionItem {
    /**
     * All values are reply strings; amount and amountCharged are kept apart, and username,
     * userDisplayName, amountCharged and providerType have no getter.
     */
    private String username, userDisplayName, amountCharged, mobileNumber, amount, status, providerName,
            providerType, operatorTransactionId, timestamp, requestId, transactionId;

    public void setUsername(String username) { this.username = username; }
    public void setUserDisplayName(String userDisplayName) { this.userDisplayName = userDisplayName; }
    public void setAmountCharged(String amountCharged) { this.amountCharged = amountCharged; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setStatus(String status) { this.status = status; }
    public void setProviderName(String providerName) { this.providerName = providerName; }
    public void setProviderType(String providerType) { this.providerType = providerType; }
    public void setOperatorTransactionId(String operatorTransactionId) { this.operatorTransactionId = operatorTransactionId; }
    /**
     * Stored as timestamp but read back through getTime.
     */
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public String getProviderName() { return providerName; }
    public String getMobileNumber() { return mobileNumber; }
    public String getAmount() { return amount; }
    public String getOperatorTransactionId() { return operatorTransactionId; }
    public String getStatus() { return status; }
    public String getRequestId() { return requestId; }
    public String getTransactionId() { return transactionId; }
    /**
     * Returns the timestamp field unchanged, or null if setTimestamp was never called.
     */
    public String getTime() { return timestamp; }
}
