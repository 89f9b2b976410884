/*
 * Shows transfer history rows in a RecyclerView and lets the user share one row's details as plain
 * text through the system share chooser. bindItem fills each row, colouring the status and
 * reformatting the timestamp, and the share handler builds its text from the same row with
 * getAdapterPosition and formatDate. filter rebuilds historyList in place from originalList, the
 * snapshot taken in the constructor. The adapter passes itself as listener, but this code sends no
 * request; onResult only hides the progress dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrero.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IPayHistoryAdapter extends RecyclerView.Adapter
        implements ResponseListener {

    private String message = "", unusedText = "";
    private final Context context;

    public static final String TAG = "IPayHistoryAdapter";

    /**
     * This is the caller's list object; filter clears and refills it in place, and getItemCount
     * follows its size.
     */
    private List<Transaction> historyList;
    /**
     * The full set that filter searches. It is copied once in the constructor and never refreshed
     * here, so data added to the caller's list later is not searchable.
     */
    private List<Transaction> originalList;

    private List<Transaction> backupList;

    ActionListener primaryListener;
    ActionListener secondaryListener;
    ResponseListener listener;
    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    private UserSession session;


    public IPayHistoryAdapter(Context context,
                           List<Transaction> historyList,
                           ActionListener primaryListener,
                           ActionListener secondaryListener) {

        this.context = context;
        this.historyList = historyList;
        // The adapter is its own ResponseListener, so any reply routed to listener lands in
        // onResult below.
        this.listener = this;
        this.session = new UserSession(this.context);
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The copy is needed because filter calls clear() on historyList; without it the rows
        // hidden by one search could not come back.
        this.originalList = new ArrayList<>();
        originalList.addAll(historyList);

        this.backupList = new ArrayList<>();
        backupList.addAll(historyList);
    }

    /**
     * Parses the server form yyyy-MM-dd'T'HH:mm:ss and returns day-month-year with a 12-hour clock
     * and an AM/PM marker, both in the default locale. Any parse failure, including the text
     * "null" or a null value, is logged and the input comes back unchanged, so the share text
     * still holds the raw timestamp.
     */
    private String formatDate(String dbDate) {
        try {
            SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = dbFormat.parse(dbDate);
            SimpleDateFormat postFormater = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            return postFormater.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
        return dbDate;
    }

    private void hideProgress() {
        // The guard makes the call harmless when nothing is showing, which is always the case here
        // since no code in this adapter shows the dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        // After a search this is the number of matches, because filter changes historyList in
        // place.
        return historyList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder, the only holder factory here, always returns a
        // HistoryHolder.
        bindItem((HistoryHolder) holder, position);
    }

    /**
     * The only click target is the share icon. The row index comes from getAdapterPosition(), and the tag set in
     * bindItem is not used.
     */
    public class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView bankName, accountNumber, ifscCode, amount, status, transactionId,
                transferType, timestamp;

        public ImageView shareIcon;

        public HistoryHolder(View view) {
            super(view);

            bankName = (TextView) view.findViewById(R.id.bank);
            accountNumber = (TextView) view.findViewById(R.id.accountnumber);
            ifscCode = (TextView) view.findViewById(R.id.ifsc);
            amount = (TextView) view.findViewById(R.id.amt);
            status = (TextView) view.findViewById(R.id.status);
            transactionId = (TextView) view.findViewById(R.id.tranid);
            transferType = (TextView) view.findViewById(R.id.transfertype);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
            shareIcon = (ImageView) view.findViewById(R.id.share);

            // The share icon is the only view wired to onClick, so the switch below has a single
            // case.
            view.findViewById(R.id.share).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.share:
                        try {
                            // Each line is a label from ApiConstants followed by the row's value.
                            // The amount gets the rupee prefix and the timestamp goes through
                            // formatDate, so an unparseable timestamp is shared as received. The
                            // row is looked up with getAdapterPosition at tap time.
                            String shareBody = ApiConstants.labelBankName +
                                    historyList.get(getAdapterPosition()).getBank() +
                                    "\n" +
                                    ApiConstants.labelBankAccount +
                                    historyList.get(getAdapterPosition()).getAccountNumber() +
                                    "\n" +
                                    ApiConstants.labelBankIfsc +
                                    historyList.get(getAdapterPosition()).getIfsc() +
                                    "\n" +
                                    ApiConstants.labelStatus +
                                    historyList.get(getAdapterPosition()).getStatus() +
                                    "\n" +
                                    ApiConstants.labelAmount +
                                    ApiConstants.rupeePrefix +
                                    historyList.get(getAdapterPosition()).getAmount() +
                                    "\n" +
                                    ApiConstants.labelTransId +
                                    historyList.get(getAdapterPosition()).getTransactionId() +
                                    "\n" +
                                    ApiConstants.labelTimestamp +
                                    formatDate(historyList.get(getAdapterPosition()).getTimestamp()) +
                                    "\n";

                            // ACTION_SEND with text/plain and a chooser lets the user pick any app
                            // that accepts plain text, instead of the system choosing a default.
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        } catch (Exception e) {
                            // Any failure while building the text or launching the chooser shows a
                            // short toast in the centre of the screen, so the tap gets some
                            // feedback.
                            Toast toast = Toast.makeText(context,
                                    context.getResources().getString(R.string.something_try),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            e.printStackTrace();
                            Logger.log(TAG);
                            Logger.logException(e);
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.log(TAG);
                Logger.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The transfer type view shows the operator's reference (optxn). The status text is coloured for the
     * exact uppercase values SUCCESS, PENDING and FAILED, and any other value is shown in black.
     */
    public void bindItem(HistoryHolder holder, int position) {
        try {
            // Every text view is set on each bind so a recycled holder never shows the previous
            // row's values.
            if (historyList.size() > 0 && historyList != null) {
                holder.bankName.setText(historyList.get(position).getBank());
                holder.accountNumber.setText(historyList.get(position).getAccountNumber());
                holder.ifscCode.setText(historyList.get(position).getIfsc());
                holder.transferType.setText(historyList.get(position).getOperatorTxnId());
                // The amount is shown as the rupee prefix joined to the raw amount string, with no
                // number formatting.
                holder.amount.setText(ApiConstants.rupeePrefix +
                        historyList.get(position).getAmount());
                holder.transactionId.setText(historyList.get(position).getTransactionId());
                try {
                    // The comparison is exact and case-sensitive, so a value such as "success"
                    // falls through to the black branch.
                    if (historyList.get(position).getStatus().equals("SUCCESS")) {
                        holder.status.setTextColor(Color.parseColor("#8BC34A"));
                        holder.status.setText(historyList.get(position).getStatus());
                    } else if (historyList.get(position).getStatus().equals("PENDING")) {
                        holder.status.setTextColor(Color.parseColor("#03A9F4"));
                        holder.status.setText(historyList.get(position).getStatus());
                    } else if (historyList.get(position).getStatus().equals("FAILED")) {
                        holder.status.setTextColor(Color.parseColor("#F44336"));
                        holder.status.setText(historyList.get(position).getStatus());
                    } else {
                        holder.status.setTextColor(Color.BLACK);
                        holder.status.setText(historyList.get(position).getStatus());
                    }

                    // The literal text "null" is shown as is without parsing. Any other value is
                    // converted with the same two patterns formatDate uses.
                    if (!historyList.get(position).getTimestamp().equals("null")) {
                        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date date = dbFormat.parse(historyList.get(position).getTimestamp());
                        SimpleDateFormat postFormater = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                        String newDateStr = postFormater.format(date);
                        holder.timestamp.setText(newDateStr);
                    } else {
                        holder.timestamp.setText(historyList.get(position).getTimestamp());
                    }
                    // The tag is set only when status and timestamp both succeed. It is not read
                    // by the click handler, which uses getAdapterPosition.
                    holder.shareIcon.setTag(position);

                } catch (Exception e) {
                    // A parse failure or missing status lands here and shows the raw timestamp, so
                    // the row still shows some time text; the status may already have been set
                    // before the failure.
                    holder.timestamp.setText(historyList.get(position).getTimestamp());
                    e.printStackTrace();
                    Logger.log(TAG);
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * The layout is inflated against the parent with attachToRoot false; RecyclerView attaches the
     * view itself.
     */
    public HistoryHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ipayhistory, parent, false);
        return new HistoryHolder(view);
    }

    /**
     * Matching is a case-insensitive substring test in the default locale against status, bank,
     * IFSC, account number, transaction id and amount, but not the timestamp or operator
     * reference. The else-if chain adds each row at most once. For example, "pend" matches status
     * "PENDING" after lowercasing. An empty query restores every row.
     */
    public void filter(String charText) {
        try {
            // Lowercasing runs before clear(), so a null query throws here and the shown list
            // stays as it was, with the exception only logged.
            charText = charText.toLowerCase(Locale.getDefault());
            historyList.clear();
            if (charText.length() == 0) {
                historyList.addAll(originalList);

            } else {
                for (Transaction items : originalList) {
                    if (items.getStatus().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        historyList.add(items);
                    } else if (items.getBank().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        historyList.add(items);
                    } else if (items.getIfsc().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        historyList.add(items);
                    } else if (items.getAccountNumber().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        historyList.add(items);
                    } else if (items.getTransactionId().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        historyList.add(items);
                    } else if (items.getAmount().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        historyList.add(items);
                    }
                }
            }
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG + " FILTER");
            Logger.logException(e);
        }
    }

    @Override
    public void onResult(String tag, String response) {
        try {
            // No request is sent from this adapter, so the only effect of a reply is to hide the
            // dialog; the tag and response are ignored.
            hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

}
