/*
 * Shows transfer records as rows and narrows them by a search text. fullList keeps the given list
 * as the filter source, while items is a copy holding what is shown, so filter never changes the
 * caller's list.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrero.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the RBL transfer history (list_ipayhistory), with a search filter.
 */
public class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.Row> {
    private final Context context;
    private final List<TransferRecord> fullList;
    private List<TransferRecord> items;

    public RecordsAdapter(Context context, List<TransferRecord> items, ActionListener primaryListener, ActionListener secondaryListener) {
        this.context = context;
        this.fullList = items;
        this.items = new ArrayList<>(items);
    }

    /** Keeps the rows whose account number, bank, status or transaction id contains text (lower case). */
    public void filter(String text) {
        // Each record's four fields are joined with spaces and lower-cased, so a search can span
        // fields: account "123", bank "ABC Bank", status "Success" and id "T9" give "123 abc bank
        // success t9", which "bank success" matches. A null field joins as "null", and an empty
        // text keeps every row.
        items = new ArrayList<>();
        for (TransferRecord record : fullList)
            if ((record.getBankAccountNumber() + " " + record.getBankName() + " " + record.getStatus() + " " + record.getTranid())
                    .toLowerCase().contains(text))
                items.add(record);
        notifyDataSetChanged();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.list_ipayhistory, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        TransferRecord record = items.get(position);
        row.bank.setText(record.getBankName());
        row.account.setText(record.getBankAccountNumber());
        row.ifsc.setText(record.getBankIfscode());
        // The amount is shown as stored, after the rupee prefix, without formatting.
        row.amount.setText(ApiConstants.rupeePrefix + record.getAmount());
        row.status.setText(record.getStatus());
        // The UTR and the transaction id share one view, for example "UTR 55 / T9".
        row.tranid.setText("UTR " + record.getUtr() + " / " + record.getTranid());
        row.type.setText(record.getTransferType());
        row.time.setText(record.getTimestamp());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Row extends RecyclerView.ViewHolder {
        final TextView bank, account, ifsc, amount, status, tranid, type, time;

        Row(View view) {
            super(view);
            bank = (TextView) view.findViewById(R.id.bank);
            account = (TextView) view.findViewById(R.id.accountnumber);
            ifsc = (TextView) view.findViewById(R.id.ifsc);
            amount = (TextView) view.findViewById(R.id.amt);
            status = (TextView) view.findViewById(R.id.status);
            tranid = (TextView) view.findViewById(R.id.tranid);
            type = (TextView) view.findViewById(R.id.transfertype);
            time = (TextView) view.findViewById(R.id.timestamp);
            // This adapter gives the row layout's share button no action and hides it.
            view.findViewById(R.id.share).setVisibility(View.GONE);
        }
    }
}
