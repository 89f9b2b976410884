package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrero.R;
import com.calrero.ipaydmr.activity.MoneyIPayActivity;

/**
 * The Recharge page's iPay tab (shown when the login reply enables iPay): opens MoneyIPayActivity,
 * the iPay remitter lookup.
 */
public class LastTabFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container's owner.
        View rootView = inflater.inflate(R.layout.fragment_lasttab, container, false);
        // Each tap starts MoneyIPayActivity with no extras, so nothing from this fragment reaches
        // it.
        rootView.findViewById(R.id.open_ipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MoneyIPayActivity.class));
            }
        });
        return rootView;
    }
}
