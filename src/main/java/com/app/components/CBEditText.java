/*
 * An EditText that, when inflated from XML, sets its typeface from the font asset named by index 0
 * of the CBTextView styleable. The attribute constructors read that name and hand it to the public
 * setCustomFont, which callers can also use later. That method reports success as a boolean. In
 * the layout editor no font is loaded.
 */
package com.app.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.app.griddy.R;

public class CBEditText extends EditText {

    private static final String TAG = CBEditText.class.getCanonicalName();

    public CBEditText(final Context context) {
        // Reads no attributes, so the platform default typeface stays until setCustomFont(Context,
        // String) is called.
        super(context);
    }

    public CBEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CBEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    public CBEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(final Context ctx, final AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        final TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CBTextView);
        // The styleable array is recycled only after the name has been passed on, since the
        // TypedArray must not be read after recycle.
        setCustomFont(ctx, ta.getString(0));

        ta.recycle();
    }

    /**
     * Any exception from loading is caught and logged, and false is returned, so the previous
     * typeface stays in place.
     */
    public boolean setCustomFont(final Context ctx, final String asset) {
        try {
            final Typeface tf = Typeface.createFromAsset(ctx.getAssets(), asset);
            setTypeface(tf);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
    }

    /**
     * Maps 0 to 3 to font names, with 0 and 3 both giving the bold name. Any other value gives an
     * empty string.
     */
    private String getFontName(int fontValue) {
        switch (fontValue) {
            case 0:
                return "OpenSansBold";
            case 1:
                return "OpenSansItalic";
            case 2:
                return "OpenSansRegular";
            case 3:
                return "OpenSansBold";
        }
        return "";
    }

}
