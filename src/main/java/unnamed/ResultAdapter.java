package unnamed;

import android.content.Context;

import java.util.List;

/**
 * A downline user's transactions (DownActivity): the rows and filter of TransactionAdapter.
 */
public class ResultAdapter extends TransactionAdapter {

    /**
     * listener, fromDate, toDate and username are neither stored nor passed to the superclass.
     */
    public ResultAdapter(Context context, List<TransactionItem> transactions, HistoryActionListener listener,
                         String fromDate, String toDate, String username) {
        super(context, transactions);
    }
}
