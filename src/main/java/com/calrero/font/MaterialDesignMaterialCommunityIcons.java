/*
 * Shows its text in an icon font read from the app's assets. The font is loaded lazily into a
 * static field shared by every instance, and loading is skipped in the layout editor.
 */
package com.calrero.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaterialDesignMaterialCommunityIcons extends TextView {

    /**
     * Stays null until the first instance outside edit mode runs loadTypeface; every later
     * instance reuses that same object.
     */
    private static Typeface typeface;

    public MaterialDesignMaterialCommunityIcons(Context context) {
        this(context, null);
    }

    public MaterialDesignMaterialCommunityIcons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignMaterialCommunityIcons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
        loadTypeface();
    }

    private void loadTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "iconify/android-comm.ttf");
        }
        setTypeface(typeface);
    }

}
