/*
 * Volley string request sent as POST, whose body is the given map encoded as form fields. The map
 * is held as passed, not copied.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A form POST whose reply is read as text.
 */
public class JsonPostRequest extends StringRequest {

    private final Map<String, String> params;

    public JsonPostRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
