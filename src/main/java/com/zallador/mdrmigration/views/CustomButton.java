/*
 * Button that, when inflated from XML, applies a typeface loaded from app assets. The font name
 * comes from the customFont attribute, defaulting to frutiger_heavy_cond, and
 * FontUtils.getCustomFont turns it into the asset path.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.FontUtils;

public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.CustomTextViewStyle, 0, 0);

        String fontName = "frutiger_heavy_cond";
        if (styledAttributes.hasValue(R.styleable.CustomTextViewStyle_customFont)) {
            fontName = styledAttributes.getString(R.styleable.CustomTextViewStyle_customFont);
        }

        init(fontName);
        styledAttributes.recycle();
    }

    /**
     * Each call builds a new Typeface from assets, so callers can also use it to switch the font
     * after construction.
     */
    public void init(String fontName) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), FontUtils.getCustomFont(fontName));
        setTypeface(tf);
    }
}
