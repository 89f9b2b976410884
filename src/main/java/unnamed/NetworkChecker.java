package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network check that every screen makes before a request.
 */
public class NetworkChecker {

    public boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Null means no active network. Connected means the link is up, not that the server
        // answers.
        return info != null && info.isConnected();
    }
}
