/*
 * Opens the settings screen through drawer row 5 and checks its transition banner. The message
 * text must equal ENZTransitionMessage.getMessage(), and clicking the first clickable span in that
 * text must start a VIEW intent for a fixed web address.
 */
package com.ixvidex.essentialnz.ui.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ENZTransitionViewTest {

    @Test
    public void settingsBannerShowsAndLearnMoreOpensItsPage() {
        Activity home = TestApp.startHome();
        TestApp.openDrawerRow(home, 5);
        View settings = home.findViewById(R.id.content_frame);
        ENZTransitionView banner = (ENZTransitionView) settings.findViewById(R.id.transition_view);
        // isShown needs the banner and every ancestor to be visible, not only the banner's own
        // visibility flag.
        assertTrue(banner.isShown());
        TextView message = (TextView) banner.findViewById(R.id.transition_message_fontTextView);
        assertEquals(ENZTransitionMessage.getMessage(), message.getText().toString());

        Spanned text = (Spanned) message.getText();
        // The first ClickableSpan is invoked directly with the message view, as a tap on the link
        // would do.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        // The span's click is expected to start an activity, whose intent is read from the home
        // activity's shadow.
        Intent web = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.app-info.example/utilities/app/", web.getDataString());
    }
}
