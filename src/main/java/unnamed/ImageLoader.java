/*
 * Fetches a bitmap with Volley and sets it on the view when it arrives; a failed load is only
 * logged and leaves the view's current image in place.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

/**
 * Loads an image from a URL into an ImageView through the app's RequestQueue.
 */
public class ImageLoader {

    public static void load(final ImageView imageView, String url, Object listener) {
        // Max width and height of 0 make Volley decode at full size, so the scale type has no
        // effect.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(error);
            }
        });
        // The queue comes from the view's own context.
        NetworkSingleton.getInstance(imageView.getContext()).getRequestQueue().add(request);
    }
}
