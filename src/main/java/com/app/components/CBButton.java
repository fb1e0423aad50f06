/*
 * A Button that loads its typefaces from font files in the app's assets, named by the first two
 * string attributes of the CBTextView styleable: index 0 is the normal font and index 1 the font
 * used while the button is activated. The attribute constructors read both names once.
 * refreshDrawableState then swaps the typeface on every state refresh. Nothing is loaded in the
 * layout editor, an empty name keeps the current typeface, and a load failure is logged.
 */
package com.app.components;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.app.griddy.R;

public class CBButton extends Button {
    private static final String TAG = CBButton.class.getCanonicalName();
    /**
     * Asset path of the normal font; null when the attribute is absent.
     */
    private String mCustomFont;
    /**
     * Asset path of the font used while activated; null when the attribute is absent.
     */
    private String mFontNameActivated;

    public CBButton(final Context context) {
        // Reads no attributes, so no custom font is applied until setCustomFont(AssetManager,
        // String) is called.
        super(context);
    }

    public CBButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CBButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    public CBButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(final Context ctx, final AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        // Indexes 0 and 1 are positions in the R.styleable.CBTextView array, so the order of that
        // declaration decides which name is normal and which is activated.
        final TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CBTextView);
        mCustomFont = ta.getString(0);
        mFontNameActivated = ta.getString(1);
        setCustomFont(ctx.getAssets(), mCustomFont);
        ta.recycle();
    }

    @Override
    public void refreshDrawableState() {
        // The typeface is reloaded on each state refresh. If the activated name is empty, the
        // early return keeps whatever font is already set.
        if (isActivated()) {
            setCustomFont(getContext().getAssets(), mFontNameActivated);
        } else {
            setCustomFont(getContext().getAssets(), mCustomFont);
        }
        super.refreshDrawableState();
    }

    public void setCustomFont(final AssetManager assets, final String fontName) {
        if (isInEditMode()) {
            return;
        }

        if (TextUtils.isEmpty(fontName)) {
            return;
        }

        try {
            final Typeface tf = Typeface.createFromAsset(assets, fontName);
            setTypeface(tf);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
        }
    }
}
