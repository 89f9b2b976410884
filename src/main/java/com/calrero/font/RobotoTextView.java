/*
 * A TextView that picks Roboto Black or Roboto Regular from an integer, read from an XML attribute
 * or passed in code. The static loadRobotoTypeface loads each font at most once into a nested
 * cache class, so every instance and other callers share the same two objects.
 */
package com.calrero.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calrero.R;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        if (this.isInEditMode())
            return;
        applyStyle(null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.isInEditMode())
            return;
        applyStyle(attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (this.isInEditMode())
            return;
        applyStyle(attrs);
    }

    private Typeface typefaceFor(int typefaceIndex) {
        return loadRobotoTypeface(getContext(), typefaceIndex);
    }

    // Index 0 selects Roboto Black; any other value selects Roboto Regular.
    public static Typeface loadRobotoTypeface(Context context, int typefaceIndex) {
        if (typefaceIndex != 0) {
            if (TypefaceCache.regularTypeface == null) {
                TypefaceCache.regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            }
            return TypefaceCache.regularTypeface;
        }
        if (TypefaceCache.blackTypeface == null) {
            TypefaceCache.blackTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
        }
        return TypefaceCache.blackTypeface;
    }

    private void applyStyle(AttributeSet attrs) {
        // The default of 13 is non-zero, so it selects Roboto Regular when no attribute set is
        // given or the attribute is absent.
        int typefaceValue = 13;
        if (attrs != null) {
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            // Index 0 is the first attribute of the RobotoTextView styleable; the same default of
            // 13 applies when it is not set.
            typefaceValue = attributeArray.getInt(0, 13);
            // Releases the TypedArray after the value is read, as the platform requires.
            attributeArray.recycle();
        }
        this.setTypeface(typefaceFor(typefaceValue));
    }

    /**
     * Applies a typeface at runtime with the same index rule: 0 gives Black, and anything else,
     * for example 5, gives Regular.
     */
    public void setRobotoTypeface(int typeface) {
        this.setTypeface(typefaceFor(typeface));
    }

    public void setText(RobotoTextView textView) {
    }

    /**
     * Both fields start null and are filled lazily. In the shown code, only loadRobotoTypeface
     * reads or writes them.
     */
    public static class TypefaceCache {
        private static Typeface blackTypeface = null;
        private static Typeface regularTypeface = null;
    }
}
