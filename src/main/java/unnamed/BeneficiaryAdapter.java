/*
 * Shows a list of payment recipients in a RecyclerView and handles the buttons on each row. Each
 * row is bound from items, which is the very list object passed to the constructor, and filter()
 * rebuilds it from fullList, a copy taken at construction. The delete button asks for confirmation
 * before deleteBeneficiary sends the request. onResult receives each reply and hides the progress
 * dialog. It then shows a dialog, calls the two ActionListeners, or, after an ERROR that follows a
 * delete, sends the login again through requestStatus. The transfer button opens TransferActivity
 * with the row's details as extras.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrero.R;
import com.calrero.ekodmr.eko.AddBeneMain;
import com.calrero.ekodmr.eko.TransferActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The adapter passes itself as the ResponseListener for both network calls it makes, so the delete
 * reply and the login reply both arrive in the same onResult.
 */
public class BeneficiaryAdapter extends RecyclerView.Adapter implements ResponseListener {

    /**
     * Both callbacks may be null; onResult checks each one before calling it.
     */
    ActionListener primaryCallback,secondaryCallback;
    ResponseListener responseListener;
    /**
     * These are the rows that are shown and that adapter positions index. It is the caller's own
     * list object, so filter() changes the caller's list as well.
     */
    private List<EkoRecipient> items;
    /**
     * filter() always rebuilds items from this copy, so it does not see later changes to the
     * caller's list.
     */
    private List<EkoRecipient> fullList;
    private List<EkoRecipient> backupList;
    private final Context context;
    private LayoutInflater layoutInflater;
    public static final String TAG = "BeneficiaryAdapter";
    private ProgressDialog progressDialog;
    private UserSession session;

    /**
     * The context is cast to Activity when a row button or the DEL dialog starts a screen, so it
     * must be an Activity for those to work. Otherwise the cast throws and the catch blocks only
     * log it.
     */
    public BeneficiaryAdapter(Context context, List<EkoRecipient> items, ActionListener callback, ActionListener callback2 ) {
        this.context = context;
        this.items = items;
        responseListener = this;
        session = new UserSession(this.context);
        primaryCallback = callback;
        secondaryCallback = callback2;
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        layoutInflater = (LayoutInflater) this.context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Taking copies here keeps fullList whole while filter() clears and refills items.
        fullList = new ArrayList<>();
        fullList.addAll(this.items);
        backupList = new ArrayList<>();
        backupList.addAll(this.items);
    }

/**
 * Sends the login request again with the stored session credentials. The result comes back to
 * onResult through this adapter.
 */
private void requestStatus() {
    // Any exception is caught, printed and logged, and nothing is shown to the user in that case.
    try {
        if (ServiceLocator.networkChecker.isConnected(context)) {
            // creating request
            Map<String, String> params = new HashMap<>();
            // Adding parameters to request
            params.put(ApiConstants.keyUid, session.getUserId());
            params.put(ApiConstants.keyPwd, session.getPassword());
            params.put(ApiConstants.keyIp, session.getIpAddress());
            params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
            // Calling account api to handle networking
            AccountApi.getInstance(this.context).sendLoginRequest(responseListener,
                    session.getUserId(),
                    session.getPassword(), true, ApiConstants.loginUrl, params);
        } else {
            // When offline, only a dialog is shown. No request goes out, so onResult is not called
            // for this attempt.
            MessageDialog dialog = new MessageDialog(context, 3);
            dialog.setTitleText(context.getString(R.string.oops))
                    .setContentText(this.context.getString(R.string.network_conn))
                    .show();
        }
    }catch (Exception e)
    {e.printStackTrace();
        Logger.log(TAG);
        Logger.logException(e);

    }
}

