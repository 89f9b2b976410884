/*
 * Lists payment transactions in a RecyclerView, with one row for each entry of transactions, the
 * list passed to the constructor. bindHolder fills each row's labels, colours the status text and
 * reformats the timestamp. The row's refund button opens ResendRf with two ids taken from
 * BeneficiaryCache.transactions at the row's adapter position. The adapter registers itself as a
 * ResponseListener, and its onResult only dismisses the progress dialog if it is showing.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrero.R;
import com.calrero.ekodmr.eko.ResendRf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EkoTransactionAdapter extends RecyclerView.Adapter implements ResponseListener {

    ResponseListener responseListener;
    /**
     * Both getItemCount and bindHolder read this list, which is the same object the caller passed
     * in.
     */
    private List<EkoTransaction> transactions;
    private List<EkoTransaction> fullList;
    private List<EkoTransaction> backupList;
    private final Context context;
    private LayoutInflater layoutInflater;
    public static final String TAG = "EkoTransactionAdapter";
    private ProgressDialog progressDialog;
    private UserSession session;

    /**
     * The constructor takes no callbacks, so this adapter reports nothing back to its caller.
     */
    public EkoTransactionAdapter(Context context, List<EkoTransaction> transactions) {
        this.context = context;
        this.transactions = transactions;
        responseListener = this;
        session = new UserSession(this.context);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        layoutInflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        fullList = new ArrayList<>();
        fullList.addAll(this.transactions);
        backupList = new ArrayList<>();
        backupList.addAll(this.transactions);
    }


    /**
     * The isShowing check means a call made when no dialog is visible does nothing.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, because every row inflates the same layout.
        return inflateHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because inflateHolder is the only place that creates holders here.
        bindHolder((TransactionViewHolder) holder,position);
    }

    /**
     * Binds one row.
     */
    public void bindHolder(final TransactionViewHolder holder, int position) {
        try {
            // With an empty list nothing is bound. A position out of range throws, the outer catch
            // logs it, and the row keeps its old text.
            if (transactions == null || transactions.size() < 1) {
                return;
            } else {

                // getStatus() is compared with no null check, so a null status throws. The outer
                // catch then skips every later setText for this row.
                if(transactions.get(position).getStatus().equals("SUCCESS"))
                {
                    holder.statusView.setText("Status : "+transactions.get(position).getStatus());
                    holder.statusView.setTextColor(Color.parseColor(("#ff007700")));
                }
               else if(transactions.get(position).getStatus().equals("FAILED"))
                {
                    holder.statusView.setText("Status : "+transactions.get(position).getStatus());
                    holder.statusView.setTextColor(Color.RED);
                }
                else
                {
                    // Any status other than SUCCESS or FAILED gets the same colour as SUCCESS.
                    holder.statusView.setText("Status : "+transactions.get(position).getStatus());
                    holder.statusView.setTextColor(Color.parseColor(("#ff007700")));

                }
                holder.opTxnView.setText("OP Txn. : "+transactions.get(position).getOperatorTxn());
                holder.bankView.setText("Bank : "+transactions.get(position).getBank());
                holder.ifscView.setText("IFSC : "+transactions.get(position).getIfsc());
                holder.accountNumberView.setText("Account No. : "+transactions.get(position).getAccountNumber());
                // The amount string is appended after ApiConstants.rupeePrefix exactly as stored,
                // with no number formatting.
                holder.amountView.setText("Amount : "+ApiConstants.rupeePrefix+transactions.get(position).getAmount());
                // This tag is set, but onClick uses getAdapterPosition() instead.
                holder.refundView.setTag(position);

                // A timestamp that cannot be parsed falls back to the raw string. The literal
                // "null" is also shown unchanged. For example, "2020-01-05T14:03:09" becomes
                // "2020-01-05 02:03:09 PM".
                try
                {
                    if(!transactions.get(position).getTimestamp().equals("null")) {
                        // A new formatter is built on every bind, using the default locale and
                        // time zone. parse(String) reads from the start of the text, so any
                        // characters after the seconds are ignored.
                        Date date1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(transactions.get(position).getTimestamp());
                        // The hh and a patterns give a 12-hour clock with AM or PM, so midnight
                        // shows as 12.
                        SimpleDateFormat fmtOut = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                       holder.timestampView.setText(("Time : " + fmtOut.format(date1)));
                    }
                    else
                        holder. timestampView.setText("Time : "+transactions.get(position).getTimestamp());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    holder. timestampView.setText("Time : "+transactions.get(position).getTimestamp());

                    Logger.log(TAG);
                    Logger.logException(e);

                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * This is an inner, non-static class, so onClick can use the adapter's context.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView statusView,opTxnView,bankView,accountNumberView,ifscView,amountView,timestampView,refundView;

        /**
         * Creates an instance of {@link TransactionViewHolder} class for caching UI layout components.
         *
         * @param itemView {@link View} group in which the components are defined.
         */
        public TransactionViewHolder(View itemView) {
            super(itemView);

            statusView = (TextView) itemView.findViewById(R.id.status);
            opTxnView = (TextView) itemView.findViewById(R.id.optxn);
            bankView = (TextView) itemView.findViewById(R.id.bank);
            accountNumberView = (TextView) itemView.findViewById(R.id.acno);
            ifscView= (TextView) itemView.findViewById(R.id.ifsc);
            amountView = (TextView) itemView.findViewById(R.id.amount);
            timestampView = (TextView) itemView.findViewById(R.id.timestamp);
            refundView= (TextView) itemView.findViewById(R.id.refund);
            // Only the refund button gets a click listener, so the switch in onClick has just that
            // one case.
            itemView.findViewById(R.id.refund).setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            try{
                int viewId = v.getId();

                switch (viewId){
                    case R.id.refund :
                        try
                        {
                            Intent intent = new Intent(context, ResendRf.class);
                            // Both ids are read from BeneficiaryCache.transactions rather than
                            // from this adapter's list, at this row's adapter position. An index
                            // outside that list throws, the catch logs it, and nothing opens.
                            intent.putExtra(ApiConstants.keyTidShort,BeneficiaryCache.transactions.get(getAdapterPosition()).getTransactionId());
                            intent.putExtra(ApiConstants.keyTxn,BeneficiaryCache.transactions.get(getAdapterPosition()).getOperatorTxn());
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            Logger.log(TAG);
                            Logger.logException(e);

                        }
                        break;
                }
            }catch (Exception e){
                Logger.log(TAG);
                Logger.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The status and message are not read; every reply only leads to hideProgress.
     */
    @Override
    public void onResult(String status, String message) {

        try {
            hideProgress();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }

    }
    /**
     * The row is inflated with attachToRoot set to false, because RecyclerView attaches the view
     * itself.
     */
    public TransactionViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ekotransactions, parent, false);

        return new TransactionViewHolder(itemView);
    }

}
