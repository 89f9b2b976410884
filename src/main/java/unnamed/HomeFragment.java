package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrero.R;

/**
 * The dashboard's Home page: the notices and the last recharge of the login reply.
 */
public class HomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        StringBuilder notices = new StringBuilder();
        if (AppCache.notices != null)
            for (Notice notice : AppCache.notices) notices.append(notice.getMessage()).append("\n\n");
        ((TextView) view.findViewById(R.id.home_notices)).setText(notices.length() > 0 ? notices.toString().trim() : getString(R.string.no_notices));
        // operator, number, amount, time ("null" when there is none), status
        String[] last = new UserSession(getActivity()).getLastRecharge();
        // Indexes 0 to 4 are read, so the array needs five entries. When last[3] is "null",
        // home_last keeps its layout text.
        if (!last[3].equals("null"))
            ((TextView) view.findViewById(R.id.home_last)).setText(getString(R.string.last_recharge) + "\n" + last[0] + "  " + last[1]
                    + "\n" + ApiConstants.rupeePrefix + last[2] + "  " + last[4] + "\n" + last[3]);
        return view;
    }
}
