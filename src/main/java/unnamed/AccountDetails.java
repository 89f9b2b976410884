package unnamed;

/**
 * Customer account details. Unlike the other models, fields start as null until they are set, so
 * callers must expect null from the getters.
 */
public class AccountDetails extends BaseModel {

    private String name;
    private String number;
    private String email;
    private String mobile;
    private String address;
    private String pincode;


    public AccountDetails ( ) {}

    public String getName ( ) {
        return name;
    }

    public void setName ( String name ) {
        this.name = name;
    }

    public String getNumber ( ) {
        return number;
    }


    public void setNumber ( String number ) {
        this.number = number;
    }

    public void setEmail ( String email ) {
        this.email = email;
    }

    public void setMobile ( String mobile ) {
        this.mobile = mobile;
    }

    public void setAddress ( String address ) {
        this.address = address;
    }

    public void setPincode ( String pincode ) {
        this.pincode = pincode;
    }
}