    /**
     * deleteBeneficiary sets this flag once a delete request has gone out. On ERROR, onResult
     * reads and clears it, so only the first error after a delete leads to requestStatus.
     */
    private boolean deleteSent;
    /**
     * Asks the server to delete one recipient. The progress dialog is shown first and is hidden
     * only in onResult, and the dialog cannot be cancelled. It therefore stays up until a
     * response arrives.
     */
    private void deleteBeneficiary(String recipientId) {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> params = new HashMap<>();

                // Adding parameters to request
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyCustId, session.getCustomerId());
                params.put(ApiConstants.keyRecipientId, recipientId);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // Sending the delete request
                DeleteResponseHandler.getInstance(this.context).sendRequest(this.responseListener,
                        ApiConstants.ekoDeleteRecipientUrl, params);
                // The flag is set only after sendRequest returns without throwing. If that call
                // throws, the flag stays false and the catch only logs.
                deleteSent = true;
            } else {
                // When offline the progress dialog was never shown, so there is nothing to hide
                // here.
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops))
                        .setContentText(this.context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The isShowing checks in both helpers mean that repeated calls do nothing extra.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public int getItemCount() {
        // After filter() this count is the number of matching rows, not the size of the list
        // passed in.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on but not used, because every row uses the same layout.
        return inflateHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because inflateHolder is the only place that creates holders for this
        // adapter.
        bindHolder((BeneficiaryViewHolder) holder,position);
    }

    /**
     * Binds one row.
     */
    public void bindHolder(final BeneficiaryViewHolder holder, int position) {
        try {
            // With an empty list nothing is bound. A position past the end throws
            // IndexOutOfBoundsException, which the catch only logs, and the row keeps its old
            // text.
            if (items == null || items.size() < 1) {
                return;
            } else {

                holder.bankView.setText("Bank : "+items.get(position).getBank());
                holder.nicknameView.setText("Name : "+items.get(position).getRecipientName());
                holder.accountNumberView.setText("A/C Number : "+items.get(position).getAccount());
                holder.ifscView.setText("IFSC Code : "+items.get(position).getIfsc());
                holder.mobileNumberView.setText("Mobile No. : "+items.get(position).getRecipientMobile());
                // These position tags are set, but onClick reads getAdapterPosition() instead.
                holder.transferView.setTag(position);
                holder.validateView.setTag(position);
                holder.deleteView.setTag(position);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * This is an inner, non-static class, so onClick can reach the adapter's items and context
     * directly.
     */
    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView bankView,nicknameView,accountNumberView,ifscView,mobileNumberView,transferView,validateView,deleteView;

        /**
         * Creates an instance of {@link BeneficiaryViewHolder} class for caching UI layout components.
         *
         * @param itemView {@link View} group in which the components are defined.
         */
        public BeneficiaryViewHolder(View itemView) {
            super(itemView);

            bankView = (TextView) itemView.findViewById(R.id.bank);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            accountNumberView = (TextView) itemView.findViewById(R.id.accountnumber);
            ifscView= (TextView) itemView.findViewById(R.id.ifsc);
            mobileNumberView = (TextView) itemView.findViewById(R.id.mobile_number);

            transferView = (TextView) itemView.findViewById(R.id.trans);
            validateView = (TextView) itemView.findViewById(R.id.validates);
            deleteView = (TextView) itemView.findViewById(R.id.del);
            // The three buttons share this holder as their listener, and onClick tells them apart
            // by view id.
            itemView.findViewById(R.id.trans).setOnClickListener(this);
            itemView.findViewById(R.id.validates).setOnClickListener(this);
            itemView.findViewById(R.id.del).setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            try{
                int viewId = v.getId();

                switch (viewId){
                    case R.id.trans:

                        // If context is not an Activity, the cast below throws, the outer catch
                        // logs it, and no screen opens.
                        Intent intent = new Intent(context, TransferActivity.class);
                        // The transfer data is read from items, the rows shown (after any
                        // filter()), which is what the adapter position indexes.
                        intent.putExtra(ApiConstants.keyIdEko,items.get(getAdapterPosition()).getRecipientId());
                        intent.putExtra(ApiConstants.keyBankEko,items.get(getAdapterPosition()).getBank());
                        intent.putExtra(ApiConstants.keyAcNameEko,items.get(getAdapterPosition()).getRecipientName());
                        intent.putExtra(ApiConstants.keyAcnoEko,items.get(getAdapterPosition()).getAccount());
                        intent.putExtra(ApiConstants.keyIfscEko,items.get(getAdapterPosition()).getIfsc());
                        intent.putExtra(ApiConstants.keyIsImpsScheduled,items.get(getAdapterPosition()).getImpsScheduled());
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        break;
                    case R.id.del:

                        // Only the confirm button sends the delete request; the cancel button just
                        // closes the dialog.
                        MessageDialog messageDialog=new MessageDialog(context, 3)
                                .setTitleText(context.getResources().getString(R.string.are))
                                .setContentText(context.getResources().getString(R.string.del))
                                .setCancelText(context.getResources().getString(R.string.no))
                                .setConfirmText(context.getResources().getString(R.string.yes))
                                .showCancelButton(true)
                                .setCancelClickListener(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.close();
                                    }
                                }).setConfirmClickListener(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        // getAdapterPosition() is read when the user confirms, not
                                        // when the delete button was first tapped.
                                        dialog.close();

                                        // Here the position indexes items, the filtered list.
                                        deleteBeneficiary(items.get(getAdapterPosition()).getRecipientId());
                                    }
                                });
                        messageDialog.show();



                }


            }catch (Exception e){
                Logger.log(TAG);
                Logger.logException(e);
                e.printStackTrace();
            }
        }
    }


    // filters the list by the search text
    public void filter(String charText) {
        try {
            // Both sides are lowercased with the default locale, which makes the match
            // case-insensitive. A null argument throws here, before items is cleared, so the list
            // stays as it was.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing and refilling the same list object keeps the adapter and the caller
            // pointing at one list.
            items.clear();
            if (charText.length() == 0) {
                items.addAll(fullList);
            }
            else
            {
                // Fields are checked in order: bank, then IFSC, then account number. The else-if
                // chain adds a recipient once even when several fields match, and name and mobile
                // are not searched. For example, "0001" keeps a recipient whose account is
                // "12340001".
                for (EkoRecipient recipient : fullList)
                {

                    if (recipient.getBank().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(recipient);
                    }

                    else if (recipient.getIfsc().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(recipient);
                    }
                    else if (recipient.getAccount().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(recipient);
                    }

                }

            }
            // If a getter above returns null, the exception skips this call, and items is left
            // partly rebuilt without a redraw.
            notifyDataSetChanged();

        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.log(TAG+" FILTER");
            Logger.logException(e);
        }
    }

    /**
     * Handles results of both requests. "SUCCESS" and any other unrecognised status notify the
     * callbacks, while "DEL" only shows a dialog. The callbacks always receive the same fixed
     * arguments.
     */
    @Override
    public void onResult(String status, String message) {

        try {
            // The dialog is hidden first for every status, because this one listener receives both
            // the delete reply and the login reply.
            hideProgress();
            // A null status throws NullPointerException here, and the catch logs it after the
            // dialog has already been hidden.
            if (status.equals("SUCCESS")) {
                if (primaryCallback != null) {
                    primaryCallback.onAction(session, null, "1", "2");
                }

                if (secondaryCallback == null) {
                    return;
                }
                secondaryCallback.onAction(session, null, "1", "2");
            }

            else if(status.equals("DEL"))
            {



                // In this branch neither callback is called. The user has to press OK to move on.
                MessageDialog dialog = new MessageDialog(context, 2);
                dialog.setTitleText(context.getResources().getString(R.string.success))
                        .setContentText(message)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.dismiss();
                                // With CLEAR_TOP, an existing AddBeneMain in the task is brought
                                // back and the activities above it are closed. finish() then ends
                                // the current screen.
                                Intent intent=new Intent(context, AddBeneMain.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ((Activity) context).startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                                ((Activity) context).finish();

                            }
                        })
                        .show();



            }
            else if (status.equals("ERROR")) {

                // On "ERROR" after a delete a new login request is sent before the error is shown.
                // Its response returns here as well, and a failing one must not log in again.
                if (deleteSent) {
                    deleteSent = false;
                    requestStatus();
                }
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();

                if (primaryCallback != null) {
                    primaryCallback.onAction(session, null, "1", "2");
                }

                if (secondaryCallback == null) {
                    return;
                }
                secondaryCallback.onAction(session, null, "1", "2");
            }
            else {

                // Any other status is handled like ERROR, except that it never calls
                // requestStatus.
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();

                if (primaryCallback != null) {
                    primaryCallback.onAction(session, null, "1", "2");
                }

                if (secondaryCallback == null) {
                    return;
                }
                secondaryCallback.onAction(session, null, "1", "2");



            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }

    }

    /**
     * The row is inflated with the parent's context and attachToRoot set to false, because
     * RecyclerView attaches the view itself.
     */
    public BeneficiaryViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ekobenef, parent, false);

        return new BeneficiaryViewHolder(itemView);
    }
}
