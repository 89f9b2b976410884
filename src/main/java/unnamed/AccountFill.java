/*
 * Holds one wallet-statement row as six strings that a parser sets one by one and the statement
 * list reads back. The amounts stay as text, so any comparison or arithmetic on them needs parsing
 * by the caller.
 */
package unnamed;

/**
 * One account-fill row of a wallet statement (/mystatementnew, /mystatementnewdmr).
 */
public class AccountFill {
    private String id, credit, debit, balance, summary, timestamp;

    public void setId(String id) { this.id = id; }
    public void setCredit(String credit) { this.credit = credit; }
    public void setDebit(String debit) { this.debit = debit; }
    public void setBalance(String balance) { this.balance = balance; }
    public void setSummary(String summary) { this.summary = summary; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    public String getId() { return id; }
    public String getCredit() { return credit; }
    public String getDebit() { return debit; }
    public String getBalance() { return balance; }
    public String getSummary() { return summary; }
    /**
     * Returns the value stored by setTimestamp, even though the getter's name differs from the
     * setter's.
     */
    public String getTime() { return timestamp; }
}
