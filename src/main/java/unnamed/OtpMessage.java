package unnamed;

/**
 * An OTP read from an incoming SMS, which the OTP screen fills in (AppCache.otpHolder).
 */
public class OtpMessage {
    private String otp;

    public String getOtp() {
        return otp;
    }
}
