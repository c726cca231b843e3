/*
 * Checks the notices that home opens after its startup tasks run: offline, content update and app
 * update, each with its rules for when it stays away. Every test starts from reset statics and a
 * store build of 0, then starts home with startHomeRunningTasks. It expects exactly one notice
 * through openNotice, which also builds that notice activity. closeAndStartNextDay then taps a
 * button and checks that a home started the next day opens nothing. Dates on TestApp.model() are
 * pushed 8 days back to get past the seven-day waits.
 */
package com.ixvidex.essentialnz.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ServerTest;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.ui.dialogs.ENZAppUpdateFragmentActivity;
import com.ixvidex.essentialnz.ui.dialogs.ENZContentUpdateFragmentActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notices home opens from the content-update job's result, and their "don't show" rules. */
@RunWith(RobolectricTestRunner.class)
public class ENZHomeUpdateNoticesTest extends ServerTest {
    /**
     * One day in milliseconds, 86,400,000. The trailing L makes the last multiply long, and 8 *
     * DAY is 691,200,000, which clears a seven-day window.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        // Statics are reset so a notice flag or date left by one test does not hide or open a
        // notice in the next.
        TestApp.resetStatics();
        // Store build 0 for every test; only the app-update test raises it, to 2.
        server.setStoreBuildVersion(0);
    }

    private static Activity openNotice(Activity home, Class<? extends Activity> type) {
        // Only the first started intent is taken, and it must target the expected notice. The null
        // check after it proves home started no second activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The notice is built from home's own intent, so it gets the extras home put there. setup
        // runs it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the notice's button, which closes it; home started the next day opens no notice. */
    private static void closeAndStartNextDay(Activity notice, int button) {
        TestApp.click(notice.findViewById(button));
        // isFinishing shows the button closed the notice.
        assertTrue(notice.isFinishing());
        assertNull(shadowOf(TestApp.startHomeNextDay()).getNextStartedActivity());
    }

    @Test
    public void offlineNoticeOpensUntilDontShowAgain() throws Exception {
        // A null network type leaves the device offline, which is what opens the offline notice.
        TestApp.setNetwork(null);
        Activity notice = openNotice(TestApp.startHomeRunningTasks(), ENZOfflineFragmentActivity.class);
        closeAndStartNextDay(notice, R.id.dont_show_again_textview);
    }

    @Test
    public void contentUpdateNoticeOpensOffWifiUntilDontShowAgain() throws Exception {
        server.offerContentBuild(2, "500", "Harbourside Grand Hotel");
        TestApp.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Within 7 days of an app update (which brings its own content) the notice waits.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Idling the main looper delivers the broadcast to its receivers before home starts.
        shadowOf(Looper.getMainLooper()).idle();
        // No notice yet, because the app update just recorded falls within the seven days.
        assertNull(shadowOf(TestApp.startHomeRunningTasks()).getNextStartedActivity());

        // An install date 8 days back puts the app update outside the seven-day window, so the
        // next-day home opens the content notice.
        TestApp.model().setAppInstallDate(System.currentTimeMillis() - 8 * DAY);
        Activity notice = openNotice(TestApp.startHomeNextDay(), ENZContentUpdateFragmentActivity.class);
        closeAndStartNextDay(notice, R.id.dont_show_again_textview);
    }

    @Test
    public void appUpdateNoticeOpensStoreRemindsAfterSevenDaysAndStopsAfterDontShowAgain() throws Exception {
        // Raising the store build to 2 is what makes home open the app-update notice here.
        server.setStoreBuildVersion(2);
        TestApp.setNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity notice = openNotice(TestApp.startHomeRunningTasks(), ENZAppUpdateFragmentActivity.class);

        TestApp.click(notice.findViewById(R.id.ok_button));
        // OK starts a VIEW intent at a store page whose URL ends in the app's package id.
        Intent store = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.ixvidex.essentialnz"));

        // Remind me later closes the notice and keeps it away on the next day's start.
        closeAndStartNextDay(notice, R.id.remind_me_later);

        // Moving the remind-later date 8 days back ends the reminder's wait, so the notice opens
        // again.
        TestApp.model().setRemindLaterAppUpdateDate(System.currentTimeMillis() - 8 * DAY);
        notice = openNotice(TestApp.startHomeNextDay(), ENZAppUpdateFragmentActivity.class);
        // Don't show again then closes it and keeps it away on the next day's start.
        closeAndStartNextDay(notice, R.id.dont_show_again_textview);
    }

    /** The content's dates are English; with a German phone the notice opens as in English. */
    @Test
    public void contentUpdateNoticeOpensWithAGermanDefaultLocale() throws Exception {
        // The default locale is JVM-wide, so it is saved here and put back in finally for the
        // tests that follow.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            server.offerContentBuild(2, "500", "Harbourside Grand Hotel");
            TestApp.setNetwork(ConnectivityManager.TYPE_MOBILE);
            TestApp.model().setAppInstallDate(System.currentTimeMillis() - 8 * DAY);
            // Opening the content notice at all is the check; nothing else is asserted under the
            // German default.
            openNotice(TestApp.startHomeRunningTasks(), ENZContentUpdateFragmentActivity.class);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
