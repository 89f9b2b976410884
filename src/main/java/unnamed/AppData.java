package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What the RBL and SPaisa money-transfer requests keep for the screens that show it. The lists
 * start empty, because the RBL tabs build their pages before the first reply arrives.
 */
public class AppData {
    /** RBL beneficiaries (BeneficiaryListRequest). */
    public static List<BeneficiaryRecord> beneficiaries = new ArrayList<>();
    /** RBL transfer history (RblHistoryRequest). */
    public static List<TransferRecord> transactionRecords = new ArrayList<>();
    /** SPaisa transfer history (SPaisaRequest). */
    public static List<TransferRecord> spaisaTransactions = new ArrayList<>();
    /** The last RBL beneficiary registration (BeneficiaryRegistrationRequest): what its OTP screen validates. */
    public static BeneficiaryRegistration beneficiary;
    /** The RBL remitter of the last QueryRegistration (RemitterQueryRequest). */
    public static RemitterDetails remitterDetails;
    /** RBL amount limits per transfer, from the RBL login reply (SenderRegistrationRequest). */
    public static Limits transferLimits;
    /** The reference of the last SPaisa beneficiary OTC (SPaisaRequest). */
    public static String otcRefCode;

    /**
     * Both bounds are kept as the server's text; nothing here parses or checks them.
     */
    public static class Limits {
        private final String min, max;

        public Limits(String min, String max) {
            this.min = min;
            this.max = max;
        }

        public String getMinAmount() { return min; }
        public String getMaxAmount() { return max; }
        /**
         * For example, a min of 100 gives "Minimum amount is ₹ 100".
         */
        public String getMinAmountError() { return "Minimum amount is ₹ " + min; }
        public String getMaxAmountError() { return "Maximum amount is ₹ " + max; }
    }
}
