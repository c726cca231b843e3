/*
 * Tests sending feedback from the settings entry against the server held in the inherited static
 * field server. On a phone the settings preference fires an intent, and the feedback activity is
 * built from that intent; on a tablet the form opens as a dialog over home. Tests run in name
 * order because the last one, z_serverDownShowsUnableToSend, stops the shared server, and any test
 * sorted after it would find no server. The feedback list on the server builds up across tests, so
 * checks read the last entry or compare counts.
 */
package com.ixvidex.essentialnz.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ServerTest;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import com.ixvidex.essentialnz.ui.activities.ENZFeedbackFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZTabletHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.settings.ENZSettingsFragment;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The last test stops the server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ENZFeedbackFragmentTest extends ServerTest {

    /**
     * Registers, once for the whole class, the account the signed-in test uses.
     */
    @BeforeClass
    public static void addAccounts() {
        server.addUser("kate@example.com", "secret", "Kate");
    }

    /**
     * Shows settings and settles pending work so the fragment transaction commits; the settings
     * list is then found as a child fragment of the "tag_settings" fragment.
     */
    private static ENZSettingsFragment settings(ENZHomeFragmentActivity home) throws Exception {
        home.showSettings();
        TestApp.settle();
        return (ENZSettingsFragment) home.getSupportFragmentManager().findFragmentByTag("tag_settings")
                .getChildFragmentManager().findFragmentById(R.id.list_fragment);
    }

    /** Opens the feedback screen from the settings entry on a phone, picks the category and writes the comment. */
    private static ENZFeedbackFragmentActivity openFeedback(int category, String comment) throws Exception {
        // Robolectric records the intent the preference click starts without launching it, so the
        // feedback activity is built from that recorded intent and receives whatever it carries.
        ENZPhoneHomeFragmentActivity home = Robolectric.buildActivity(ENZPhoneHomeFragmentActivity.class).setup().get();
        settings(home).findPreference("pref_feedback").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ENZFeedbackFragmentActivity activity = Robolectric.buildActivity(ENZFeedbackFragmentActivity.class, next).setup().get();
        // category is a layout id such as problem, question or suggestion, and clicking it selects
        // that category before the comment is typed.
        activity.findViewById(category).performClick();
        ((EditText) activity.findViewById(R.id.feedback_edittext)).setText(comment);
        return activity;
    }

    @Test
    public void problemFromSignedInUserReachesServerThenThanksClosesIt() throws Exception {
        // Signing in and waiting until the sign-in activity finishes lets the form prefill the
        // name from the account, which the next assertion checks.
        TestApp.waitFor(TestApp.signIn("kate@example.com", "secret")::isFinishing);
        ENZFeedbackFragmentActivity activity = openFeedback(R.id.problem_layout, "The map froze");
        assertEquals("Kate", ((EditText) activity.findViewById(R.id.name_edittext)).getText().toString());
        activity.findViewById(R.id.send_feedback_button).performClick();
        // The progress dialog must be showing right after the click; once the FEEDBACK_FRAGMENT
        // thanks dialog appears, it must be gone.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        TestApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FEEDBACK_FRAGMENT") != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // The last recorded feedback is the one this test sent, since the list builds up across
        // tests; each field checks what the form passed on, including the fixed app id.
        ENZServerStandIn.Feedback sent = server.getFeedbacks().get(server.getFeedbacks().size() - 1);
        assertEquals("problem", sent.feedbackType);
        assertEquals("The map froze", sent.feedback);
        assertEquals("Kate", sent.fullName);
        assertEquals("kate@example.com", sent.senderEmail);
        assertEquals("com.ixvidex.Essential-NZ", sent.appId);

        // Confirming the thanks dialog finishes the whole feedback activity.
        DialogFragment thanks = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FEEDBACK_FRAGMENT");
        thanks.getDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidEmailEmptyCommentOrNoCategoryShowMessageAndSendNothing() throws Exception {
        // The count is taken first, because none of the three invalid attempts may add a feedback.
        int before = server.getFeedbacks().size();
        ENZFeedbackFragmentActivity activity = openFeedback(R.id.question_layout, "Where is it?");
        EditText email = activity.findViewById(R.id.email_edittext);
        EditText comment = activity.findViewById(R.id.feedback_edittext);
        // An address that fails validation sets an error on the email field instead of sending.
        email.setText("not-an-email");
        activity.findViewById(R.id.send_feedback_button).performClick();
        assertEquals(activity.getString(R.string.please_enter_a_valid_email_address), email.getError().toString());

        email.setText("lee@example.com");
        // With a valid email but an empty comment, the error moves to the comment field.
        comment.setText("");
        activity.findViewById(R.id.send_feedback_button).performClick();
        assertEquals(activity.getString(R.string.please_write_a_comment), comment.getError().toString());

        // A second activity, built without the settings intent and with no category clicked,
        // reports the missing category through a toast rather than a field error.
        ENZFeedbackFragmentActivity noCategory = Robolectric.buildActivity(ENZFeedbackFragmentActivity.class).setup().get();
        ((EditText) noCategory.findViewById(R.id.feedback_edittext)).setText("Where is it?");
        ((EditText) noCategory.findViewById(R.id.email_edittext)).setText("lee@example.com");
        noCategory.findViewById(R.id.send_feedback_button).performClick();
        assertEquals(activity.getString(R.string.please_select_a_feedback_category_), ShadowToast.getTextOfLatestToast());
        // The short sleep gives any send started in the background time to reach the server before
        // the count is compared.
        Thread.sleep(300);
        assertEquals(before, server.getFeedbacks().size());
    }

    /**
     * The sw600dp qualifier makes home a tablet; there the preference shows the form as
     * FEEDBACK_DIALOG on home's own fragment manager, and the thanks fragment appears there as
     * well.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSettingsEntryOpensFeedbackDialogOverHome() throws Exception {
        ENZTabletHomeFragmentActivity home = Robolectric.buildActivity(ENZTabletHomeFragmentActivity.class).setup().get();
        settings(home).findPreference("pref_feedback").performClick();
        TestApp.settle();
        DialogFragment form = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FEEDBACK_DIALOG");
        form.getDialog().findViewById(R.id.compliment_layout).performClick();
        ((EditText) form.getDialog().findViewById(R.id.feedback_edittext)).setText("Great guide");
        ((EditText) form.getDialog().findViewById(R.id.email_edittext)).setText("lee@example.com");
        form.getDialog().findViewById(R.id.send_feedback_button).performClick();
        TestApp.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("FEEDBACK_FRAGMENT") != null);
        assertEquals("compliment", server.getFeedbacks().get(server.getFeedbacks().size() - 1).feedbackType);
    }

    @Test
    public void z_serverDownShowsUnableToSend() throws Exception {
        // Stops the shared server for the rest of the run, which is why the name begins with z and
        // sorts last; the failed send is then reported through a toast, which the test waits for.
        server.stop();
        ENZFeedbackFragmentActivity activity = openFeedback(R.id.suggestion_layout, "More maps");
        ((EditText) activity.findViewById(R.id.email_edittext)).setText("zoe@example.com");
        activity.findViewById(R.id.send_feedback_button).performClick();
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.unable_to_send_feedback), ShadowToast.getTextOfLatestToast());
    }
}
