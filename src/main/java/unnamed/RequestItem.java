/*
 * Holds one payment request row, as RequestListApi builds it from a /paymentrequests reply. It has
 * ten string fields, each set once by the parser and read back through the matching getter.
 */
package unnamed;

/**
 * One downline user's payment request (/paymentrequests), as the dealer accepts or rejects it.
 */
public class RequestItem {
    /**
     * Every field, amount and time included, is the reply's text as it came; amount is not a
     * number here, so any sum or comparison must parse it first.
     */
    private String id, username, name, paymentMode, paymentModeId, amount, type, bank, accountNumber, time;

    /**
     * Setters store the value unchanged; RequestListApi maps prid to id, amt to amount and
     * timestamp to time.
     */
    public void setId(String id) { this.id = id; }
    public void setUsername(String username) { this.username = username; }
    public void setName(String name) { this.name = name; }
    public void setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; }
    public void setPaymentModeId(String paymentModeId) { this.paymentModeId = paymentModeId; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setType(String type) { this.type = type; }
    public void setBank(String bank) { this.bank = bank; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public void setTime(String time) { this.time = time; }

    /**
     * Getters return the stored strings, or null for any field that was never set.
     */
    public String getId() { return id; }
    public String getUsername() { return username; }
    public String getName() { return name; }
    public String getPaymentMode() { return paymentMode; }
    public String getPaymentModeId() { return paymentModeId; }
    public String getAmount() { return amount; }
    public String getType() { return type; }
    public String getBank() { return bank; }
    public String getAccountNumber() { return accountNumber; }
    public String getTime() { return time; }
}
