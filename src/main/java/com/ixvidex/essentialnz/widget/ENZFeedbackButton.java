/*
 * A checkable layout showing one centred text view, with an optional icon to the left of the text;
 * both come from XML attributes. The text view copies this layout's drawable state, so its
 * selectors follow the button.
 */
package com.ixvidex.essentialnz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ixvidex.essentialnz.R;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;
import nz.co.meldavia.android.widget.JSACheckableLayout;
import nz.co.meldavia.android.widget.JSAFontCheckedTextView;

public class ENZFeedbackButton extends JSACheckableLayout.LinearLayout {

    private JSAFontCheckedTextView textView;

    public ENZFeedbackButton(Context context) { this(context, null); }

    public ENZFeedbackButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray;

        // create checked text view
        textView = new JSAFontCheckedTextView(context);
        // Takes its drawable state from this layout, so state lists on the text and icon react to
        // the layout's pressed or checked state rather than the text view's own.
        textView.setDuplicateParentStateEnabled(true);
        // This padding and the margins below are raw pixels, not dp, so their size on screen
        // changes with screen density.
        textView.setCompoundDrawablePadding(10);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(5,18,5,18);
        addView(textView, layoutParams);

        setGravity(Gravity.CENTER);

        setBackgroundResource(R.drawable.feedback_button_bg_selector);
        // Index 0 is read as the text and index 1 as the icon, following the order of attributes
        // in the ENZFeedbackButton styleable.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.ENZFeedbackButton, 0, 0);
        Drawable icon = typedArray.getDrawable(1);
        String text = typedArray.getString(0);
        // Recycled only after both values are read; the array must not be touched afterwards.
        typedArray.recycle();

        // construct text and set it as constructed
        if (text != null) {
            SpannableString message = new SpannableString(text);
            message.setSpan(
                    new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Small_Feedback),
                    0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(message);
        }

        // set icon if available
        if (icon != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }
}
