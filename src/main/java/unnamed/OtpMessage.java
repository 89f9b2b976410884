package unnamed;

/**
 * An OTP read from an incoming SMS (OtpSmsReceiver), which the OTP screen fills in
 * (AppCache.otpHolder).
 */
public class OtpMessage {
    /**
     * Null until an SMS with a code arrives; each later code overwrites it.
     */
    private String otp;

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
