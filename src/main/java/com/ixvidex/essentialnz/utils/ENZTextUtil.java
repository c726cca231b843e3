/*
 * Builds styled label text: text followed by a link icon, a label styled entirely as a bold link,
 * and an "in <place>" label with the place in bold. appendLinkIcon depends on buildSeparatedText
 * ending in three placeholder characters, which an ImageSpan then draws over.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixvidex.essentialnz.R;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;

public class ENZTextUtil {
    /**
     * Appends a space and "|||", so the result is four characters longer than text. For example,
     * "Map" becomes "Map |||" with length 7.
     */
    public static SpannableStringBuilder buildSeparatedText(CharSequence text) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.append(" ");
        spannableStringBuilder.append("|||");
        return spannableStringBuilder;
    }

    public static ImageSpan createLinkIconSpan(Context context) {
        return new ImageSpan(context, R.drawable.ic_link, ImageSpan.ALIGN_BASELINE);
    }

    public static Spannable appendLinkIcon(String text, Context context) {
        SpannableStringBuilder builder = buildSeparatedText(text);
        int numberStartIndex = builder.length();
        // The span covers only the last three characters, the "|||", so the icon replaces them on
        // screen and the space stays as a gap. With length 7, the span runs from 4 to 7.
        builder.setSpan(ENZTextUtil.createLinkIconSpan(context), numberStartIndex - 3, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** The whole label in the bold link style, for buttons that lead to the account pages. */
    public static Spannable styleButtonText(String text, Context context) {
        Spannable s = new SpannableString(text);
        s.setSpan(new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Medium_Internal_Links_Bold),
                0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static Spannable createInLabel(Context context, String regionOrState) {
        String text = String.format(context.getString(R.string.in_s), regionOrState);
        Spannable s = new SpannableString(text);
        // Styling starts at index 3, so the in_s format must put exactly three characters before
        // the place. If the formatted text is shorter than 3 characters, setSpan throws.
        s.setSpan(new JSATypefaceTextAppearanceSpan(context, R.style.Application_Text_Small_Internal_Links_Bold),
                3, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
