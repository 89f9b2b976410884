/*
 * Holds the remitter fields of a QueryRegistration reply as plain strings, filled one at a time
 * through its setters. It has no getters, so nothing in this class reads the values back.
 */
package unnamed;

/**
 * The RBL remitter of a QueryRegistration reply.
 */
public class RemitterDetails {
    /**
     * All nineteen values are the reply's raw text: dates, the PIN code and availLimit are not
     * parsed or checked here, and any field that is never set stays null.
     */
    private String transactionRefNo, queryRefNo, productCode, name, firstName, middleName, lastName, gender,
            mobile, email, address1, address2, motherMaidenName, city, state, pinCode, dateOfBirth,
            transactionStatus, availLimit;

    /**
     * Each setter stores its argument unchanged, null included, and a later call overwrites the
     * earlier value.
     */
    public void setTransactionRefNo(String value) { transactionRefNo = value; }
    public void setQueryRefNo(String value) { queryRefNo = value; }
    public void setProductCode(String value) { productCode = value; }
    public void setName(String value) { name = value; }
    public void setFirstName(String value) { firstName = value; }
    public void setMiddleName(String value) { middleName = value; }
    public void setLastName(String value) { lastName = value; }
    public void setGender(String value) { gender = value; }
    public void setMobile(String value) { mobile = value; }
    public void setEmail(String value) { email = value; }
    public void setAddress1(String value) { address1 = value; }
    public void setAddress2(String value) { address2 = value; }
    public void setMotherMaidenName(String value) { motherMaidenName = value; }
    public void setCity(String value) { city = value; }
    public void setState(String value) { state = value; }
    public void setPinCode(String value) { pinCode = value; }
    public void setDateOfBirth(String value) { dateOfBirth = value; }
    public void setTransactionStatus(String value) { transactionStatus = value; }
    public void setAvailLimit(String value) { availLimit = value; }
}
