package com.ixvidex.essentialnz;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.ixvidex.essentialnz.ui.activities.ENZSplashScreenActivity;
import com.ixvidex.essentialnz.ui.navigation.ENZNavDrawerFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Test steps shared by the app's tests: start home through the splash, pick a drawer row, wait. */
public final class HomeLaunch {
    private HomeLaunch() {}

    /** Opens the launcher activity, lets it start home and returns home, resumed and visible. */
    public static FragmentActivity startHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(ENZSplashScreenActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return start(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    /** Builds and shows the activity the intent names (as Android would start it). */
    @SuppressWarnings("unchecked")
    public static FragmentActivity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            FragmentActivity a = (FragmentActivity) Robolectric.buildActivity(c, intent).setup().visible().get();
            ShadowLooper.idleMainLooper();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a row of the navigation drawer. */
    public static ListView selectDrawerRow(FragmentActivity home, int row) {
        ENZNavDrawerFragment drawer = (ENZNavDrawerFragment) findFragment(home, ENZNavDrawerFragment.class);
        ListView list = drawer.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** The first fragment of the given class among the activity's fragments and their children. */
    public static android.support.v4.app.Fragment findFragment(FragmentActivity activity, Class<?> type) {
        List<android.support.v4.app.Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) return all.get(i);
            if (all.get(i).isAdded()) all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /**
     * Restarts the app as a new process would: a new Application of the manifest's class over the
     * same files, created and started by Android's own calls; activities built later get it.
     */
    public static android.app.Application restartApp() {
        android.app.Application old = RuntimeEnvironment.getApplication();
        final android.app.Application fresh = org.robolectric.util.ReflectionHelpers.callConstructor(old.getClass());
        Object loadedApk = org.robolectric.util.ReflectionHelpers.getField(old.getBaseContext(), "mPackageInfo");
        org.robolectric.util.ReflectionHelpers.setField(loadedApk, "mApplication", fresh);
        RuntimeEnvironment.application = fresh;
        Shadows.shadowOf(fresh).callAttach(old.getBaseContext());
        fresh.onCreate();
        ShadowLooper.idleMainLooper();
        return fresh;
    }

    /** Runs the main looper until the condition holds (background jobs and tasks run meanwhile). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts of every visible TextView under the view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
