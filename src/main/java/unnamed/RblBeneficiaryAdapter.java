/*
 * Shows beneficiary records, narrows them by a search text and acts on the row buttons. fullList
 * is the source for filtering and items is what the rows show; filter and reload rebuild items and
 * refresh the view. A delete asks for confirmation, then sends the deactivation with the session's
 * ids, and its reply comes back to this adapter through onResult.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrero.R;
import com.calrero.rbldmr.activity.RBLTransferActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the RBL beneficiaries (list_ekobenef): "Transfer" opens RBLTransferActivity with the
 * extras it reads, "Delete" deactivates the beneficiary (DeleteBeneficiaryRequest) and, once
 * done, has the tabs screen reload (ApiConstants.dmrTabReloadListener).
 */
public class RblBeneficiaryAdapter extends RecyclerView.Adapter<RblBeneficiaryAdapter.Row> implements ResponseListener {
    private static final String TAG = "RblBeneficiaryAdapter";
    private final Context context;
    private final UserSession session;
    /**
     * Rows are bound and clicked by index into this list, never into fullList, so positions follow
     * the current filter.
     */
    private List<BeneficiaryRecord> items;
    private List<BeneficiaryRecord> fullList;

    public RblBeneficiaryAdapter(Context context, List<BeneficiaryRecord> items, ActionListener primaryListener, ActionListener secondaryListener) {
        this.context = context;
        this.session = new UserSession(context);
        // A copy, so filtering can replace items without touching the list passed in, which
        // fullList keeps by reference.
        this.items = new ArrayList<>(items);
        this.fullList = items;
    }

    /** Shows the list that the last beneficiary-list reply left in AppData. */
    public void reload() {
        // This replaces the filter source as well, so any search typed before the reload is
        // dropped and every beneficiary shows again.
        fullList = AppData.beneficiaries;
        items = new ArrayList<>(fullList);
        notifyDataSetChanged();
    }

    /** Keeps the rows whose name or account number contains text (lower case). */
    public void filter(String text) {
        // Only the name is lower-cased before matching, while the account number is compared as
        // stored; an empty text keeps every row, since every string contains it.
        items = new ArrayList<>();
        for (BeneficiaryRecord record : fullList)
            if (record.getName().toLowerCase().contains(text) || record.getBankAccountNumber().contains(text))
                items.add(record);
        notifyDataSetChanged();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.list_ekobenef, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        BeneficiaryRecord record = items.get(position);
        row.name.setText(record.getName());
        row.bank.setText(record.getBankName());
        row.account.setText(record.getBankAccountNumber());
        row.ifsc.setText(record.getBankIfscode());
        row.status.setText(record.getStatus());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void delete(BeneficiaryRecord record) {
        try {
            // Without a connection nothing is sent and only a dialog is shown.
            if (ServiceLocator.networkChecker.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                // The ids come from the saved session, plus the chosen record's beneficiary code.
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getRemitterCode());
                params.put("BeneficiaryCode", record.getBeneficiaryCode());
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                DeleteBeneficiaryRequest.getInstance(context).sendRequest(this, ApiConstants.dmrDeactivateBeneficiaryUrl, params);
            } else {
                new MessageDialog(context, 3).setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void onResult(String tag, String message) {
        try {
            // Only the tag DB0 counts as success; any other tag, including errors, shows the
            // reply's message in an error dialog.
            if (tag.equals("DB0")) {
                new MessageDialog(context, 2).setTitleText(context.getString(R.string.success)).setContentText(message).show();
                // The listener is a shared static field that may be unset, so it is checked before
                // it is passed 0, the tag and the message.
                if (ApiConstants.dmrTabReloadListener != null)
                    ApiConstants.dmrTabReloadListener.onReload(0, tag, message);
            } else {
                new MessageDialog(context, 3).setTitleText(context.getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    class Row extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name, bank, account, ifsc, status;

        Row(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.nickname);
            bank = (TextView) view.findViewById(R.id.bank);
            account = (TextView) view.findViewById(R.id.accountnumber);
            ifsc = (TextView) view.findViewById(R.id.ifsc);
            status = (TextView) view.findViewById(R.id.mobile_number);
            view.findViewById(R.id.trans).setOnClickListener(this);
            view.findViewById(R.id.del).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The record is looked up by the row's current adapter position when the button is
            // tapped, and it is held final so that the later dialog confirms this same record.
            final BeneficiaryRecord record = items.get(getAdapterPosition());
            if (view.getId() == R.id.trans) {
                Intent intent = new Intent(context, RBLTransferActivity.class);
                intent.putExtra(ApiConstants.keyBencode, record.getBeneficiaryCode());
                intent.putExtra(ApiConstants.keyOrgAckNo, record.getOrgAckNo());
                intent.putExtra(ApiConstants.keyBank, record.getBankName());
                intent.putExtra(ApiConstants.keyAcName, record.getName());
                intent.putExtra(ApiConstants.keyAcno, record.getBankAccountNumber());
                intent.putExtra(ApiConstants.keyIfsc, record.getBankIfscode());
                context.startActivity(intent);
            } else {
                // Deletion waits for the user's yes; cancelling sends nothing.
                new MessageDialog(context, 3).setTitleText(context.getString(R.string.are))
                        .setContentText(context.getString(R.string.del))
                        .setCancelText(context.getString(R.string.no)).setConfirmText(context.getString(R.string.yes))
                        .showCancelButton(true)
                        .setConfirmClickListener(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                // The dialog closes before the request is sent; the outcome
                                // arrives later in onResult.
                                dialog.dismiss();
                                delete(record);
                            }
                        }).show();
            }
        }
    }
}
