package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists that a request fills and a screen shows, shared across the app.
 */
public class AppCache {
    /**
     * These are process-wide statics: a screen shows whatever the latest request stored, whichever
     * screen sent it. Fields without an initializer stay null until their request first fills
     * them; only otpHolder and userTransactions start set.
     */
    public static List<MenuItem> menuItems;
    public static List<Notification> notifications;
    public static List<Notice> notices;
    /** An OTP from an incoming SMS (OtpSmsReceiver), for the OTP screen. */
    public static OtpMessage otpHolder = new OtpMessage();
    /** Rows of the list pages (bank details, commission, bills), one text a row (StatusApi). */
    public static List<String> pageRows;
    /** Operators by name and code for LookupHelper.findOperatorCode (UserSession.loadOperators). */
    public static List<OperatorItem> operators;
    /** Ids and their names for LookupHelper.resolveName, resolveAlias and findStatusCode (nothing fills them). */
    public static List<LookupEntry> nameEntries, aliasEntries, statuses;
    /** Operators from the /operators reply (DashboardApi); recharge spinners and code lookup. */
    public static List<OperatorItem> operatorList;
    /** Recharge history rows (HistoryDetailRequest): the list HistoryActivity shows and HistoryAdapter pages. */
    public static List<HistoryItem> historyDetailItems;
    /** DMR history rows (HistoryRequest). */
    public static List<HistoryItem> historyItems;
    /** Wallet statement rows (TransactionsApi): the account fills screens. */
    public static List<AccountFill> transactions;
    /** Transaction search rows (ApiClient). */
    public static List<TransactionItem> transactionList;
    /** Downline users for DownActivity's spinner (UserListRequest). */
    public static List<UserEntry> userEntries;
    /** A downline user's transactions (UserTransactionRequest): DownActivity's list. */
    public static List<TransactionItem> userTransactions = new ArrayList<>();
    /** Downline users by role or search (UserListRequester, SearchUserRequester). */
    public static List<UserItem> userList;
    /** The user's own payment requests (PaymentRequestsApi). */
    public static List<MyRequest> paymentRequests;
    /** The downline's payment requests (RequestListApi). */
    public static List<RequestItem> requests;
    /** A form's spinner choices (OptionsRequest). */
    public static List<Option> options;
    /** Banks for the RBL beneficiary form's picker (DmrBanksRequest); LookupHelper reads the codes. */
    public static List<AccountItem> banks;
    /** The SPaisa sender's beneficiaries (SPaisaRequest); SPReTransferActivity's spinner. */
    public static List<AccountItem> beneficiaries;
}
