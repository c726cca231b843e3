/*
 * Post-processes HTML-rendered text in a TextView and supplies list handling for Html.fromHtml.
 * applyLinkHandling swaps each URLSpan for a LinkClickableSpan that reports clicks to an
 * OnLinkClickListener. LinkHijackOnClickListener sends links starting with /int to an internal
 * callback and opens all others with an ACTION_VIEW intent. UnorderedListTagHandler keeps a stack
 * of open lists and per-list counters, and turns each li into bullet or numbered text with indent
 * spans.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class ENZHtmlUtil {

    public interface OnInternalClickListener {
        void onInternalClick(String url);
    }

    public interface OnLinkClickListener {
        void onLinkClick(LinkClickableSpan span);
    }

    static class LinkClickableSpan extends ClickableSpan {

        private final OnLinkClickListener listener;

        final CharSequence url;

        final boolean isInternal;

        LinkClickableSpan(OnLinkClickListener listener, CharSequence url) {
            this.listener = listener;
            this.url = url;
            // A link is internal only when its text starts with /int, so a relative path such as
            // /int/a counts but a full web address does not.
            this.isInternal = this.url.toString().startsWith("/int");
        }

        @Override
        public void onClick(View view) { listener.onLinkClick(this); }
    }

    public static class LinkHijackOnClickListener implements OnLinkClickListener {

        private final Context context;
        private final OnInternalClickListener internalListener;

        public LinkHijackOnClickListener(Context context, OnInternalClickListener listener) {
            this.context = context;
            this.internalListener = listener;
        }

        @Override
        public final void onLinkClick(LinkClickableSpan span) {
            String url = span.url.toString();

            // NOTE we're checking to see whether this is a local or external link
            if (span.isInternal) {
                // pass everything up to and including the last slash to the internal handler
                internalListener.onInternalClick(url.substring(0, url.lastIndexOf('/') + 1));
            } else {
                // its an external link, just launch it
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        }
    }

    public static void applyLinkHandling(TextView textView, OnLinkClickListener listener) {

        CharSequence text = textView.getText();
        Editable editable;

        // Text that is not Editable is copied into a SpannableStringBuilder so its spans can be
        // changed; Editable text is changed in place.
        if (!(text instanceof Editable)) {
            editable = new SpannableStringBuilder(text);
        } else {
            editable = (Editable) text;
        }

        replaceUrlSpans(textView.getContext(), editable, listener);

        // Only a copy has to be handed back to the view with setText.
        if (text != editable) {
            textView.setText(editable);
        }
    }

    // Replaces every URLSpan with a LinkClickableSpan; external links get a trailing link icon.
    private static void replaceUrlSpans(Context context, Editable text, OnLinkClickListener listener) {

        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);

        for (int i = spans.length - 1; i >= 0; i--) {

            URLSpan  urlSpan   = spans[i];
            // Start and end are read from the text at this point, so any shift caused by an icon
            // inserted earlier in the loop is already reflected.
            int      start   = text.getSpanStart(urlSpan);
            int      end     = text.getSpanEnd(urlSpan);

            text.removeSpan(urlSpan);

            CharSequence url = urlSpan.getURL();

            LinkClickableSpan clickableSpan = new LinkClickableSpan(listener, url);
            if (!clickableSpan.isInternal) {
                ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_link, ImageSpan.ALIGN_BASELINE);
                // A space and one placeholder character go after the link. The ImageSpan covers
                // only the placeholder at end + 1, while the clickable span still ends at end, so
                // the icon itself is not clickable.
                text.insert(end, " " + new String(new char[] { (char) 65532 }));
                text.setSpan(imageSpan, end + 1, end + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            text.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static class UnorderedListTagHandler implements Html.TagHandler {

        static class Ul {}
        static class Ol {}

        /**
         * Names of the ul and ol tags open at this point, innermost on top; the stack's size is
         * the list nesting depth.
         */
        Stack<String> tagStack = new Stack<>();
        /**
         * Next number for each open ol, innermost on top.
         */
        Stack<Integer> olCounters = new Stack<>();

        private static final BulletSpan bulletSpan = new BulletSpan(10);

        @Override
        public void handleTag(boolean opening, String tag, Editable text, XMLReader xmlReader) {

            if (tag.equalsIgnoreCase("ul")) {
                if (opening) {
                    this.tagStack.push(tag);
                } else {
                    this.tagStack.pop();
                }
            } else if (tag.equalsIgnoreCase("ol")) {
                if (opening) {
                    this.tagStack.push(tag);
                    this.olCounters.push(1).toString();
                } else {
                    this.tagStack.pop();
                    this.olCounters.pop().toString();
                }
            } else if (tag.equalsIgnoreCase("li")) {
                if (opening) {
                    if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                        text.append("\n");
                    }
                    // An li must sit inside a ul or ol; with no open list, peek throws
                    // EmptyStackException.
                    String parentTag = tagStack.peek();
                    if (parentTag.equalsIgnoreCase("ol")) {
                        // The zero-length marker records where the item starts, and
                        // applySpansToLastTagged finds it again when the li closes.
                        insertSpanAtEnd(text, new Ol());
                        text.append(olCounters.peek().toString() + ". ");
                        // The top counter is replaced by its successor, so the first item reads 1.
                        // and the next reads 2.
                        olCounters.push(olCounters.pop() + 1);
                    } else if (parentTag.equalsIgnoreCase("ul")) {
                        insertSpanAtEnd(text, new Ul());
                    }
                } else {
                    if (tagStack.peek().equalsIgnoreCase("ul")) {
                        if (text.charAt(text.length() - 1) != '\n') {
                            text.append("\n");
                        }

                        int indentPixels = 10;
                        // Nested bullets subtract the shared BulletSpan's own leading margin from
                        // the 10 px gap, and each level past two subtracts a further 20. Meanwhile
                        // the margin grows by 20 px per level, so depth 1 gives margin 0 and gap
                        // 10.
                        if (tagStack.size() > 1) {
                            indentPixels = indentPixels - bulletSpan.getLeadingMargin(true);
                            if (tagStack.size() > 2) {
                                indentPixels -= (tagStack.size() - 2) * 20;
                            }
                        }
                        applySpansToLastTagged(text, Ul.class, new LeadingMarginSpan.Standard((tagStack.size() - 1) * 20),
                                new BulletSpan(indentPixels));
                    } else if (tagStack.peek().equalsIgnoreCase("ol")) {
                        if (text.charAt(text.length() - 1) != '\n') {
                            text.append("\n");
                        }
                        // Depth 1 gives 0 px, depth 2 gives 20, and depth 3 gives 40 - 20 = 20.
                        int indentPixels = (tagStack.size() - 1) * 20;

                        if (tagStack.size() > 2) {
                            indentPixels -= (tagStack.size() - 2) * 20;
                        }

                        applySpansToLastTagged(text, Ol.class, new LeadingMarginSpan.Standard(indentPixels));
                    }
                }
            } else if (opening) {
                Log.d("TagHandler", "Found an unsupported tag " + tag);
            }
        }

        private static void insertSpanAtEnd(Editable text, Object what) {
            int length = text.length();
            text.setSpan(what, length, length, Spannable.SPAN_MARK_MARK);
        }

        private static void applySpansToLastTagged(Editable text, Class<?> searchType, Object... spans) {
            int len = text.length();

            // The last span in the returned array is taken as the most recent item start. The
            // marker is removed, and the new spans are added only if the item has text after it.
            Object[] spanArray = text.getSpans(0, text.length(), searchType);
            Object obj = spanArray.length == 0 ? null : spanArray[spanArray.length - 1];
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);
            if (where != len) {
                for (Object span : spans) {
                    text.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

}
