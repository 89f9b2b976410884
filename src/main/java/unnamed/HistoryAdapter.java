/*
 * Shows a pageable, filterable list of transaction history rows and lets the user complain about a
 * row or share it as text. Rows live in the transactions list handed in by the caller: bindItem
 * reads it, filter rebuilds it and onResult appends each new page to it. Binding the last row may
 * start requestHistory for the next page. That step is gated by the shared
 * ApiConstants.retryEnabled flag, which onResult turns on after a large enough page and off on an
 * "ELSE" status. Each network call shows the progress dialog first and relies on onResult to hide
 * it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.calrero.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * RecyclerView adapter for transaction history. It also acts as its own ResponseListener, so
 * history paging, refund and error responses all come back through onResult.
 */
public class HistoryAdapter extends RecyclerView.Adapter
        implements ResponseListener {

    /**
     * Logged just before each caught exception, so the log shows which adapter failed.
     */
    public static final String LOG_TAG = "HistoryAdapter";

    private final Context context;
    /**
     * Set to this in the constructor, so history and complaint replies both come back to this
     * adapter's onResult.
     */
    ResponseListener responseCallback;

    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    /**
     * Snapshot of the rows at construction time; filter rebuilds transactions from this list only.
     */
    private List<HistoryItem> originalItems;
    private List<HistoryItem> filteredItems;
    /**
     * The caller's own list, kept by reference and not copied, so filter and paging change the
     * list the caller holds as well.
     */
    private List<HistoryItem> transactions;
    private UserSession session;
    /**
     * These four values are reused unchanged for every next-page request made from bindItem.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Sent as the mobile-number parameter of each history request.
     */
    private String userFilter = "";
    /**
     * "ALL" is turned into an empty status before sending, so it means no status filter.
     */
    private String statusFilter = "";
    /**
     * May be null; onResult checks it before asking for a reload.
     */
    HistoryActionListener refreshListener;

    private int offset = 0;
    /** The history that paging fetches from: recharges, unless the screen says otherwise. */
    public String pageUrl = ApiConstants.transactionsUrl;

    public HistoryAdapter(Context context,
                          List<HistoryItem> transactions,
                          HistoryActionListener refreshListener, String startDate, String endDate, String userFilter, String statusFilter) {

        this.context = context;
        this.transactions = transactions;
        this.refreshListener = refreshListener;
        this.responseCallback = this;
        this.startDate = startDate;
        this.endDate = endDate;
        this.userFilter = userFilter;
        this.statusFilter = statusFilter;

        this.session = new UserSession(this.context);
        // Not cancelable, so the spinner stays until onResult calls hideProgress; a request that
        // never answers leaves it on screen.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copied element by element, so later clear() calls on transactions leave this snapshot
        // intact.
        originalItems = new ArrayList<>();
        originalItems.addAll(this.transactions);

        filteredItems = new ArrayList<>();
        filteredItems.addAll(this.transactions);
    }


    /**
     * Requests one page of history. The result arrives in onResult with status "HISTORY", and
     * the rows are read from AppCache.historyDetailItems, not from the response text.
     */
    private void requestHistory(String offset, String rows, String startDate, String endDate,
                                String mobileNumber, String orderStatus){
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage("Please wait loading...");
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();
                // A null status throws here, before any request is sent; the catch below only logs
                // it.
                if(orderStatus.equals("ALL")){
                    orderStatus = "";
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyOffset, offset);
                params.put(ApiConstants.keyRows, rows);
                params.put(ApiConstants.keyDateFrom, startDate);
                params.put(ApiConstants.keyDateTo, endDate);
                params.put(ApiConstants.keyMn, mobileNumber);
                params.put(ApiConstants.keyStatus, orderStatus);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                // The shared request instance posts params to pageUrl and reports to
                // responseCallback, which is this adapter.
                HistoryDetailRequest.getInstance(context).sendRequest(responseCallback, pageUrl, params);
            } else {
                // When offline, no request is sent and the spinner was never shown, so there is
                // nothing for onResult to hide.
                new MessageDialog(context, 3)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(context.getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            Logger.error(LOG_TAG);
            Logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Files a complaint for one transaction ID. It is reached only from the Yes action of the
     * confirm dialog in HistoryViewHolder.onClick, and onResult handles the reply.
     */
    private void requestRefund(String transactionId){
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyRequestId, transactionId);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                TransactionStatusRequest.getInstance(context).send(responseCallback, ApiConstants.complaintUrl, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(context.getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            Logger.error(LOG_TAG);
            Logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Used only for the share text: it turns "yyyy-MM-dd'T'HH:mm:ss" into "dd-MM-yyyy hh:mm aa" on
     * one line, using the default locale. If parsing fails, including on the literal text "null",
     * the input is returned unchanged.
     */
    private String formatDate(String input){
        try{
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date myDate = inputFormat.parse(input);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            return outputFormat.format(myDate);
        }catch (Exception e){
            Logger.error(LOG_TAG);
            Logger.error(e);
            e.printStackTrace();
        }
        return input;
    }

    /**
     * Guards both ways let overlapping calls run without showing the dialog twice or dismissing
     * one that is already hidden.
     */
    private void showProgress(){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void hideProgress(){
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current contents of transactions, so the count follows both filtering and
        // appended pages.
        return transactions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_history, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * Any exception, such as an amount that is not a number, ends binding for this row and leaves
     * the recycled views holding an earlier row's values. It also skips the paging check below,
     * because that check sits inside the same try.
     */
    public void bindItem(HistoryViewHolder holder, int position) {
        try {
            if (transactions.size() > 0 && transactions != null) {
                // The amount text is shown as given, and its sign picks the style. "-10" parses to
                // -10.0, so the row shows red with the debit suffix; "0" and "25" take the green
                // credit branch.
                if(Double.parseDouble(transactions.get(position).getAmount()) < 0){
                    holder.deductionView.setText(ApiConstants.rupeePrefix + transactions.get(position).getAmount() + ApiConstants.suffixDr);
                    holder.deductionView.setTextColor(Color.parseColor("#FFFF0000"));
                }else {
                    holder.deductionView.setText(ApiConstants.rupeePrefix + transactions.get(position).getAmount() + ApiConstants.suffixCr);
                    holder.deductionView.setTextColor(Color.parseColor("#32C24D"));
                }
                // amountView shows the balance, not the transaction amount.
                holder.amountView.setText(ApiConstants.rupeePrefix + transactions.get(position).getBalance());
                holder.statusView.setText(transactions.get(position).getStatus());
                holder.summaryView.setText(transactions.get(position).getSummary());
                try {
                    // The literal text "null" skips parsing and is shown raw. Parsed times are
                    // split onto two lines, with the date above the 12-hour time.
                    if(!transactions.get(position).getTime().equals("null")) {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date myDate = inputFormat.parse(transactions.get(position).getTime());
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa");
                        holder.timeView.setText(outputFormat.format(myDate));
                    }else{
                        holder.timeView.setText(transactions.get(position).getTime());
                    }
                }catch (Exception e){
                    // An unparsable time falls back to the raw text, so the row still shows
                    // something.
                    holder.timeView.setText(transactions.get(position).getTime());
                    Logger.error(LOG_TAG);
                    Logger.error(e);
                    e.printStackTrace();
                }
                // SUCCESS and PENDING show the button. Any other status hides it with INVISIBLE,
                // which keeps its space in the row. The label is always the row's action text, and
                // whether a click files a complaint depends on that text in onClick.
                if (transactions.get(position).getStatus().equals("SUCCESS")){
                    holder.refundButton.setText(transactions.get(position).getAction());
                    holder.refundButton.setVisibility(View.VISIBLE);
                }else if (transactions.get(position).getStatus().equals("PENDING")){
                    holder.refundButton.setText(transactions.get(position).getAction());
                    holder.refundButton.setVisibility(View.VISIBLE);
                }else {
                    holder.refundButton.setText(transactions.get(position).getAction());
                    holder.refundButton.setVisibility(View.INVISIBLE);
                }
                // The position is stored on the buttons as a tag, but the click handler reads getAdapterPosition()
                // instead.
                holder.shareButton.setTag(position);
                holder.refundButton.setTag(position);
            }
            // Load the next page once the last row is bound
            if (position == getItemCount() - 1) {
                // The offset is the number of rows already held. For example, binding position 49
                // of 50 rows sends offset "50". With 30 rows nothing is requested, because of the
                // 50-row minimum below.
                String offsetValue = Integer.toString(getItemCount());
                // retryEnabled is a static flag on ApiConstants, so its value is shared by every
                // adapter that reads it.
                if(ApiConstants.retryEnabled) {
                    if(getItemCount() >= 50){
                        requestHistory(offsetValue, ApiConstants.defaultRowsText, startDate, endDate, userFilter, statusFilter);
                    }
                }
            }
        }catch (Exception e){
            Logger.error(LOG_TAG);
            Logger.error(e);
            e.printStackTrace();
        }
    }

    public void filter(String text) {
        try {
            // The query and each field are lower-cased with the default locale, so "succ" matches
            // a status of "SUCCESS". The else-if chain adds an item at most once, even when
            // several fields match.
            text = text.toLowerCase(Locale.getDefault());
            transactions.clear();
            if (text.length() == 0) {
                // Empty text restores every row from the snapshot.
                transactions.addAll(originalItems);
            } else {
                for (HistoryItem item : originalItems) {
                    if (item.getBalance().toLowerCase(Locale.getDefault()).contains(text)) {
                        transactions.add(item);
                    } else if (item.getStatus().toLowerCase(Locale.getDefault()).contains(text)) {
                        transactions.add(item);
                    } else if (item.getAmount().toLowerCase(Locale.getDefault()).contains(text)) {
                        transactions.add(item);
                    } else if (item.getTransactionId().toLowerCase(Locale.getDefault()).contains(text)) {
                        transactions.add(item);
                    }
                }
            }
            // A full refresh is needed because the rebuild can shift or remove any position.
            notifyDataSetChanged();
        } catch (Exception e){
            Logger.error(LOG_TAG);
            Logger.error(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // The spinner is hidden first, whatever the status.
            hideProgress();
            if(status.equals("HISTORY")) {
                // A page is appended only when at least retryCount rows came back. A smaller page
                // is not added, and retryEnabled keeps its previous value.
                if (AppCache.historyDetailItems.size() >= ApiConstants.retryCount) {
                    transactions.addAll(AppCache.historyDetailItems);
                    ApiConstants.retryEnabled = true;
                    notifyDataSetChanged();
                }
            }else if(status.equals("ELSE")){
                // Turns paging off, so later binds of the last row make no request until a
                // "HISTORY" reply turns it back on.
                ApiConstants.retryEnabled = false;
            }else if(status.equals("COMP")){
                new MessageDialog(context, 2)
                        .setTitle(context.getString(R.string.success))
                        .setMessage(message)
                        .show();
                // After a successful complaint, the owner is asked to reload, with an empty
                // HistoryItem passed as the argument.
                if (refreshListener != null) {
                    refreshListener.onAction(new HistoryItem());
                }
            } else if(status.equals("ERROR")) {
                new MessageDialog(context, 3)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(message)
                        .show();
            } else {
                // Any unknown status shows the generic server text and ignores message.
                new MessageDialog(context, 3)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(context.getString(R.string.server))
                        .show();
            }
        }catch (Exception e){
            Logger.error(LOG_TAG);
            Logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Row holder. Its clicks look up the row through getAdapterPosition() against the current contents of
     * transactions, so the lookup follows filtering and paging.
     */
    public class HistoryViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        /**
         * Shows the signed amount with its debit or credit suffix.
         */
        public TextView deductionView;
        public TextView statusView;
        public TextView amountView;
        public TextView summaryView;
        public TextView timeView;
        public TextView shareButton;
        public TextView refundButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            deductionView = (TextView) itemView.findViewById(R.id.deduction);
            statusView = (TextView) itemView.findViewById(R.id.trans_status);
            amountView = (TextView) itemView.findViewById(R.id.amount);
            summaryView = (TextView) itemView.findViewById(R.id.summary);
            timeView = (TextView) itemView.findViewById(R.id.time);
            shareButton = (TextView) itemView.findViewById(R.id.share);
            refundButton = (TextView) itemView.findViewById(R.id.request_refund);
            // The holder is its own listener. It is set once per holder, and onClick tells the two
            // views apart by their ids.
            itemView.findViewById(R.id.share).setOnClickListener(this);
            itemView.findViewById(R.id.request_refund).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.request_refund:
                        // getAdapterPosition() can return -1 while the list is being laid out;
                        // get() then throws, and the outer catch only logs it. The ID is read
                        // before the dialog opens, so Yes acts on the row that was clicked.
                        final String transactionId = transactions.get(getAdapterPosition()).getTransactionId();
                        // Only rows whose action is "Complain" can file a complaint; other actions
                        // get the "sorry" message.
                        if(transactions.get(getAdapterPosition()).getAction().equals("Complain")){

                            // A null or empty ID shows the req_not message instead of the confirm
                            // dialog.
                            if (transactionId != null && transactionId.length() > 0) {
                                MessageDialog mDialog = new MessageDialog(context, 3)
                                        .setTitle(context.getResources().getString(R.string.are))
                                        .setMessage(context.getResources().getString(R.string.refund))
                                        .setNegativeButton(context.getResources().getString(R.string.no))
                                        .setPositiveButton(context.getResources().getString(R.string.yes))
                                        .setCancelable(true)
                                        .setNegativeAction(new MessageDialog.DialogAction() {
                                            @Override
                                            public void onClick(MessageDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveAction(new MessageDialog.DialogAction() {
                                            @Override
                                            public void onClick(MessageDialog dialog) {
                                                dialog.dismiss();
                                                // The dialog is dismissed before the request, so the
                                                // progress dialog shown by requestRefund is not
                                                // hidden behind it.
                                                requestRefund(transactionId);
                                            }
                                        });
                                mDialog.show();
                            }else {
                                MessageDialog mDialog = new MessageDialog(context, 3)
                                        .setTitle(context.getResources().getString(R.string.oops))
                                        .setMessage(context.getResources().getString(R.string.req_not));
                                mDialog.show();
                            }
                        }else{
                            MessageDialog mDialog = new MessageDialog(context, 3)
                                    .setTitle(context.getResources().getString(R.string.oops))
                                    .setMessage(context.getResources().getString(R.string.sorry));
                            mDialog.show();
                        }
                        break;
                    case R.id.share:
                        try {
                            // Builds one "Label : value" line each for the name, user ID,
                            // formatted time, summary, amount, balance, status and transaction ID.
                            String text = "";
                            text += "Name" + " : " + session.getFirstName() + " " + session.getLastName() + "\n";
                            text += "User ID" + " : " + session.getUserId() + "\n";
                            text += "Date Time" + " : " + formatDate(transactions.get(getAdapterPosition()).getTime()) + "\n";
                            text += "Summary" + " : " + transactions.get(getAdapterPosition()).getSummary() + "\n";
                            text += "Deduction Amount" + " : " + ApiConstants.rupeePrefix + transactions.get(getAdapterPosition()).getAmount() + "\n";
                            text += "Balance" + " : " + ApiConstants.rupeePrefix + transactions.get(getAdapterPosition()).getBalance() + "\n";
                            text += "Transaction Status" + " : " + transactions.get(getAdapterPosition()).getStatus() + "\n";
                            text += "Transaction ID" + " : " + transactions.get(getAdapterPosition()).getTransactionId() + "\n";

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            // A chooser lets the user pick the app. The inner catch shows a toast
                            // instead of reaching the outer logger, so share failures are not
                            // logged.
                            context.startActivity(Intent.createChooser(shareIntent, "Share via"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                }
            }catch (Exception e){
                Logger.error(LOG_TAG);
                Logger.error(e);
                e.printStackTrace();
            }
        }
    }
}
