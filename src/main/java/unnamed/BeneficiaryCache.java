package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The Eko lists that the requests fill and the screens show.
 */
public class BeneficiaryCache {
    /** The customer's channel limits (LimitBalanceHandler, LimitListRequester). */
    public static List<EkoLimit> limits;
    /** The customer's recipients (RecipientListHandler). */
    public static List<EkoRecipient> beneficiaryList = new ArrayList<>();
    /** The banks of the add-recipient picker (BankListLoader). */
    public static List<BankDetails> bankList;
    /** The customer's transfers (TransactionListHandler). */
    public static List<EkoTransaction> transactions = new ArrayList<>();
}
