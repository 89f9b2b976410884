package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts the OTP of an incoming SMS (its first run of 4 to 8 digits) into AppCache.otpHolder, which
 * the OTP screen polls.
 */
public class OtpSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Every part of a multipart SMS is scanned; a match in a later part replaces an
            // earlier one.
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                // The word boundaries reject longer numbers: 123456789 gives no match rather than
                // 12345678.
                Matcher otp = Pattern.compile("\\b\\d{4,8}\\b").matcher(message.getMessageBody());
                if (otp.find()) AppCache.otpHolder.setOtp(otp.group());
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
