/*
 * TextView that, when inflated from XML, sets its typeface from an asset font named by customFont,
 * or frutiger_heavy_cond by default. The one-argument constructor applies no custom font.
 * setFontType lets callers switch fonts later through the same asset lookup.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.FontUtils;
import com.zallador.mdrmigration.custom.UIUtils;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.CustomTextViewStyle, 0, 0);

        String fontName = "frutiger_heavy_cond";
        if (styledAttributes.hasValue(R.styleable.CustomTextViewStyle_customFont)) {
            fontName = styledAttributes.getString(R.styleable.CustomTextViewStyle_customFont);
        }

        init(fontName);
        styledAttributes.recycle();
    }

    private void init(final String fontValue) {
        // Inside the layout editor no asset is loaded; the text is upper-cased with the app locale
        // instead.
        if (!isInEditMode()) {
            setTypeFace(fontValue);
        } else {
            setText(getText().toString().toUpperCase(UIUtils.getAppLocale()));
        }

    }

    public void setFontType(final String fontValue) {
        setTypeFace(fontValue);
    }

    /**
     * Creates a fresh Typeface from assets on every call; FontUtils.getCustomFont supplies the
     * asset path.
     */
    private void setTypeFace(final String fontValue) {
        final Typeface tf = Typeface.createFromAsset(getContext().getAssets(), FontUtils.getCustomFont(fontValue));
        setTypeface(tf);
    }
}
