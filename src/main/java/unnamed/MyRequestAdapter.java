/*
 * Lists the user's payment requests and lets each one be deleted after a confirm dialog. Rows come
 * from the caller's list, which is kept by reference. A confirmed delete calls deleteRequest,
 * which shows the progress dialog, sends the request ID and gets the reply in this adapter's own
 * onResult. On "SUCCESS", onResult calls resultListener.onAccept with all-null arguments and then
 * shows the server message. Every other status only shows the message in an error dialog. The
 * adapter never removes the row itself.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRequestAdapter extends RecyclerView.Adapter
        implements ResponseListener {

    public static final String LOG_TAG = "MyRequestAdapter";

    private final Context context;
    /**
     * Set to this in the constructor, so delete replies come back to onResult.
     */
    ResponseListener responseCallback;

    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    private List<MyRequest> originalItems;
    private List<MyRequest> filteredItems;
    private List<MyRequest> items;
    UserSession session;
    /**
     * onResult calls this without a null check. A null listener throws there, and the success
     * dialog is then skipped; the catch only logs the exception.
     */
    AcceptListener resultListener;

    private int offset = 0;

    public MyRequestAdapter(Context context,
                            List<MyRequest> items,
                            AcceptListener resultListener) {

        this.context = context;
        this.items = items;
        this.responseCallback = this;
        this.resultListener = resultListener;

        this.session = new UserSession(this.context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalItems = new ArrayList<>();
        originalItems.addAll(this.items);

        filteredItems = new ArrayList<>();
        filteredItems.addAll(this.items);
    }


    /**
     * Sends one payment request ID for deletion. When offline it shows the network dialog and
     * sends nothing.
     */
    private void deleteRequest(String id){
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyPrId, id);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

                // The reply's status and message reach onResult through responseCallback.
                ActionStatusRequest.getInstance(context).sendRequest(responseCallback, ApiConstants.deletePaymentRequestUrl, params);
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
     * Guards both ways let repeated calls run without showing twice or dismissing a hidden dialog.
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
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MyRequestViewHolder) holder, position);
    }

    public MyRequestViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_myreq, parent, false);
        return new MyRequestViewHolder(view);
    }

    public void bindItem(MyRequestViewHolder holder, int position) {
        try {
            if (items.size() > 0 && items != null) {
                // Each line carries a text label, so an amount of 500 shows as "Amount : 500".
                holder.amountView.setText("Amount : " + items.get(position).getAmount());
                holder.modeView.setText("Payment Mode : " + items.get(position).getMode());
                holder.typeView.setText("Type : " + items.get(position).getType());
                holder.statusView.setText("Status : " + items.get(position).getStatus());
                try {
                    // The literal "null" and unparsable times are shown raw after "Time : ".
                    // Parsed times use the default locale with a short day name, the full month
                    // name and a 24-hour clock.
                    if(!items.get(position).getTime().equals("null")) {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date myDate = inputFormat.parse(items.get(position).getTime());
                        SimpleDateFormat outputFormat = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                        holder.timeView.setText("Time : " + outputFormat.format(myDate));
                    }else{
                        holder.timeView.setText("Time : " + items.get(position).getTime());
                    }
                }catch (Exception e){
                    holder.timeView.setText("Time : " + items.get(position).getTime());
                    Logger.error(LOG_TAG);
                    Logger.error(e);
                    e.printStackTrace();
                }


                holder.infoView.setText("Payment Info : " + items.get(position).getInfo());
                // The click handler reads getAdapterPosition(), not this tag.
                holder.deleteButton.setTag(position);
            }
        }catch (Exception e){
            Logger.error(LOG_TAG);
            Logger.error(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            hideProgress();
            if(status.equals("SUCCESS")) {
                // The listener runs before the success dialog, so an exception in it skips the
                // dialog.
                resultListener.onAccept(null, null, null);
                new MessageDialog(context, 2)
                        .setTitle(context.getString(R.string.success))
                        .setMessage(message)
                        .show();
            }else if(status.equals("FAILED")){
                // FAILED, ERROR and unknown statuses all show the reply message the same way.
                new MessageDialog(context, 3)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(message)
                        .show();
            }else if(status.equals("ERROR")){
                new MessageDialog(context, 3)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(message)
                        .show();
            }else{
                new MessageDialog(context, 3)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(message)
                        .show();
            }
        }catch (Exception e){
            Logger.error(LOG_TAG);
            Logger.error(e);
            e.printStackTrace();
        }
    }

    public class MyRequestViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        public TextView amountView;
        public TextView modeView;
        public TextView typeView;
        public TextView statusView;
        public TextView timeView;
        public TextView infoView;
        public TextView deleteButton;

        public MyRequestViewHolder(View itemView) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.amt);
            modeView = (TextView) itemView.findViewById(R.id.mode);
            typeView = (TextView) itemView.findViewById(R.id.type);
            statusView = (TextView) itemView.findViewById(R.id.status);
            timeView = (TextView) itemView.findViewById(R.id.time);
            infoView = (TextView) itemView.findViewById(R.id.info);
            deleteButton = (TextView) itemView.findViewById(R.id.delete);
            // Only the delete view gets the listener, so onClick's switch has just one case.
            itemView.findViewById(R.id.delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.delete:
                        MessageDialog mDialog = new MessageDialog(context, 3)
                                .setTitle(context.getResources().getString(R.string.are))
                                .setMessage(context.getResources().getString(R.string.delete_my))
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
                                        // The row is looked up when Yes is pressed, using the
                                        // position at that moment rather than at the time of the
                                        // click.
                                        deleteRequest(items.get(getAdapterPosition()).getId());
                                    }
                                });
                        mDialog.show();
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
