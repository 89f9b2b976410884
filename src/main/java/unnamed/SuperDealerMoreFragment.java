package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * More-tab menu of the SDealer role: the master dealer's menu, whose first row is titled as the
 * super distributor's panel.
 */
public class SuperDealerMoreFragment extends MDealerMoreFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This must follow super.onCreateView, which fills AppCache.menuItems. Only row 0 is
        // replaced; the other rows stay as the master dealer's.
        AppCache.menuItems.set(0, new MenuItem(0, "\uf007", ApiConstants.panelSuperDistributor));
        // The list changed after the adapter was set up, so the rows already shown are refreshed.
        menuAdapter.notifyDataSetChanged();
        return view;
    }
}
