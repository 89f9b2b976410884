package unnamed;

/**
 * One row of the recharge / DMR history (/transactions reply): the deduction is the row's
 * amount, the timestamp its time.
 */
public class HistoryItem {
    /**
     * All fields start as null. Only getAction guards against that.
     */
    private String summary, deduction, balance, status, timestamp, refundRequest, refundProcessed, transactionId;

    public void setSummary(String summary) { this.summary = summary; }
    public void setDeduction(String deduction) { this.deduction = deduction; }
    public void setBalance(String balance) { this.balance = balance; }
    public void setStatus(String status) { this.status = status; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public void setRefundRequest(String refundRequest) { this.refundRequest = refundRequest; }
    public void setRefundProcessed(String refundProcessed) { this.refundProcessed = refundProcessed; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }

    public String getSummary() { return summary; }
    /**
     * The amount is the deduction field. There is no separate amount value.
     */
    public String getAmount() { return deduction; }
    public String getBalance() { return balance; }
    public String getStatus() { return status; }
    public String getTime() { return timestamp; }
    public String getTransactionId() { return transactionId; }

    /** The row's complaint button text: "Complain" until a complaint is filed ("true" flags). */
    public String getAction() {
        // Refunded wins when both flags are "true". Only the exact lowercase "true" counts, so
        // "True" or null reads as not set.
        if ("true".equals(refundProcessed)) return "Refunded";
        if ("true".equals(refundRequest)) return "Complained";
        return "Complain";
    }
}
