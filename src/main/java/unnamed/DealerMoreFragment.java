/*
 * Builds the dealer's "more" menu as a list of MenuItem entries and shows it in a RecyclerView
 * through MoreAdapter. Some entries are added only when a session flag reads "true". The list is
 * also stored in AppCache.menuItems, and the tap handler looks the tapped position up there to get
 * that entry's numeric id. An if-else chain routes each id to one activity, so the id given to
 * MenuItem and the id tested in the handler must stay in step. The logout entry writes a session
 * value and finishes the host activity instead of opening a screen.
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
import com.calrero.activity.DealerPanelActivity;
import com.calrero.activity.DownActivity;
import com.calrero.activity.ExpandableSocialListViewActivity;
import com.calrero.activity.FeedbackActivity;
import com.calrero.activity.HistoryActivity;
import com.calrero.activity.MainProfileActivity;
import com.calrero.activity.NotificationsActivity;
import com.calrero.activity.PaymentRequestActivity;
import com.calrero.activity.ProfileActivity;
import com.calrero.activity.TransactionActivity;
import com.calrero.activity.UserPaymentRequestActivity;
import com.calrero.activity.ViewBillActivity;

import java.util.ArrayList;
import java.util.List;

public class DealerMoreFragment extends BaseFragment {
    private RecyclerView recyclerView;
    MoreAdapter menuAdapter;
    /**
     * The tap handler reads this field at tap time. It therefore uses the instance set in
     * onActivityCreated for the profile check and for logout.
     */
    UserSession userSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Menu ids are matched in the click handler; they do not follow list order
        // onCreateView runs before onActivityCreated, so the session is made here too.
        userSession = new UserSession(getActivity());
        // Add order is display order, because the adapter gets this list as built and a tap at
        // position p resolves to items.get(p).
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(0, "\uf007", ApiConstants.panelDistributor));
        items.add(new MenuItem(1, "\uf1da", ApiConstants.menuRechargeHistory));
        // Flags come back as strings and only the exact value "true" adds the entry. "True", "1"
        // or an empty string leaves it out and moves every later entry up one row.
        if (userSession.isDmrEnabled().equals("true"))
        {
            // A skipped entry keeps its id unused rather than renumbering the rest. For example,
            // with DMR off and every other flag on, the third row (position 2) holds id 3, and a
            // tap there opens DownActivity.
            items.add(new MenuItem(2, "\uf1da", ApiConstants.menuDmrHistory));
        }
        items.add(new MenuItem(3, "\uf022", ApiConstants.menuDownlineHistory));
        items.add(new MenuItem(4, "\uf002", ApiConstants.menuTransactionSearch));
        items.add(new MenuItem(5, "\uf0a4", ApiConstants.menuRechargeCommission));
        items.add(new MenuItem(6, "\uf19c", ApiConstants.menuBankDetails));
        items.add(new MenuItem(7, "\uf15d", ApiConstants.menuAccountFills));
        if (userSession.isDmrEnabled().equals("true"))
        {
            items.add(new MenuItem(8, "\uf15d", ApiConstants.menuDmrAccountFills));
        }
        // Payment request and user payment request use separate flags, so either can appear
        // without the other.
        if (userSession.isPaymentRequestEnabled().equals("true")) {
            items.add(new MenuItem(9, "\uf0b1", ApiConstants.menuPaymentRequest));
        }
        if (userSession.isUserPaymentRequestEnabled().equals("true")) {
            items.add(new MenuItem(10, "\uf007", ApiConstants.menuUserPaymentRequest));
        }
        items.add(new MenuItem(11, "\uf0f6", ApiConstants.menuViewBill));
        items.add(new MenuItem(12, "\uf21b", ApiConstants.menuProfile));
        items.add(new MenuItem(13, "\uf084", ApiConstants.menuChangePassword));
        // Notifications has id 18 but sits between ids 13 and 14 in the list. The handler's 18
        // branch is what opens it, whatever its row.
        items.add(new MenuItem(18, "\uf0f3", ApiConstants.menuNotifications));
        items.add(new MenuItem(14, "\uf0c0", ApiConstants.menuContactUs));
        items.add(new MenuItem(15, "\uf05a", ApiConstants.menuAboutUs));
        items.add(new MenuItem(16, "\uf1e0", ApiConstants.menuFeedback));
        items.add(new MenuItem(17, "\uf08b", ApiConstants.menuLogout));
        // The tap handler resolves positions against this shared field. It must therefore still
        // hold this list, and not one written by another screen, when a row is tapped.
        AppCache.menuItems = items;

        if (AppCache.menuItems.size() > 0) {
            View view = inflater.inflate(R.layout.tablist, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.more_list);
            // The adapter gets the same list object as AppCache, so the row drawn at a position
            // and the entry the handler reads there match.
            menuAdapter = new MoreAdapter(getActivity(), AppCache.menuItems);
            // The list is built once per onCreateView, so RecyclerView can skip re-measuring
            // itself when adapter contents change.
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(menuAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // For example, with every flag "true", position 2 is id 2 and opens
                    // DMRHistoryActivity.
                    int menuId = AppCache.menuItems.get(position).getId();
                    if (menuId == 0) {
                        startActivity(new Intent(getActivity(), DealerPanelActivity.class));
                    } else if (menuId == 1) {
                        startActivity(new Intent(getActivity(), HistoryActivity.class));
                    } else if (menuId == 2) {
                        startActivity(new Intent(getActivity(), DMRHistoryActivity.class));
                    } else if (menuId == 3) {
                        startActivity(new Intent(getActivity(), DownActivity.class));
                    } else if (menuId == 4) {
                        startActivity(new Intent(getActivity(), TransactionActivity.class));
                    } else if (menuId == 5) {
                        startActivity(new Intent(getActivity(), ExpandableSocialListViewActivity.class));
                    } else if (menuId == 6) {
                        startActivity(new Intent(getActivity(), BankDetailsActivity.class));
                    } else if (menuId == 7) {
                        startActivity(new Intent(getActivity(), AccountFillsActivity.class));
                    }  else if (menuId == 8) {
                        startActivity(new Intent(getActivity(), DMRAccountFillsActivity.class));
                    }else if (menuId == 9) {
                        startActivity(new Intent(getActivity(), PaymentRequestActivity.class));
                    }
                    else if (menuId==10) {
                        startActivity(new Intent(getActivity(), UserPaymentRequestActivity.class));
                    }
                    else if (menuId == 11) {
                        startActivity(new Intent(getActivity(), ViewBillActivity.class));
                    } else if (menuId==12) {
                        // Both profile flags must be exactly "true" to open ProfileActivity. Any
                        // other value of either one opens MainProfileActivity.
                        if(userSession.isProfileUpdated().equals("true") && userSession.isProfileVerified().equals("true")) {
                            startActivity(new Intent(getActivity(), ProfileActivity.class));
                        }
                        else
                        {
                            startActivity(new Intent(getActivity(), MainProfileActivity.class));
                        }
                    } else if (menuId==13) {
                        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                    }
                    else if (menuId==18) {
                        startActivity(new Intent(getActivity(), NotificationsActivity.class));
                    }
                    else if (menuId==14) {
                        startActivity(new Intent(getActivity(), ContactUsActivity.class));
                    }
                    else if (menuId==15) {
                        startActivity(new Intent(getActivity(), AboutUsActivity.class));
                    }
                    else if (menuId==16) {
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                    }
                    else if (menuId==17) {
                        userSession.saveValue(ApiConstants.keyLogout, ApiConstants.zeroPadded, ApiConstants.zeroPadded);
                        getActivity().finish();
                        // Nothing was started, so returning here skips the transition call below.
                        return;
                    }
                    else {
                        // An id with no branch starts nothing and also returns before the
                        // animation.
                        return;
                    }
                    // This is reached only after a startActivity branch. overridePendingTransition
                    // must follow startActivity to give the new screen these enter and exit
                    // animations.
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
        // Applies to the host activity's whole window, so the soft keyboard stays hidden whenever
        // that window takes focus, not only while this fragment shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onActivityCreated(savedInstanceState);
        // Replaces the session made in onCreateView. Taps after this point use the new instance.
        userSession = new UserSession(getActivity());
    }
}
