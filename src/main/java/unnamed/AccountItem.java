package unnamed;

/**
 * A bank (name, code, IFSC) of AppCache.banks, or a SPaisa beneficiary (name, id, account,
 * IFSC) of AppCache.beneficiaries. getId and getCode are one value.
 */
public class AccountItem {
    /**
     * getCode and getId both return id, so a bank's code and a beneficiary's id share one field.
     */
    private final String name, id, accountNumber, ifsc;

    public AccountItem(String name, String id, String accountNumber, String ifsc) {
        this.name = name;
        this.id = id;
        this.accountNumber = accountNumber;
        this.ifsc = ifsc;
    }

    public String getName() { return name; }
    public String getId() { return id; }
    public String getCode() { return id; }
    public String getAccountNumber() { return accountNumber; }
    public String getIfsc() { return ifsc; }
}
