/*
 * Creates the app's single Volley request queue on first use and returns that same queue to every
 * later caller; its HTTP stack passes each URL through a rewriter that can send requests to
 * another server.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The one RequestQueue of the app. When the system property server.url is set, the origin of
 * every URL (https://www.topupservice.example) is rewritten to it.
 */
public class NetworkSingleton {

    private static final String ORIGIN = "https://www.topupservice.example";
    private static NetworkSingleton instance;
    private final RequestQueue requestQueue;

    private NetworkSingleton(Context context) {
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                String server = System.getProperty("server.url");
                // The property is read on every request, so setting it takes effect without
                // rebuilding the queue; with server.url set to S, ORIGIN + "/login" becomes S +
                // "/login", and URLs not starting with ORIGIN pass unchanged.
                return server != null && url.startsWith(ORIGIN) ? server + url.substring(ORIGIN.length()) : url;
            }
        });
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    public static synchronized NetworkSingleton getInstance(Context context) {
        // Synchronized, so concurrent first calls build only one queue; the context passed on
        // later calls is ignored.
        if (instance == null) instance = new NetworkSingleton(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
