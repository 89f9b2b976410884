package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks of the text that the forms hold: dates as dd-MM-yyyy (what the history screens put in
 * their date fields), PAN and Aadhaar numbers.
 */
public class InputValidator {

    public boolean isValidDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat(ApiConstants.dateFormatDmy, Locale.US);
        // Non-lenient parsing, so 31-02-2020 is rejected instead of rolling over into March.
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isValidPan(String pan) {
        // Five capitals, four digits and one capital, for example ABCDE1234F. Lowercase fails, and
        // null throws.
        return pan.matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }

    public static boolean isValidAadhaar(String aadhaar) {
        // Exactly 12 digits with no spaces or dashes.
        return aadhaar.matches("[0-9]{12}");
    }
}
