package unnamed;

/**
 * One downline user of the /users and /searchuser replies, with both wallet balances.
 */
public class UserItem {
    /**
     * balance and dmrBalance are the two wallet balances. Both are kept as received text and never
     * parsed here.
     */
    private String username, name, balance, dmrBalance;

    public void setUsername(String username) { this.username = username; }
    public void setName(String name) { this.name = name; }
    public void setBalance(String balance) { this.balance = balance; }
    public void setDmrBalance(String dmrBalance) { this.dmrBalance = dmrBalance; }

    public String getUsername() { return username; }
    public String getName() { return name; }
    public String getBalance() { return balance; }
    public String getDmrBalance() { return dmrBalance; }
}
