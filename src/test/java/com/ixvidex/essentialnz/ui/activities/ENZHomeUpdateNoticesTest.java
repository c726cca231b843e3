package com.ixvidex.essentialnz.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixvidex.essentialnz.ContentTestSupport;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.server.stub.ENZServerStandIn;
import com.ixvidex.essentialnz.ui.dialogs.ENZAppUpdateFragmentActivity;
import com.ixvidex.essentialnz.ui.dialogs.ENZContentUpdateFragmentActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notices home opens from the content-update job's result, and their "don't show" rules. */
@RunWith(RobolectricTestRunner.class)
public class ENZHomeUpdateNoticesTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static ENZServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ContentTestSupport.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        ContentTestSupport.resetProcessState();
        server.setStoreBuildVersion(0);
    }

    private static Activity openNotice(Activity home, Class<? extends Activity> type) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void offlineNoticeOpensUntilDontShowAgain() throws Exception {
        ContentTestSupport.setNetwork(null);
        Activity notice = openNotice(ContentTestSupport.startHome(), ENZOfflineFragmentActivity.class);

        ContentTestSupport.click(notice.findViewById(R.id.dont_show_again_textview));

        assertTrue(notice.isFinishing());
        assertNull(shadowOf(ContentTestSupport.startHomeNextDay()).getNextStartedActivity());
    }

    @Test
    public void contentUpdateNoticeOpensOffWifiUntilDontShowAgain() throws Exception {
        server.offerContentBuild(2, "500", "Harbourside Grand Hotel");
        ContentTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Within 7 days of an app update (which brings its own content) the notice waits.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(ContentTestSupport.startHome()).getNextStartedActivity());

        ContentTestSupport.model().setAppInstallDate(System.currentTimeMillis() - 8 * DAY);
        Activity notice = openNotice(ContentTestSupport.startHomeNextDay(), ENZContentUpdateFragmentActivity.class);

        ContentTestSupport.click(notice.findViewById(R.id.dont_show_again_textview));

        assertTrue(notice.isFinishing());
        assertNull(shadowOf(ContentTestSupport.startHomeNextDay()).getNextStartedActivity());
    }

    @Test
    public void appUpdateNoticeOpensStoreRemindsAfterSevenDaysAndStopsAfterDontShowAgain() throws Exception {
        server.setStoreBuildVersion(2);
        ContentTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity notice = openNotice(ContentTestSupport.startHome(), ENZAppUpdateFragmentActivity.class);

        ContentTestSupport.click(notice.findViewById(R.id.ok_button));
        Intent store = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.ixvidex.essentialnz"));

        ContentTestSupport.click(notice.findViewById(R.id.remind_me_later));
        assertTrue(notice.isFinishing());
        assertNull(shadowOf(ContentTestSupport.startHomeNextDay()).getNextStartedActivity());

        ContentTestSupport.model().setRemindLaterAppUpdateDate(System.currentTimeMillis() - 8 * DAY);
        notice = openNotice(ContentTestSupport.startHomeNextDay(), ENZAppUpdateFragmentActivity.class);
        ContentTestSupport.click(notice.findViewById(R.id.dont_show_again_textview));
        assertTrue(notice.isFinishing());
        assertNull(shadowOf(ContentTestSupport.startHomeNextDay()).getNextStartedActivity());
    }
}
