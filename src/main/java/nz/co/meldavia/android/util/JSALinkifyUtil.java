package nz.co.meldavia.android.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Centralizes utility functions for linkifying links in text strings.
 *
 */
public final class JSALinkifyUtil {

    /**
     * Defining a custom ClickableSpan, here we override a method
     * to handle when a link (represented by this span) is clicked.
     */
    static class LinkClickableSpan extends ClickableSpan {
        /**
         * A click on this span runs no action, while ClickableSpan still draws the text as a link.
         */
        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Receives click events from a span text.
     */
    public interface OnLinkClickListener {

    }
}
