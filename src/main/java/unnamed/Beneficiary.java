/*
 * Holds one beneficiary's fields as strings that a parser sets one by one. Only id, name, account,
 * bank, IFSC and status can be read back. Mobile, the IMPS flag and the last-success fields have
 * setters only.
 */
package unnamed;

/**
 * An iPay beneficiary of the remitter_details reply; status "1" is active.
 */
public class Beneficiary {
    private String id, name, mobile, account, bank, ifsc, status, imps, lastSuccessDate, lastSuccessName, lastSuccessImps;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    /**
     * Returns the value stored by setAccount, under a different name.
     */
    public String getAccountNumber() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getIfsc() { return ifsc; }
    public void setIfsc(String ifsc) { this.ifsc = ifsc; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setImps(String imps) { this.imps = imps; }
    public void setLastSuccessDate(String date) { this.lastSuccessDate = date; }
    public void setLastSuccessName(String name) { this.lastSuccessName = name; }
    public void setLastSuccessImps(String imps) { this.lastSuccessImps = imps; }
}
