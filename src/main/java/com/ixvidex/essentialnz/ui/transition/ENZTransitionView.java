/*
 * A FrameLayout that inflates the transition banner layout, shows the text from
 * ENZTransitionMessage with a coloured, tappable "Learn more>" link, and shows a dismiss button.
 * Taps reach the optional TransitionViewListener, which is cleared when the view detaches. The
 * dismiss button stays visible only while ENZTransitionMessage reports the app as still supported,
 * and after the cutoff setDismissible cannot bring it back.
 */
package com.ixvidex.essentialnz.ui.transition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;

public class ENZTransitionView extends FrameLayout {
    @Nullable private TransitionViewListener listener;

    /**
     * Defaults to true. It can only change while the app is still supported, and a tap on the
     * dismiss button is ignored while it is false.
     */
    private boolean dismissible = true;
    private ImageButton dismissButton;

    public ENZTransitionView(@NonNull Context context) {
        super(context);

        init(context);
    }

    public ENZTransitionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ENZTransitionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public void setTransitionViewListener(@Nullable TransitionViewListener listener) {
        this.listener = listener;
    }

    /**
     * Relies on dismissButton, which is assigned in onFinishInflate, so call it only after that
     * has run. After the cutoff the call is ignored entirely.
     */
    public void setDismissible(boolean dismissible) {
        if (ENZTransitionMessage.isStillSupported()) {
            this.dismissible = dismissible;
            dismissButton.setVisibility(dismissible ? VISIBLE : GONE);
        }
    }

    /**
     * Inflates the banner layout directly into this FrameLayout. The child views are looked up
     * later in onFinishInflate.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.transition_message, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView textView = (TextView) findViewById(R.id.transition_message_fontTextView);
        String message = ENZTransitionMessage.getMessage();

        // Color the link and make it clickable, including the symbol at the end
        int learnMoreStartIndex = message.indexOf("Learn more");
        // Adding 1 turns the index of '>' into an exclusive span end, so the link covers the
        // symbol too. For "...Learn more>" the range starts at 'L' and runs through '>'.
        int learnMoreEndIndex = message.indexOf(">");
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);

        int color = ContextCompat.getColor(getContext(), R.color.external_links_dark_bg);
        // EXCLUSIVE_INCLUSIVE means text inserted right after '>' would also take the colour.
        ssb.setSpan(new ForegroundColorSpan(color), learnMoreStartIndex, learnMoreEndIndex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Uses the same range as the colour span. Without a listener, a tap does nothing.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onLearnMore();
                }
            }
        }, learnMoreStartIndex, learnMoreEndIndex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(ssb);

        textView.setText(ssb);

        dismissButton = (ImageButton) findViewById(R.id.dismiss_transition_imageButton);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the banner is not dismissible, the tap is swallowed without notifying the
                // listener.
                if (listener != null && dismissible) {
                    listener.onDismiss();
                }
            }
        });
        // A ClickableSpan only receives taps once the TextView has LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Sets the button's visibility whenever inflation finishes, so after the cutoff the button
        // is hidden regardless of dismissible.
        if (ENZTransitionMessage.isStillSupported()) {
            dismissButton.setVisibility(VISIBLE);
        } else {
            dismissButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropping the listener on detach stops later taps from calling it and stops the view from
        // keeping it alive.
        listener = null;
    }

    public interface TransitionViewListener {
        void onLearnMore();
        void onDismiss();
    }
}
