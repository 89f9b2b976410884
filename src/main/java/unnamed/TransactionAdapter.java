/*
 * Shows recharge transactions in a RecyclerView as read-only rows of labelled fields, with a
 * search filter. The adapter holds the caller's list plus a snapshot taken at construction. filter
 * clears that list, refills it from the snapshot by matching text, and notifies the view. Binding
 * formats each row's time for display.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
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

public class TransactionAdapter extends RecyclerView.Adapter
{
    private final Context context;
    private static final String TAG = "TransactionAdapter";
    /**
     * The caller's list object, not a copy, so filter changes it in place.
     */
    private List<TransactionItem> transactions;
    private UserSession session;
    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    /**
     * Snapshot that filter rebuilds from; rows added to the caller's list after construction are
     * not in it.
     */
    private List<TransactionItem> allTransactions;

    public TransactionAdapter(Context context, List<TransactionItem> transactions)
    {
        this.context = context;
        this.transactions = transactions;
        session = new UserSession(this.context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allTransactions = new ArrayList<>();
        allTransactions.addAll(this.transactions);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
    }

    @Override
    public int getItemCount()
    {
        return transactions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindTransaction((TransactionHolder) holder, position);
    }

    /**
     * Sets each field's text with a fixed label, e.g. a status of SUCCESS shows as "Transaction
     * Status : SUCCESS". An exception partway leaves earlier fields set and later ones with
     * whatever the recycled row held.
     */
    public void bindTransaction(TransactionHolder holder, int position)
    {
        try
        {
            if (transactions.size() > 0 && transactions != null)
            {
                holder.providerNameView.setText("Provider Name : "+transactions.get(position).getProviderName());
                holder.mobileNumberView.setText("Mobile Number : "+transactions.get(position).getMobileNumber());
                holder.amountView.setText("Recharge Amount : "+transactions.get(position).getAmount());
                holder.opTransIdView.setText("OP Trans. ID : "+transactions.get(position).getOperatorTransactionId());
                holder.statusView.setText("Transaction Status : "+transactions.get(position).getStatus());
                holder.reqIdView.setText("Req. ID : "+transactions.get(position).getRequestId());
                holder.transIdView.setText("Trans. ID : "+transactions.get(position).getTransactionId());

                try
                {

                    // A row without a time ("null") is shown raw; a time that can't be parsed
                    // lands in the catch and is shown raw too.
                    if (!transactions.get(position).getTime().equals("null"))
                    {
                        // Parses year-month-day, a literal T, then hours:minutes:seconds. It
                        // reformats the time as weekday abbreviation, day, full month name, year
                        // and time in the default locale.
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(transactions.get(position).getTime());
                        SimpleDateFormat formatter = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                        holder.timeView.setText("Time : "+formatter.format(date));
                    }
                    else
                    {
                        holder.timeView.setText("Time : "+ transactions.get(position).getTime());
                    }
                }
                catch (Exception e)
                {
                    holder.timeView.setText("Time : "+ transactions.get(position).getTime());
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();

                }
            }
        }
        catch (Exception e)
        {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring search over amount, mobile number, provider name, status, request
     * id and transaction id, in that order; the operator transaction id and time are not searched.
     * Each row is added at most once. Example: "98" keeps a row whose mobile number contains "98"
     * even if no other field does.
     */
    public void filter(String charText) {
        try {
            // A null input throws here, before the list is cleared.
            charText = charText.toLowerCase(Locale.getDefault());
            transactions.clear();
            // Empty text brings back the whole snapshot.
            if (charText.length() == 0) {
                transactions.addAll(allTransactions);
            } else {
                for (TransactionItem transaction : allTransactions) {
                    if (transaction.getAmount().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transactions.add(transaction);
                    } else if (transaction.getMobileNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transactions.add(transaction);
                    } else if (transaction.getProviderName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transactions.add(transaction);
                    } else if (transaction.getStatus().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transactions.add(transaction);
                    } else if (transaction.getRequestId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transactions.add(transaction);
                    }else if (transaction.getTransactionId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transactions.add(transaction);
                    }
                }
            }
            // Required after the in-place change. It is not reached if a field getter throws,
            // which leaves the list partly rebuilt.
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Inflates list_transaction unattached; the RecyclerView adds it to parent itself.
     */
    public TransactionHolder createHolder(ViewGroup parent, int viewType)
    {
        //inflate layout file
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_transaction, parent, false);
        //create new viewholder object
        TransactionHolder holder = new TransactionHolder(view);
        return holder;
    }

    /**
     * Caches the eight TextViews of a row so binding does not look them up again.
     */
    public class TransactionHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView providerNameView, mobileNumberView, amountView, opTransIdView, statusView, reqIdView, transIdView, timeView;

        public TransactionHolder(View v)
        {
            super(v);

            providerNameView = (TextView) v.findViewById(R.id.provider_name);
            mobileNumberView = (TextView) v.findViewById(R.id.mobile_no);
            amountView = (TextView) v.findViewById(R.id.amount);
            opTransIdView = (TextView) v.findViewById(R.id.op_transid);
            statusView = (TextView) v.findViewById(R.id.trans_status);
            reqIdView = (TextView) v.findViewById(R.id.reqid);
            transIdView = (TextView) v.findViewById(R.id.tranid);
            timeView = (TextView) v.findViewById(R.id.time);

        }

        @Override
        public void onClick(View v){
        }

    }
}
