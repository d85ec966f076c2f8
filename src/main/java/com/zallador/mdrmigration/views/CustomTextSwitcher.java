/*
 * TextSwitcher that shows its text in a typeface loaded from app assets. The constructor reads the
 * font name from customFont, defaulting to frutiger_heavy_cond. init stores the Typeface in tf and
 * applies it if a child already exists, and the setText override reapplies tf to each newly shown
 * child.
 */
package com.zallador.mdrmigration.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.zallador.mdrmigration.R;
import com.zallador.mdrmigration.custom.FontUtils;
import com.zallador.mdrmigration.custom.UIUtils;

public class CustomTextSwitcher extends TextSwitcher {

    private Typeface tf;

    public CustomTextSwitcher(final Context context, AttributeSet attrs) {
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

    public void init(final String fontName) {
        // In the layout editor no asset is loaded and tf stays null; the current child's text is
        // upper-cased with the app locale instead.
        if (!isInEditMode()) {
            tf = Typeface.createFromAsset(getContext().getAssets(), FontUtils.getCustomFont(fontName));
            final TextView textView = (TextView) getCurrentView();

            if (textView != null) {
                textView.setTypeface(tf);
            }
        } else {
            final TextView textView = (TextView) getCurrentView();
            if (textView != null) {
                setText(textView.getText().toString().toUpperCase(UIUtils.getAppLocale()));
            }
        }
    }

    @Override
    public void setText(final CharSequence text) {
        // Null text is ignored. TextSwitcher.setText fills the next child and shows it, so
        // getCurrentView then returns the child just filled.
        if (text != null) {
            super.setText(text);
            final TextView textView = (TextView) getCurrentView();

            if (textView != null) {
                textView.setTypeface(tf);
            }
        }
    }
}
