/*
 * Robolectric tests of signing in against the server from ServerTest. Accounts are registered once
 * per class, then each test signs in and checks the shared user model: by email, with a wrong
 * password, through the Facebook login result, or from the tablet home's list pane. NAME_ASCENDING
 * ordering makes the z_ test sort after every other method name. Stopping the server there
 * therefore cannot break tests that still need it.
 */
package com.ixvidex.essentialnz.ui.yourtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ServerTest;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.core.model.ENZUserModel;
import com.ixvidex.essentialnz.ui.activities.ENZSignInFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.ENZTabletHomeFragmentActivity;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The last test stops the server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ENZSignInFragmentTest extends ServerTest {

    @BeforeClass
    public static void addAccounts() {
        // The same email is linked to a token here, so the token sign-in test resolves to this
        // account.
        server.addUser("kate@example.com", "secret", "Kate");
        server.addFacebookToken("fb-token-kate", "kate@example.com");
    }

    /**
     * User state is read from the application model, not from the sign-in activity.
     */
    private static ENZUserModel user() {
        return TestApp.model().mUserModel;
    }

    @Test
    public void emailSignInStoresUserAndClosesScreen() throws Exception {
        ENZSignInFragmentActivity activity = TestApp.signIn("kate@example.com", "secret");
        // The sign-in activity finishing is the sign that sign-in succeeded.
        TestApp.waitFor(activity::isFinishing);
        assertEquals("Kate", user().getUserName());
        assertEquals("kate@example.com", user().getUserEmail());
    }

    @Test
    public void wrongPasswordShowsErrorAndStaysSignedOut() throws Exception {
        TestApp.signIn("kate@example.com", "wrong");
        // A failed sign-in leaves the activity open, so the test waits for the toast instead.
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast is compared with the string resource, so the test does not depend on its
        // wording.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_sign_in), ShadowToast.getTextOfLatestToast());
        assertFalse(user().isSignedIn());
        // No email is kept from the failed attempt.
        assertNull(user().getUserEmail());
    }

    @Test
    public void z_serverDownShowsErrorAndStaysSignedOut() throws Exception {
        // Stopping the shared server affects every later test in the class; the z_ name keeps this
        // one last.
        server.stop();
        TestApp.signIn("kate@example.com", "secret");
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_sign_in), ShadowToast.getTextOfLatestToast());
        assertFalse(user().isSignedIn());
    }

    @Test
    public void facebookSignInSendsTokenToServer() throws Exception {
        // Built directly rather than through signIn, because the Facebook button is pressed
        // instead of the email form.
        ENZSignInFragmentActivity activity = Robolectric.buildActivity(ENZSignInFragmentActivity.class).setup().get();
        activity.findViewById(R.id.facebook_button).performClick();
        // The login screen never runs: the intent started for a result is captured, and a result
        // carrying the token registered in addAccounts is supplied directly.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-kate"));
        TestApp.waitFor(activity::isFinishing);
        // The server maps the token to the registered email, which must end up in the user model.
        assertEquals("kate@example.com", user().getUserEmail());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSignInInListPaneReturnsToYourTrip() throws Exception {
        // sw600dp selects the tablet home, and showYourTrip opens Your Trip in its list pane.
        ENZTabletHomeFragmentActivity home = Robolectric.buildActivity(ENZTabletHomeFragmentActivity.class).setup().get();
        home.showYourTrip();
        TestApp.settle();
        // The empty state's sign-in button puts the form into the same window, so its fields are
        // found on home.
        home.findViewById(R.id.empty_signin_button).performClick();
        TestApp.settle();
        ((EditText) home.findViewById(R.id.username_edittext)).setText("kate@example.com");
        ((EditText) home.findViewById(R.id.password_edittext)).setText("secret");
        home.findViewById(R.id.signin_button).performClick();
        // The sign-in button leaving home marks the form as gone after a successful sign-in.
        TestApp.waitFor(() -> home.findViewById(R.id.signin_button) == null);
        // The text is the user name followed by Sign out.
        assertEquals("Kate Sign out", ((TextView) home.findViewById(R.id.sign_out_textview)).getText().toString());
    }
}
