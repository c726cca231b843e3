package com.ixvidex.essentialnz.ui.common;

import com.ixvidex.essentialnz.core.ENZApplication;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Shared by the map and location tests. */
public final class ENZMapTestSupport {
    private ENZMapTestSupport() {
    }

    /**
     * Robolectric keeps static fields from one test's application to the next; a process has one
     * application, so the content-db helper and the map filter start empty as they do there.
     */
    public static void freshProcess() throws Exception {
        Field dbHelper = ENZApplication.class.getDeclaredField("dbHelper");
        dbHelper.setAccessible(true);
        dbHelper.set(null, null);
        ENZMapFragment.activeFilter = null;
    }

    /** Runs the main looper until done holds (background loads finish on their own threads). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
