/*
 * Shows a list of statement rows in a RecyclerView and narrows that list by text. The adapter
 * holds two lists. fills is the caller's own list, which it displays and rewrites in place.
 * allFills is a copy taken once at construction, and filter always searches that copy. Each bind
 * parses the credit text to choose between credit and debit formatting, then reformats the
 * timestamp, falling back to the raw text when parsing fails.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrero.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The account-fill rows of a wallet statement: credit or debit, balance, summary and time, with
 * a text filter over the loaded rows.
 */
public class AccountFillsAdapter extends RecyclerView.Adapter<AccountFillsAdapter.FillHolder> {
    private static final String TAG = "AccountFillsAdapter";
    private final List<AccountFill> fills;
    /**
     * Filled only in the constructor. Rows added to the caller's list later are never searched,
     * and filter rebuilds fills from these rows alone.
     */
    private final List<AccountFill> allFills = new ArrayList<>();

    public AccountFillsAdapter(Context context, List<AccountFill> fills, String fromDate, String toDate) {
        // Keeps the caller's list itself rather than a copy, so filter's clear and add change that
        // list for the caller as well.
        this.fills = fills;
        allFills.addAll(fills);
    }

    @Override
    public int getItemCount() {
        return fills.size();
    }

    @Override
    public FillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FillHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_accountfills, parent, false));
    }

    @Override
    public void onBindViewHolder(FillHolder holder, int position) {
        try {
            AccountFill fill = fills.get(position);
            // A credit above zero marks the row as a credit. For example, credit "0" with debit
            // "150" shows the debit text with suffixDr in red. A non-numeric credit throws, and
            // the outer catch logs it, so the rest of this row is not bound.
            boolean credit = Double.parseDouble(fill.getCredit()) > 0;
            holder.amountView.setText(ApiConstants.rupeePrefix + (credit ? fill.getCredit() + ApiConstants.suffixCr : fill.getDebit() + ApiConstants.suffixDr));
            holder.amountView.setTextColor(credit ? Color.parseColor("#32C24D") : Color.RED);
            holder.balanceView.setText(ApiConstants.balanceLabel + fill.getBalance());
            holder.summaryView.setText(fill.getSummary());
            try {
                // Turns server text in the pattern yyyy-MM-dd'T'HH:mm:ss into the pattern
                // dd-MM-yyyy hh:mm aa. Any parse failure shows the raw text instead.
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(fill.getTime());
                holder.timeView.setText(new SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(date));
            } catch (Exception e) {
                holder.timeView.setText(fill.getTime());
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    public void filter(String text) {
        try {
            text = text.toLowerCase(Locale.getDefault());
            fills.clear();
            for (AccountFill fill : allFills) {
                // An empty query keeps every row. Otherwise the summary is matched
                // case-insensitively, while credit, debit and balance are matched as raw text
                // against the lowered query.
                if (text.length() == 0 || fill.getSummary().toLowerCase(Locale.getDefault()).contains(text)
                        || fill.getCredit().contains(text) || fill.getDebit().contains(text) || fill.getBalance().contains(text)) {
                    fills.add(fill);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Caches the four text views of one row layout so that binding does not look them up again.
     */
    class FillHolder extends RecyclerView.ViewHolder {
        TextView amountView, balanceView, summaryView, timeView;

        FillHolder(View view) {
            super(view);
            amountView = (TextView) view.findViewById(R.id.amount);
            balanceView = (TextView) view.findViewById(R.id.balance);
            summaryView = (TextView) view.findViewById(R.id.summary);
            timeView = (TextView) view.findViewById(R.id.time);
        }
    }
}
