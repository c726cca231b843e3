package com.ixvidex.essentialnz.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as the launcher does and drives its screens from home (shared by the browse tests). */
public final class BrowseHelper {
    private BrowseHelper() {}

    /** The launcher activity (splash), then the home screen it opens, with its first list loaded. */
    public static Activity home() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = next(start(launch));
        waitFor(() -> !texts(home, com.ixvidex.essentialnz.R.id.title_textview).isEmpty());
        return home;
    }

    /** Starts the activity that {@code from} started last. */
    public static Activity next(Activity from) {
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started from " + from);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the drawer's row (0 Top 10, 1 Destinations, ...). */
    public static void openSection(Activity home, int position) throws Exception {
        ListView drawer = home.findViewById(android.R.id.list);
        drawer.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (loaders, Rx and Glide work on other threads) until the condition holds, at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(100);
        }
    }

    /** The visible texts of the views with this id, in layout order. */
    public static List<String> texts(Activity activity, int id) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString().split("\n")[0]);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Taps the list row whose title_textview starts with the label. */
    public static void tapRow(Activity activity, String label) {
        View v = find(activity.getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError("no row " + label);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String label) {
        if (v.getId() == com.ixvidex.essentialnz.R.id.title_textview && ((TextView) v).getText().toString().startsWith(label)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }
}
