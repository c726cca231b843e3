/*
 * A checked text view that turns on subpixel text positioning when its font attribute is
 * National-Light.otf; any other font keeps the default paint.
 */
package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixvidex.essentialnz.R;

import nz.co.meldavia.android.widget.JSAFontCheckedTextView;

public class ENZFontCheckedTextView extends JSAFontCheckedTextView {
    public ENZFontCheckedTextView(Context context) {
        this(context, null);
    }

    public ENZFontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JSAFontTextView, 0, 0);
        // Index 4 of the JSAFontTextView styleable is read as the font name; a missing attribute
        // gives null, which leaves subpixel text off.
        String font = typedArray.getString(4);
        typedArray.recycle();

        if (font != null && font.equals("National-Light.otf")) {
            this.getPaint().setSubpixelText(true);
        }
    }
}
