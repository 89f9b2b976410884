/*
 * Shows payment requests in a RecyclerView and lets the user accept or reject each one after a
 * yes/no dialog. Accepting stores the row's id in requestId and sends an add-balance call.
 * Rejecting sends a status update with "2". Every call passes the adapter itself as the
 * ResponseListener, so all replies arrive in onResult. onResult hides the shared progress dialog
 * and branches on the reply type: a "CRDR" reply sends a follow-up status update with "1" for the
 * stored id, while "ACCEPT" and "REJECT" replies signal the AcceptListener. The filter rebuilds
 * the shown list from a snapshot taken at construction.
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
import unnamed.MessageDialog.DialogAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RequestAdapter extends RecyclerView.Adapter implements ResponseListener
{
    private final Context context;
    public static final String TAG = "RequestAdapter";
    /**
     * The caller's list is held by reference, not copied, so filter clears and refills that same
     * list object. getItemCount and bindRequest read it.
     */
    private List<RequestItem> requests;
    private int position = 0;
    private ProgressDialog progressDialog;
    private UserSession session;
    AcceptListener listener;
    // id of the accepted request, credited once the balance has been added
    private String requestId = null;
    private List<RequestItem> copyRequests;
    /**
     * Snapshot that filter rebuilds from; rows added to the caller's list after construction are
     * not in it and drop out on the next filter call.
     */
    private List<RequestItem> originalRequests;

    ResponseListener callback;
    private LayoutInflater inflater;
    public RequestAdapter(Context context, List<RequestItem> requests, AcceptListener listener)
    {
        this.context = context;
        this.requests = requests;
        // callback is the adapter itself, so the reply to every request sent below is routed to
        // onResult.
        this.callback = this;
        this.listener = listener;
        session = new UserSession(this.context);
        // One progress dialog is shared by all three senders; setCancelable(false) keeps the user
        // from dismissing it, so it stays up until onResult hides it.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalRequests = new ArrayList<>();
        originalRequests.addAll(this.requests);
        copyRequests = new ArrayList<RequestItem>();
        copyRequests.addAll(this.requests);

    }

    /**
     * Sends the add-balance call for an accepted row only when the device is online; offline, it
     * shows a network dialog and sends nothing. If an exception is thrown after showProgress, the
     * dialog stays visible, since only onResult hides it.
     */
    private void submitAcceptance(String username, String amount, String paymentInfo, String paymentModeId, String type)
    {
        try
        {
            if (ServiceLocator.networkChecker.isConnected(context))
            {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                // Shown before the payload is built; showProgress skips show() when the dialog is
                // already up.
                showProgress();
                Map<String, String> payload = new HashMap<String, String>();
                // The session token goes with each of the three requests as the API token.
                payload.put(ApiConstants.keyApiToken, session.getToken());
                payload.put(ApiConstants.keyUid, username);
                payload.put(ApiConstants.keyAmountShort, amount);
                payload.put(ApiConstants.keyPaymentModeId, paymentModeId);
                payload.put(ApiConstants.keyPaymentInfo, paymentInfo);
                payload.put(ApiConstants.keyTypeAlt, type);
                payload.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                ApiRequestSender.getInstance(context).sendRequest(callback, ApiConstants.addBalanceUrl, payload);
            }
            else
            {
                new MessageDialog(context, 3).withTitle(context.getString(R.string.oops)).withMessage(context.getString(R.string.network_conn)).show();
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
     * Sends a status update for the given payment request id through AcceptApiClient. Only
     * onResult calls it, after a "CRDR" reply, always with status "1".
     */
    private void submitCreditRequest(String id, String status)
    {
        try
        {
            if (ServiceLocator.networkChecker.isConnected(context))
            {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> payload = new HashMap<String, String>();
                payload.put(ApiConstants.keyApiToken, session.getToken());
                payload.put(ApiConstants.keyPrId, id);
                payload.put(ApiConstants.keyStatus, status);
                payload.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                AcceptApiClient.getInstance(context).sendRequest(callback, ApiConstants.updatePaymentRequestStatusUrl, payload);
            }
            else
            {
                new MessageDialog(context, 3).withTitle(context.getString(R.string.oops)).withMessage(context.getString(R.string.network_conn)).show();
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
     * The same status update as submitCreditRequest, to the same URL, but through RejectApiClient.
     * Only the reject confirmation calls it, with status "2".
     */
    private void submitDebitRequest(String id, String status)
    {
        try
        {
            if (ServiceLocator.networkChecker.isConnected(context))
            {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> payload = new HashMap<String, String>();
                payload.put(ApiConstants.keyApiToken, session.getToken());
                payload.put(ApiConstants.keyPrId, id);
                payload.put(ApiConstants.keyStatus, status);
                payload.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                RejectApiClient.getInstance(context).sendRequest(callback, ApiConstants.updatePaymentRequestStatusUrl, payload);
            }
            else
            {
                new MessageDialog(context, 3).withTitle(context.getString(R.string.oops)).withMessage(context.getString(R.string.network_conn)).show();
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
     * Guarded so that a second request started while the dialog is up does not call show() again.
     */
    private void showProgress()
    {
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    /**
     * Called first in onResult so the dialog closes whatever the reply type; it does nothing if
     * nothing is showing.
     */
    private void hideProgress()
    {
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getItemCount()
    {
        return requests.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindRequest((RequestHolder) holder, position);
    }


    /**
     * Fills one row from requests at position, prefixing each field with a fixed English label,
     * e.g. an amount of 500 shows as "Amount : 500". An exception in the outer block leaves
     * earlier fields set and later ones with whatever the recycled row held.
     */
    public void bindRequest(RequestHolder holder, int position)
    {
        try
        {
            if (requests.size() > 0 && requests != null)
            {
                holder.usernameView.setText("User Name : "+requests.get(position).getUsername());
                holder.nameView.setText("Name : "+requests.get(position).getName());
                holder.modeView.setText("Payment Mode : "+requests.get(position).getPaymentMode());
                holder.amountView.setText("Amount : "+requests.get(position).getAmount());
                holder.typeView.setText("Type : "+requests.get(position).getType());
                holder.bankView.setText("Bank : "+requests.get(position).getBank());
                holder.accountNumberView.setText("Account No. : "+requests.get(position).getAccountNumber());
                try
                {

                    // The time is compared with the text "null", not a Java null; such rows show
                    // "Time : null" unformatted. A real null throws here, and the inner catch
                    // prints the same text.
                    if (!requests.get(position).getTime().equals("null"))
                    {
                        // Input must be year-month-day, a literal T, then hours:minutes:seconds.
                        // The output gives abbreviated weekday, day, full month name, year and
                        // time in the default locale, since no locale is passed. Text that does
                        // not parse throws, and the catch shows the raw value.
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(requests.get(position).getTime());
                        SimpleDateFormat formatter = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                        holder.timeView.setText("Time : "+formatter.format(date));
                    }
                    else
                    {
                        holder.timeView.setText("Time : "+requests.get(position).getTime());
                    }
                }
                catch (Exception e)
                {
                    holder.timeView.setText("Time : "+requests.get(position).getTime());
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
     * Rebuilds requests from originalRequests by a case-insensitive substring match, lower-casing
     * both sides with the default locale. Fields are tried in order: amount, account number, type,
     * bank, user name, name. The else-if chain adds a row once even when several fields match.
     * Example: "ab" keeps a row whose bank is "Abc Bank" and drops a row where no field contains
     * "ab".
     */
    public void filter(String charText) {
        try {
            // A null argument throws here, before clear, so the shown list stays as it was.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing the list given to the constructor empties it for the caller as well.
            requests.clear();
            // Empty text restores every row of the snapshot.
            if (charText.length() == 0) {
                requests.addAll(originalRequests);
            } else
            {
                for (RequestItem request : originalRequests)
                {
                    if (request.getAmount().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        requests.add(request);
                    }
                    else if (request.getAccountNumber().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        requests.add(request);
                    } else if (request.getType().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        requests.add(request);
                    } else if (request.getBank().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(request);
                    } else if (request.getUsername().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(request);
                    } else if (request.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(request);
                    }
                }
            }
            // Needed because the list was changed in place. If a field getter throws mid-loop,
            // this call is skipped and the list stays partly rebuilt.
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Single reply handler for all three senders; it hides the progress dialog before branching on
     * type. "CRDR" chains the status update and shows success. "ACCEPT" only signals the listener.
     * "REJECT" signals it and shows success. Every other type, including "FAILED" and "ERROR",
     * shows the message in an oops dialog.
     */
    @Override
    public void onResult(String type, final String message) {
        try
        {
            hideProgress();
            if (type.equals("CRDR"))
            {
                // requestId holds the last row whose accept was confirmed; if none has been, it is
                // null and "0" is sent. The success dialog opens while this second request is in
                // flight, alongside the progress dialog it shows.
                submitCreditRequest(requestId != null ? requestId : "0", "1");
                new MessageDialog(context, 2).withTitle(context.getString(R.string.success)).withMessage(message).show();
            }
            else if (type.equals("ACCEPT"))
            {
                if (listener != null)
                {
                    // The listener gets three nulls, so it carries no data and only acts as a
                    // signal.
                    listener.onAccept(null,null,null);
                }
            }
            else if (type.equals("REJECT"))
            {
                if (listener != null)
                {
                    listener.onAccept(null,null,null);
                }
                new MessageDialog(context, 2).withTitle(context.getString(R.string.success)).withMessage(message).show();
            }
            else if (type.equals("FAILED"))
            {
                new MessageDialog(context, 3).withTitle(context.getString(R.string.oops)).withMessage(message).show();
            }
            else if (type.equals("ERROR"))
            {
                new MessageDialog(context, 3).withTitle(context.getString(R.string.oops)).withMessage(message).show();
            }
            else
            {
                new MessageDialog(context, 3).withTitle(context.getString(R.string.oops)).withMessage(message).show();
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
     * Inflates list_request without attaching it to parent, since RecyclerView attaches rows
     * itself.
     */
    public RequestHolder createHolder(ViewGroup parent, int viewType) {
         //inflate layout file

         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_request,parent,false);
         //create new viewholder object
         RequestHolder holder = new RequestHolder(view);
         return holder;
     }

    /**
     * Holds one row's views and handles its accept and reject taps. As an inner class, it reads
     * the adapter's requests, context and requestId directly.
     */
    public class RequestHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView usernameView, nameView, amountView, modeView, typeView, timeView, bankView, accountNumberView, acceptView, rejectView;


        public RequestHolder(View view) {
            super(view);

            usernameView = (TextView) view.findViewById(R.id.username);
            nameView = (TextView) view.findViewById(R.id.name);
            amountView = (TextView) view.findViewById(R.id.amt);
            modeView = (TextView) view.findViewById(R.id.mode);
            typeView = (TextView) view.findViewById(R.id.type);
            timeView = (TextView) view.findViewById(R.id.time);
            bankView = (TextView) view.findViewById(R.id.bank);
            accountNumberView = (TextView) view.findViewById(R.id.accountnumber);
            acceptView = (TextView) view.findViewById(R.id.accept);
            rejectView = (TextView) view.findViewById(R.id.reject);
            // Both buttons route taps to this holder's onClick, which tells them apart by view id.
            view.findViewById(R.id.accept).setOnClickListener(this);
            view.findViewById(R.id.reject).setOnClickListener(this);
        }
        @Override
        public void onClick(View v)
        {
            try
            {
                switch (v.getId())
                {
                    case R.id.accept:
                        // Yes/no confirmation; nothing is sent unless confirm is pressed.
                        MessageDialog dialog = new MessageDialog(context, 3)
                                .withTitle(context.getResources().getString(R.string.are))
                                .withMessage(context.getResources().getString(R.string.accept_my))
                                .withCancelText(context.getResources().getString(R.string.no))
                                .withConfirmText(context.getResources().getString(R.string.yes))
                                .withCancelButton(true);
                        dialog.withCancelListener(new DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();
                            }
                        }).withConfirmListener(new DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();
                                    // This runs when confirm is pressed, outside onClick's try
                                    // block, so an exception here is not caught there.
                                    // getAdapterPosition is read at that moment, not at the tap.
                                    // The id must be stored before submitAcceptance so the later
                                    // "CRDR" reply can use it.
                                    requestId = requests.get(getAdapterPosition()).getId();
                                    submitAcceptance(requests.get(getAdapterPosition()).getUsername(),requests.get(getAdapterPosition()).getAmount(),"Accept",requests.get(getAdapterPosition()).getPaymentModeId(),requests.get(getAdapterPosition()).getType());

                            }
                        });

                        dialog.show();
                        break;

                    case R.id.reject:
                        MessageDialog rejectDialog = new MessageDialog(context, 3)
                                .withTitle(context.getResources().getString(R.string.are))
                                .withMessage(context.getResources().getString(R.string.reject_my))
                                .withCancelText(context.getResources().getString(R.string.no))
                                .withConfirmText(context.getResources().getString(R.string.yes))
                                .withCancelButton(true);
                        rejectDialog.withCancelListener(new DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();
                            }
                        }).withConfirmListener(new DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();
                                // Rejecting skips the add-balance call and goes straight to the
                                // status update with "2"; requestId is not touched.
                                submitDebitRequest(requests.get(getAdapterPosition()).getId(),"2");

                            }
                        });

                        rejectDialog.show();

                        break;

                }

            } catch (Exception e)
            {
                Logger.log(TAG);
                Logger.logException(e);
                e.printStackTrace();
            }
        }
    }

}
