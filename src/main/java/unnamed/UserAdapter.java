/*
 * Lists users and their balances in a RecyclerView, with a search filter and two per-row actions:
 * opening a credit/debit screen for the user, and sending a forgot request for their user name
 * after a length check and a yes/no dialog. Session flags decide whether the second balance and
 * the credit/debit button show, and how long a user name must be. Replies arrive in onResult,
 * which also appends pages of users from AppCache.userList to both the shown list and the filter
 * snapshot and sets ApiConstants.retryEnabled from the page size.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrero.R;
import unnamed.MessageDialog.DialogAction;
import com.calrero.activity.CreditandDebitActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserAdapter extends RecyclerView.Adapter implements ResponseListener {
    private final Context context;
    public static final String TAG = "UserAdapter";
    /**
     * The caller's list, held by reference; filter and paging change it in place.
     */
    private List<UserItem> users;
    private int position = 0;
    private UserSession session;
    private ProgressDialog progressDialog;
    ResponseListener callback;
    private LayoutInflater inflater;
    private List<UserItem> allUsers;
    private List<UserItem> copyUsers;

    public UserAdapter(Context context, List<UserItem> users, HistoryActionListener listener) {
        this.context = context;
        this.users = users;
        // Replies to sendForgotRequest come back to this adapter's onResult.
        this.callback = this;
        session = new UserSession(this.context);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allUsers = new ArrayList<>();
        // allUsers is the snapshot that filter() rebuilds from; pages appended later in onResult
        // are added to it too.
        allUsers.addAll(this.users);
        copyUsers = new ArrayList<UserItem>();
        copyUsers.addAll(this.users);

    }

    /**
     * Sends the user name and the JSON format key to forgotUrl through BalanceStatusRequest;
     * offline, it shows a network dialog instead. The progress dialog shown here stays up until
     * onResult hides it.
     */
    private void sendForgotRequest(String userName) {
        try {
            if (ServiceLocator.networkChecker.isConnected(context))
            {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                Map<String, String> payload = new HashMap<String, String>();
                payload.put(ApiConstants.keyUid, userName);
                payload.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                BalanceStatusRequest.getInstance(context).sendRequest(callback, ApiConstants.forgotUrl, payload);
            } else {
                new MessageDialog(context, 3)
                        .withTitle(context.getString(R.string.oops))
                        .withMessage(context.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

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
        return users.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserHolder) holder, position);
    }

    /**
     * Binds user name, name and balance as bare values without labels. The second balance view is
     * shown only when the session's getDmrFlag is exactly "true", and it is hidden otherwise so a
     * recycled row does not keep it visible.
     */
    public void bindUser(UserHolder holder, int position) {
        try {
            if (users.size() > 0 && users != null) {
                holder.usernameView.setText(users.get(position).getUsername());
                holder.nameView.setText(users.get(position).getName());
                holder.balanceView.setText(users.get(position).getBalance());
                // A null flag throws here; the catch logs it, and the row keeps the three fields
                // already set.
                if (session.getDmrFlag().equals("true")) {
                    holder.dmrBalanceView.setVisibility(View.VISIBLE);
                    holder.dmrBalanceView.setText(users.get(position).getDmrBalance());
                } else {
                    holder.dmrBalanceView.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }
    /**
     * Matches user name, then balance, then name, case-insensitively with the default locale,
     * adding each user once. Example: "ab" keeps a user whose name is "Abc" even if the user name
     * does not contain it. Empty text restores allUsers.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clears the caller's list too; a null argument has already thrown on the line above,
            // leaving the list untouched.
            users.clear();
            if (charText.length() == 0) {
                users.addAll(allUsers);
            } else {
                for (UserItem user : allUsers) {
                    if (user.getUsername().toLowerCase(Locale.getDefault()).contains(charText)) {
                        users.add(user);
                    } else if (user.getBalance().toLowerCase(Locale.getDefault()).contains(charText)) {
                        users.add(user);
                    } else if (user.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        users.add(user);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress dialog, then branches on type. "USER" appends the page in
     * AppCache.userList. "ELSE" only clears ApiConstants.retryEnabled. "SUCCESS" shows the message
     * as success, and "FAILED" and "ERROR" show it under an oops title. Any other type ignores the
     * message and shows the generic server text.
     */
    @Override
    public void onResult(String type, final String message) {
        try {
            hideProgress();
            if (type.equals("USER")) {
                // The page is appended only when its size is at least ApiConstants.pageIndex; a
                // smaller page is dropped, and retryEnabled keeps its old value.
                if (AppCache.userList.size() >= ApiConstants.pageIndex) {
                    users.addAll(AppCache.userList);
                    allUsers.addAll(AppCache.userList);
                     // Only a page of exactly pageSize items sets retryEnabled: if pageSize were
                     // 20, a page of 20 sets it true and a page of 13 sets it false.
                     if (AppCache.userList.size() == ApiConstants.pageSize) {
                         ApiConstants.retryEnabled = true;
                    } else {
                        ApiConstants.retryEnabled = false;
                    }
                     // Reached only when a page was appended.
                     notifyDataSetChanged();
                }
            } else if (type.equals("ELSE")) {
                ApiConstants.retryEnabled = false;
            } else if (type.equals("SUCCESS")) {
                new MessageDialog(context, 2).withTitle(context.getString(R.string.success)).withMessage(message).show();
            } else if (type.equals("FAILED")) {
                new MessageDialog(context, 1).withTitle(context.getString(R.string.oops)).withMessage(message).show();
            } else if (type.equals("ERROR"))
            {
                new MessageDialog(context, 3).withTitle(context.getString(R.string.oops)).withMessage(message).show();
            }
            else
                {
                // The reply message is not shown here; the dialog uses the generic server string.
                new MessageDialog(context, 3)
                        .withTitle(context.getString(R.string.oops))
                        .withMessage(context.getString(R.string.server)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Inflates list_user unattached; the RecyclerView adds it to parent itself.
     */
    public UserHolder createHolder(ViewGroup parent, int viewType) {
        //inflate layout file
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_user, parent, false);
        //create new viewholder object
        UserHolder holder = new UserHolder(view);
        return holder;
    }

    /**
     * Inner class, so it reads the adapter's users, session and context directly.
     */
    public class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView usernameView, nameView, balanceView, dmrBalanceView, addReverseView;

        public LinearLayout forgotLayout;

        public UserHolder(View v)
        {
            super(v);

            usernameView = (TextView) v.findViewById(R.id.list_username);
            nameView = (TextView) v.findViewById(R.id.list_name);
            balanceView = (TextView) v.findViewById(R.id.list_balance);
            dmrBalanceView = (TextView) v.findViewById(R.id.list_dmrbalance);
            addReverseView = (TextView) v.findViewById(R.id.list_add_reverse);
            // The credit/debit button is hidden only when the flag is exactly "false"; any other
            // value leaves it as the layout sets it.
            if (session.getCreditDebitFlag().equals("false"))
            {
                addReverseView.setVisibility(View.GONE);
            }
            forgotLayout = (LinearLayout) v.findViewById(R.id.liner_forgot);
            // The button and the forgot layout both route taps to onClick, which tells them apart
            // by view id.
            v.findViewById(R.id.list_add_reverse).setOnClickListener(this);
            v.findViewById(R.id.liner_forgot).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId())
                {
                    case R.id.list_add_reverse:
                        // context must be an Activity here; if it is not, the cast throws and the
                        // catch logs it. The user name travels as the keyUsername extra.
                        Intent intent = new Intent(context, CreditandDebitActivity.class);
                        intent.putExtra(ApiConstants.keyUsername,users.get(getAdapterPosition()).getUsername());
                        ((Activity)context).startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.abc_anim_android_rl,R.anim.abc_anim);
                        break;

                    case R.id.liner_forgot:
                        MessageDialog dialog;
                        // Read at tap time; the confirm listeners capture this value, so the
                        // request goes for the tapped user even if the list changes before
                        // confirming.
                        String userName = users.get(getAdapterPosition()).getUsername();
                        // any non-empty user name passes when the flag is "false", otherwise at least 10 characters are needed
                        if (session.getMobileUsernameFlag() != null && session.getMobileUsernameFlag().equals("false"))
                        {
                            if (userName.length() >= 1)
                            {
                                dialog = new MessageDialog(context, 3)
                                        .withTitle(context.getResources().getString(R.string.are))
                                        .withMessage(context.getResources().getString(R.string.forgot_send))
                                        .withCancelText(context.getResources().getString(R.string.no))
                                        .withConfirmText(context.getResources().getString(R.string.yes))
                                        .withCancelButton(true);
                                dialog.withCancelListener(new DialogAction()
                                {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.close();
                                    }
                                }).withConfirmListener(new DialogAction()
                                {
                                    @Override
                                    public void onClick(MessageDialog dialog)
                                    {
                                        dialog.close();
                                        sendForgotRequest(userName);
                                    }
                                });
                            }
                            else
                            {
                                dialog = new MessageDialog(context, 3)
                                        .withTitle(context.getResources().getString(R.string.oops))
                                        .withMessage("User Name Not Valid!");
                            }

                        } else {
                            // Reached when the mobile user name flag is null or any value other
                            // than "false"; e.g. a 9-character user name gets the not-valid
                            // dialog.
                            if (userName.length() >= 10)
                            {
                                dialog = new MessageDialog(context, 3)
                                        .withTitle(context.getResources().getString(R.string.are))
                                        .withMessage(context.getResources().getString(R.string.forgot_send))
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
                                        sendForgotRequest(userName);
                                    }
                                });
                            }
                            else {
                                // Only a message dialog is built on this path, so no request can
                                // be sent from it.
                                dialog = new MessageDialog(context, 3)
                                        .withTitle(context.getResources().getString(R.string.oops))
                                        .withMessage("User Name Not Valid!");
                            }

                        }
                        // Each of the four branches assigns dialog, so this one show() covers both
                        // the confirmation and the not-valid message.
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
}
