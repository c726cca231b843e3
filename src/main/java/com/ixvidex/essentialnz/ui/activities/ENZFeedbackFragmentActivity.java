/*
 * Hosts the feedback flow. onCreate places the feedback form fragment in the layout's fragment
 * container. The form reports a sent message through onFeedbackSent, which opens a full-screen
 * thanks dialog over it. Dismissing that dialog finishes the activity, and the toolbar's Up arrow
 * also finishes it directly.
 */
package com.ixvidex.essentialnz.ui.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseFragmentActivity;
import com.ixvidex.essentialnz.ui.feedback.ENZFeedbackFragment;
import com.ixvidex.essentialnz.ui.feedback.ENZFeedbackThanksFragment;

public class ENZFeedbackFragmentActivity extends ENZBaseFragmentActivity implements ENZFeedbackFragment.FeedbackFragmentListener, ENZFeedbackThanksFragment.FeedbackThanksDialogFragmentListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        initToolbar();
        // Removes the window's default background drawable, so the layout paints the whole screen.
        getWindow().setBackgroundDrawable(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Adds the form only on a fresh start. After recreation the fragment manager restores the
        // form itself, so the restored form and its input are kept rather than swapped for a new
        // one.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment, ENZFeedbackFragment.newInstance());
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up closes the activity instead of moving to a parent screen; any other item goes to
            // the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public final void onFeedbackSent() {
        // The thanks dialog sits over the feedback form. onFeedbackThanksDismissed then finishes
        // the whole activity.
        final ENZFeedbackThanksFragment newFragment = ENZFeedbackThanksFragment.newInstance();
        // Frameless style with the full-screen dialog theme; the tag lets the fragment manager
        // find the shown dialog again.
        newFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_Dialog_FullScreen);
        newFragment.show(getSupportFragmentManager(), "FEEDBACK_FRAGMENT");
    }

    @Override
    public final void onFeedbackThanksDismissed() {
        finish();
    }
}
