package unnamed;

/**
 * Payee or customer profile. No field has a default, so every getter returns null until its setter
 * is called.
 */
public class PayeeDetails extends BaseModel {

	private String customerId;

	private String customerName;

	private String mobile;

	private String email;

	private String address;

	private String city;

	private String state;

	private String pincode;

	public String getCustomerId () {
		return customerId;
	}

	public void setCustomerId ( String customerId ) {
		this.customerId = customerId;
	}

	public String getCustomerName () {
		return customerName;
	}

	public void setCustomerName ( String customerName ) {
		this.customerName = customerName;
	}

	public String getMobile () {
		return mobile;
	}

	public void setMobile ( String mobile ) {
		this.mobile = mobile;
	}

	public String getEmail () {
		return email;
	}

	public void setEmail ( String email ) {
		this.email = email;
	}

	public String getAddress () {
		return address;
	}

	public void setAddress ( String address ) {
		this.address = address;
	}

	public String getCity () {
		return city;
	}

	public void setCity ( String city ) {
		this.city = city;
	}

	public String getState () {
		return state;
	}

	public void setState ( String state ) {
		this.state = state;
	}

	public String getPincode () {
		return pincode;
	}

	public void setPincode ( String pincode ) {
		this.pincode = pincode;
	}
}
