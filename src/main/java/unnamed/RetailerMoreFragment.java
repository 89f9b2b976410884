/*
 * Builds the retailer's "more" menu from MenuItem entries, some included only when session flags
 * read "true", and shows it in a RecyclerView through MoreAdapter. The list is put in
 * AppCache.menuItems, and the tap handler reads that shared list to turn a row position into the
 * entry's id. An if-else chain maps each id to an activity, so ids given to MenuItem and ids
 * tested in the handler must agree. The logout id finishes the host activity instead of opening a
 * screen.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calrero.R;
import com.calrero.activity.AboutUsActivity;
import com.calrero.activity.AccountFillsActivity;
import com.calrero.activity.BankDetailsActivity;
import com.calrero.activity.ChangePasswordActivity;
import com.calrero.activity.ContactUsActivity;
import com.calrero.activity.DMRAccountFillsActivity;
import com.calrero.activity.DMRHistoryActivity;
import com.calrero.activity.ExpandableSocialListViewActivity;
import com.calrero.activity.FeedbackActivity;
import com.calrero.activity.HistoryActivity;
import com.calrero.activity.MainProfileActivity;
import com.calrero.activity.NotificationsActivity;
import com.calrero.activity.PaymentRequestActivity;
import com.calrero.activity.ProfileActivity;
import com.calrero.activity.TransactionActivity;
import com.calrero.activity.ViewBillActivity;

import java.util.ArrayList;
import java.util.List;

public class RetailerMoreFragment extends BaseFragment {
    private RecyclerView recyclerView;
    MoreAdapter menuAdapter;
    /**
     * Read at tap time, so the instance created in onActivityCreated is the one the profile check
     * and logout use.
     */
    UserSession userSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Menu ids are matched in the click handler; they do not follow list order
        // onCreateView runs before onActivityCreated, so the session is made here too.
        userSession = new UserSession(getActivity());
        // A tap at position p resolves to items.get(p), so the order of these adds sets both the
        // display order and the lookup.
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(0, "\uf1da", ApiConstants.menuRechargeHistory));
        // Only an exact "true" adds the entry. Any other string drops it and shifts the rows below
        // up by one.
        if (userSession.isDmrEnabled().equals("true"))
        {
            // Dropped entries leave their ids unused. With DMR off, position 1 holds id 2, so
            // tapping the second row opens TransactionActivity.
            items.add(new MenuItem(1, "\uf1da", ApiConstants.menuDmrHistory));
        }
        items.add(new MenuItem(2, "\uf002", ApiConstants.menuTransactionSearch));
        items.add(new MenuItem(3, "\uf0a4", ApiConstants.menuRechargeCommission));
        items.add(new MenuItem(4, "\uf19c", ApiConstants.menuBankDetails));
        // Payment request has its own flag and sits between bank details and account fills in the
        // list.
        if (userSession.isPaymentRequestEnabled().equals("true")) {
            items.add(new MenuItem(5, "\uf0b1", ApiConstants.menuPaymentRequest));
        }
        items.add(new MenuItem(6, "\uf15d", ApiConstants.menuAccountFills));
        if (userSession.isDmrEnabled().equals("true"))
        {
            items.add(new MenuItem(7, "\uf15d", ApiConstants.menuDmrAccountFills));
        }
        items.add(new MenuItem(8, "\uf0f6", ApiConstants.menuViewBill));
        items.add(new MenuItem(9, "\uf21b", ApiConstants.menuProfile));
        items.add(new MenuItem(10, "\uf084", ApiConstants.menuChangePassword));
        // Id 15 sits between ids 10 and 11 in the list. The handler tests for 15 after the logout
        // branch, and order in the chain does not matter because each id matches only one branch.
        items.add(new MenuItem(15, "\uf0f3", ApiConstants.menuNotifications));
        items.add(new MenuItem(11, "\uf0c0", ApiConstants.menuContactUs));
        items.add(new MenuItem(12, "\uf05a", ApiConstants.menuAboutUs));
        items.add(new MenuItem(13, "\uf1e0", ApiConstants.menuFeedback));
        items.add(new MenuItem(14, "\uf08b", ApiConstants.menuLogout));
        // The tap handler resolves positions against this shared field, so it must still hold this
        // list when a row here is tapped.
        AppCache.menuItems = items;
        if (AppCache.menuItems.size() > 0) {
            View view = inflater.inflate(R.layout.tablist, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.more_list);
            // The adapter and AppCache share one list object, so the entry drawn at a row is the
            // entry the handler reads there.
            menuAdapter = new MoreAdapter(getActivity(), AppCache.menuItems);
            // The list is built once per onCreateView, so RecyclerView may skip re-measuring
            // itself on adapter changes.
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(menuAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // For example, with DMR and payment request on, position 5 is id 5 and opens
                    // PaymentRequestActivity.
                    int menuId = AppCache.menuItems.get(position).getId();
                    if (menuId == 0) {
                        startActivity(new Intent(getActivity(), HistoryActivity.class));
                    } else if (menuId == 1) {
                        startActivity(new Intent(getActivity(), DMRHistoryActivity.class));
                    } else if (menuId == 2) {
                        startActivity(new Intent(getActivity(), TransactionActivity.class));
                    } else if (menuId == 3) {
                        startActivity(new Intent(getActivity(), ExpandableSocialListViewActivity.class));
                    } else if (menuId == 4) {
                        startActivity(new Intent(getActivity(), BankDetailsActivity.class));
                    } else if (menuId == 5) {
                        startActivity(new Intent(getActivity(), PaymentRequestActivity.class));
                    } else if (menuId == 6) {
                        startActivity(new Intent(getActivity(), AccountFillsActivity.class));
                    }  else if (menuId == 7) {
                        startActivity(new Intent(getActivity(), DMRAccountFillsActivity.class));
                    } else if (menuId == 8) {
                        startActivity(new Intent(getActivity(), ViewBillActivity.class));
                    } else if (menuId==9) {
                        // Both profile flags must be exactly "true" to reach ProfileActivity.
                        // Otherwise MainProfileActivity opens.
                        if(userSession.isProfileUpdated().equals("true") && userSession.isProfileVerified().equals("true"))
                        {
                            startActivity(new Intent(getActivity(), ProfileActivity.class));
                        }
                        else
                        {
                            startActivity(new Intent(getActivity(), MainProfileActivity.class));
                        }
                    } else if (menuId==10) {
                        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                    }
                    else if (menuId==11) {
                        startActivity(new Intent(getActivity(), ContactUsActivity.class));
                    }
                    else if (menuId==12) {
                        startActivity(new Intent(getActivity(), AboutUsActivity.class));
                    }
                    else if (menuId==13) {
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    }
                    else if (menuId==14) {
                        userSession.saveValue(ApiConstants.keyLogout, ApiConstants.zeroPadded, ApiConstants.zeroPadded);
                        getActivity().finish();
                        // Nothing was started, so returning skips the transition call.
                        return;
                    }

                    else if (menuId==15) {
                        startActivity(new Intent(getActivity(), NotificationsActivity.class));
                    }
                    else {
                        // An unknown id starts nothing and returns before the animation.
                        return;
                    }
                    // Reached only after a startActivity branch. overridePendingTransition must
                    // follow that call to animate the new screen in and the current one out.
                    getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                }
                @Override
                public void onLongItemClick(View v, int position) {
                }
            }));
            return view;
        } else {
            return inflater.inflate(R.layout.fragment_account, container, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the host activity's window so the soft keyboard is hidden whenever the window gains
        // focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onActivityCreated(savedInstanceState);
        // Replaces the session from onCreateView. Later taps use this instance.
        userSession = new UserSession(getActivity());
    }
}
