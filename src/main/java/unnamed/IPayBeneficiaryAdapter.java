/*
 * Shows a remitter's beneficiaries in a RecyclerView and routes the three row actions. Activation
 * opens the OTP screen, transfer opens the transfer screen with the row's account details, and
 * delete sends a remove request whose reply comes back to this adapter's onResult. createHolder
 * and bindItem fill each row and choose between the transfer and activate buttons from the row's
 * status. filter rebuilds the shown list in place from originalList, the snapshot taken in the
 * constructor or in refresh. selectedId carries the chosen beneficiary from the delete
 * confirmation to onResult, and onResult also hides the progress dialog that deleteBeneficiary
 * shows.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.calrero.R;
import com.calrero.ipaydmr.activity.IPayOTPActivity;
import com.calrero.ipaydmr.activity.IPayTransferActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IPayBeneficiaryAdapter extends RecyclerView.Adapter
        implements ResponseListener {

    /**
     * selectedId is written when a delete is confirmed and read in onResult to build the OTP
     * intent, so it must be set before the remove request goes out.
     */
    private String message = "", selectedId = "";
    private final Context context;
    private UserSession session;
    ResponseListener listener;
    private LayoutInflater inflater;
    /**
     * A single non-cancelable dialog is built once in the constructor and reused for every
     * request, so showProgress and hideProgress must check isShowing before acting.
     */
    private ProgressDialog progressDialog;

    public static final String TAG = "IPayBeneficiaryAdapter";

    /**
     * This is the caller's own list object, not a copy. filter clears and refills it, so whoever
     * passed it in sees the filtered contents too, and getItemCount follows it.
     */
    private List<Beneficiary> beneficiaries;
    private Intent intent;
    /**
     * The full set that filter searches and restores from. It must be retaken whenever the data
     * changes (refresh does this), or filter would bring back stale rows.
     */
    private List<Beneficiary> originalList;
    private List<Beneficiary> backupList;

    ActionListener primaryListener;
    ActionListener secondaryListener;


    public IPayBeneficiaryAdapter(Context context,
                               List<Beneficiary> beneficiaries,
                               ActionListener primaryListener,
                               ActionListener secondaryListener) {

        this.context = context;
        this.beneficiaries = beneficiaries;
        // The adapter passes itself as the callback, so the server's reply to a delete arrives in
        // onResult below.
        this.listener = this;
        // The session supplies the API token and remitter id that the remove request sends with
        // each beneficiary id.
        this.session = new UserSession(this.context);
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A separate copy is needed because filter calls clear() on beneficiaries; without this
        // snapshot the first non-empty search would lose the rows that did not match.
        this.originalList = new ArrayList<>();
        originalList.addAll(beneficiaries);

        this.backupList = new ArrayList<>();
        backupList.addAll(beneficiaries);
    }


    /**
     * Sends the remove request only when a network is present. Otherwise it shows an error dialog
     * and does not send. The progress dialog stays up until onResult hides it, and it cannot be
     * cancelled, so the screen is blocked while the request is in flight.
     */
    private void deleteBeneficiary(String beneficiaryId) {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                // The request carries the session's API token and remitter id, the chosen
                // beneficiary id, and the response format key set to the JSON value.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, this.session.getApiToken());
                params.put("remitter_id", this.session.getRemitterId());
                params.put("beneficiary_id", beneficiaryId);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                // The reply is delivered to listener, which is this adapter, so onResult runs for
                // both success and failure and decides by its tag.
                TransferRequest.getInstance(context).send(listener,
                        ApiConstants.ipayBeneficiaryRemoveUrl, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    private void showProgress() {
        // The guard makes a second call a no-op, so a delete confirmed again while one is in
        // flight does not stack dialogs.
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
        // Because filter changes beneficiaries in place, after a search this is the number of
        // matching rows, not the full count.
        return beneficiaries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder, the only source of holders here, always returns a
        // BeneficiaryHolder.
        bindItem((BeneficiaryHolder) holder, position);
    }

    /**
     * The three action views all call the same onClick, and the handler tells them apart by view
     * id. The row to act on comes from getAdapterPosition(), not from the tag set in bindItem.
     */
    public class BeneficiaryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nickname, bankName, accountNumber, ifscCode, validateButton,
                transferButton, deleteButton;

        public ImageView activeIcon;

        public BeneficiaryHolder(View view) {
            super(view);
            nickname = (TextView) view.findViewById(R.id.nickname);
            activeIcon = (ImageView) view.findViewById(R.id.active);
            bankName = (TextView) view.findViewById(R.id.bank);
            ifscCode = (TextView) view.findViewById(R.id.ifsc);
            accountNumber = (TextView) view.findViewById(R.id.accountnumber);
            validateButton = (TextView) view.findViewById(R.id.validates);
            transferButton = (TextView) view.findViewById(R.id.trans);
            deleteButton = (TextView) view.findViewById(R.id.del);

            // All three action views share this holder's onClick, which tells them apart with the
            // switch on view id.
            view.findViewById(R.id.validates).setOnClickListener(this);
            view.findViewById(R.id.trans).setOnClickListener(this);
            view.findViewById(R.id.del).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // A tap on a row's action view leads to one of three things: the activate
                // confirmation, going straight to transfer, or the delete confirmation. Tapping a
                // view with any other id does nothing.
                switch (v.getId()) {
                    case R.id.validates:
                        MessageDialog dialog = new MessageDialog(context, 3)
                                .setTitleText(context.getResources().getString(R.string.title))
                                .setContentText("Are you sure to active this beneficiary account?")
                                .setCancelText(context.getResources().getString(R.string.no))
                                .setConfirmText(context.getResources().getString(R.string.yes))
                                .showCancelButton(true)
                                .setCancelClickListener(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.close();
                                    }
                                })
                                .setConfirmClickListener(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.close();
                                        Intent intent = new Intent(context, IPayOTPActivity.class);
                                        // getAdapterPosition is read when Yes is tapped, not when
                                        // the dialog opens, so the id comes from whatever row
                                        // holds this holder's position at that moment.
                                        intent.putExtra("beneficiary_id",
                                                beneficiaries.get(getAdapterPosition()).getId());
                                        // The extra named "false" marks how the OTP screen was
                                        // opened. It is "false" for activation from this list and
                                        // "true" after a delete in onResult.
                                        intent.putExtra("false", "false");
                                        ((Activity) context).startActivity(intent);
                                        ((Activity) context).finish();
                                        ((Activity) context).
                                                overridePendingTransition(R.anim.slide_right,
                                                        R.anim.abc_anim);
                                    }
                                });

                        dialog.show();
                        break;
                    case R.id.trans:
                        // The transfer screen receives the row's id, name, account number, bank
                        // and IFSC under the ApiConstants keys. It opens with no confirmation and
                        // the list screen is finished.
                        Intent intent = new Intent(context, IPayTransferActivity.class);
                        intent.putExtra(ApiConstants.keyBencodeIpay, beneficiaries.get(getAdapterPosition()).getId());
                        intent.putExtra(ApiConstants.keyAcNameIpay, beneficiaries.get(getAdapterPosition()).getName());
                        intent.putExtra(ApiConstants.keyAcnoIpay, beneficiaries.get(getAdapterPosition()).getAccountNumber());
                        intent.putExtra(ApiConstants.keyBankIpay, beneficiaries.get(getAdapterPosition()).getBank());
                        intent.putExtra(ApiConstants.keyIfscIpay, beneficiaries.get(getAdapterPosition()).getIfsc());
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).finish();
                        ((Activity) context).
                                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        break;
                    case R.id.del:
                        // This reuses the dialog variable declared in the validates case, which is
                        // in scope across the whole switch.
                        dialog = new MessageDialog(context, 3)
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
                                })
                                .setConfirmClickListener(new MessageDialog.DialogAction() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.close();

                                        // The id is saved in a field because onResult needs it
                                        // later to open the OTP screen. Only one delete can be
                                        // pending at a time, and a second confirm overwrites the
                                        // id.
                                        selectedId = beneficiaries.get(getAdapterPosition()).getId();
                                        // After this call control leaves the holder; the outcome
                                        // arrives in the adapter's onResult, which uses
                                        // selectedId.
                                        deleteBeneficiary(selectedId);
                                    }
                                });

                        dialog.show();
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
     * Status "1" shows the active icon and transfer button and hides the activate button. Any
     * other status does the opposite. Both branches set all three views, so a recycled holder
     * never keeps the previous row's visibility.
     */
    public void bindItem(BeneficiaryHolder holder, int position) {
        try {
            if (beneficiaries.size() > 0 && beneficiaries != null) {
                holder.nickname.setText(beneficiaries.get(position).getName());
                if (beneficiaries.get(position).getStatus().equals("1")) {
                    holder.activeIcon.setVisibility(View.VISIBLE);
                    holder.transferButton.setVisibility(View.VISIBLE);
                    holder.validateButton.setVisibility(View.GONE);
                } else {

                    holder.activeIcon.setVisibility(View.GONE);
                    holder.transferButton.setVisibility(View.GONE);
                    holder.validateButton.setVisibility(View.VISIBLE);
                }

                holder.bankName.setText(beneficiaries.get(position).getBank());
                holder.ifscCode.setText(beneficiaries.get(position).getIfsc());
                holder.accountNumber.setText(beneficiaries.get(position).getAccountNumber());

                // The tags record the bind position, but the click handler reads
                // getAdapterPosition instead, so changing these has no effect on which row is
                // acted on.
                holder.validateButton.setTag(position);
                holder.transferButton.setTag(position);
                holder.deleteButton.setTag(position);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the list that the last remitter lookup published (TransferLimits.beneficiaries).
     */
    public void refresh() {
        // After this, beneficiaries refers to the shared static list itself, so later filter calls
        // clear and refill TransferLimits.beneficiaries. originalList gets a fresh copy so
        // searches run against the new data.
        beneficiaries = TransferLimits.beneficiaries;
        originalList = new ArrayList<>(beneficiaries);
        notifyDataSetChanged();
    }

    public BeneficiaryHolder createHolder(ViewGroup parent, int viewType) {
        // The layout is inflated against the parent with attachToRoot false; RecyclerView attaches
        // the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ipaybenef, parent, false);
        return new BeneficiaryHolder(view);
    }

    /**
     * Matching is a case-insensitive substring test in the default locale against name, then bank,
     * IFSC and account number. The else-if chain adds each beneficiary at most once even when
     * several fields match. For example, "ab" with name "Abdul" and bank "Abc Bank" adds that row
     * a single time. An empty query restores every row.
     */
    public void filter(String charText) {
        try {
            // Lowercasing happens before clear(), so a null query throws here and leaves the shown
            // list untouched, with the exception only logged.
            charText = charText.toLowerCase(Locale.getDefault());
            beneficiaries.clear();
            if (charText.length() == 0) {
                beneficiaries.addAll(originalList);

            } else {
                for (Beneficiary items : originalList) {
                    if (items.getName().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        beneficiaries.add(items);
                    } else if (items.getBank().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        beneficiaries.add(items);
                    } else if (items.getIfsc().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        beneficiaries.add(items);
                    } else if (items.getAccountNumber().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        beneficiaries.add(items);
                    }
                }
            }
            // Called once after the whole rebuild, so the RecyclerView redraws every row against
            // the new contents.
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG + " FILTER");
            Logger.logException(e);
        }
    }

    /**
     * This adapter only sends the remove request, so every reply here belongs to a delete. The
     * progress dialog is hidden first in both outcomes.
     */
    @Override
    public void onResult(String tag, String response) {
        try {
            hideProgress();
            // Only the tag "SEND" counts as success. It opens the OTP screen for selectedId with
            // the marker "true" and finishes the list screen. Any other tag shows the raw response
            // text as the error message.
            if (tag.equals("SEND")) {
                intent = new Intent(context, IPayOTPActivity.class);
                intent.putExtra("beneficiary_id", selectedId);
                intent.putExtra("false", "true");
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(response)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

}
