/*
 * Text field that, when inflated from XML, applies a typeface loaded from app assets. The
 * customFont attribute names the font, with frutiger_heavy_cond as the fallback, and
 * FontUtils.getCustomFont yields the asset path passed to createFromAsset.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.FontUtils;

public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.CustomTextViewStyle, 0, 0);

        String fontName = "frutiger_heavy_cond";
        if (styledAttributes.hasValue(R.styleable.CustomTextViewStyle_customFont)) {
            fontName = styledAttributes.getString(R.styleable.CustomTextViewStyle_customFont);
        }

        init(fontName);
        // Recycling comes after the font name has been read and used; the array must not be
        // accessed once it is recycled.
        styledAttributes.recycle();
    }

    public void init(String fontName) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), FontUtils.getCustomFont(fontName));
        setTypeface(tf);
    }
}
