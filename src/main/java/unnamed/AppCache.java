package unnamed;

import java.util.List;

/**
 * Lists that a request fills and a screen shows, shared across the app.
 */
public class AppCache {
    public static List<MenuItem> menuItems;
    public static List<Notification> notifications;
    public static List<Notice> notices;
    /** Operators from the /operators reply (DashboardApi); recharge spinners and code lookup. */
    public static List<OperatorItem> operatorList;
    /** Recharge history rows (HistoryDetailRequest): the list HistoryActivity shows and HistoryAdapter pages. */
    public static List<Transaction2> historyDetailItems;
    /** DMR history rows (HistoryRequest). */
    public static List<Transaction2> historyItems;
}
