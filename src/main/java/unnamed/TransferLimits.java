package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The amount bounds and notes of the money-transfer screens, and the iPay lists that the requests
 * fill: the remitter's beneficiaries and limits (RemitterLookupRequest), the banks
 * (BankListLoader) and the transfer history (TransactionHistoryRequest).
 */
public class TransferLimits {

    public static final TransferLimits instance = new TransferLimits();
    /**
     * strings is the same object as instance under a second name.
     */
    public static final TransferLimits strings = instance;
    /**
     * beneficiaries and transactions start empty. bankItems, remitterLimits and banks stay null
     * until a request fills them.
     */
    public static List<Beneficiary> beneficiaries = new ArrayList<>();
    public static List<Beneficiary> bankItems;
    public static List<RemitterLimit> remitterLimits;
    public static List<BankDetails> banks;
    public static List<Transaction> transactions = new ArrayList<>();

    /**
     * The bounds are text, and the messages repeat the same numbers (10 and 25000), so change each
     * pair together.
     */
    public String getMinAmount() { return "10"; }
    public String getMinMessage() { return "Minimum amount is \u20b9 10"; }
    public String getMaxAmount() { return "25000"; }
    public String getMaxMessage() { return "Maximum amount per transfer is \u20b9 25000"; }
    public String getTitle() { return "iPay Money"; }
    public String getMessage() { return "Enter the sender's 10 digit mobile number"; }
}
