/*
 * Shows its text in an icon font loaded from the app's assets. The font is cached in a static
 * field shared by every instance. Loading is skipped when the view is drawn in the layout editor.
 */
package com.calrero.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaterialDesignIconsTextView extends TextView {

    /**
     * Filled on the first non-edit-mode construction; later instances skip the asset read and
     * reuse it.
     */
    private static Typeface typeface;

    public MaterialDesignIconsTextView(Context context) {
        this(context, null);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
        loadTypeface();
    }

    private void loadTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MD.ttf");
        }
        setTypeface(typeface);
    }

}
