package com.ixvidex.essentialnz;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvidex.essentialnz.core.ENZApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as a user does (splash, then home) and follows the activities it starts. */
public final class AppRun {

    private AppRun() {
    }

    /** Opens the splash with the given intent (null: the launcher's) and returns the home it opens. */
    public static Activity start(Intent intent) {
        // Tests share one class loader: drop the singletons that an earlier test's app left behind.
        ReflectionHelpers.setStaticField(ENZApplication.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(ENZApplication.class, "analyticsTracker", null);
        if (intent == null) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        Activity splash = Robolectric.buildActivity(com.ixvidex.essentialnz.ui.activities.ENZSplashScreenActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(splash);
    }

    /** Builds, starts and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and gives background work (database, jobs) time, a few rounds. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            sleep(30);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Settles until the condition holds (10 s at most). */
    public static <T> T waitFor(Callable<T> condition) {
        for (int i = 0; i < 200; i++) {
            try {
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception e) {
                // not there yet
            }
            ShadowLooper.idleMainLooper();
            sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The first shown view under root whose text contains the given text. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment of the given type in the activity, searching child fragments too. */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            T found = findFragment(f, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Fragment> T findFragment(Fragment fragment, Class<T> type) {
        if (fragment == null) {
            return null;
        }
        if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isDetached()) {
            return type.cast(fragment);
        }
        if (fragment.isAdded()) {
            for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
                T found = findFragment(f, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
