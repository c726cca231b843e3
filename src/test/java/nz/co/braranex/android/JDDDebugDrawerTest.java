/*
 * Builds a small activity with a DrawerLayout whose start-edge drawer is a scroll view, with a
 * JDDDebugDrawer registered as the drawer listener. It opens the drawer and flattens all text in
 * the drawer view to check the sections shown. collectText walks the view tree depth first, taking
 * TextView text and, for adapter views, the string form of each item instead of their children.
 * NoteFragment and the dynamic modules from JDHTestApplication give the drawer known content to
 * list.
 */
package nz.co.braranex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import nz.co.braranex.android.daggerdrawer.app.JDDDebugDrawer;
import nz.co.braranex.android.daggerdrawer.compat.app.JDDAppCompatActivity;
import nz.co.braranex.android.daggerdrawer.view.DetachWindowScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The test application supplies dynamicModules, which the activity reaches by casting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JDHTestApplication.class)
public class JDDDebugDrawerTest {

    /**
     * Empty fragment whose class name is expected under Added fragments.
     */
    public static class NoteFragment extends Fragment {
    }

    /** An activity with a fragment that keeps the debug drawer at its start edge. */
    public static class DrawerActivity extends JDDAppCompatActivity {
        /**
         * Package-private so the test can open the drawer and read its view.
         */
        DrawerLayout drawerLayout;
        DetachWindowScrollView drawerView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // AppCompat activities need an AppCompat theme, and it must be set before
            // super.onCreate.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment synchronously, so it exists before the drawer reads the
            // fragment list.
            getSupportFragmentManager().beginTransaction().add(new NoteFragment(), "note").commitNow();
            drawerLayout = new DrawerLayout(this);
            // A child without gravity is DrawerLayout's content view; here it fills the layout.
            drawerLayout.addView(new TextView(this), new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            drawerView = new DetachWindowScrollView(this);
            // Gravity.START makes this child the drawer, 300 pixels wide.
            drawerLayout.addView(drawerView, new DrawerLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
            // Registered as a drawer listener, the debug drawer reacts to the drawer opening and
            // fills the scroll view.
            drawerLayout.addDrawerListener(new JDDDebugDrawer(this, drawerView, 12, ((JDHTestApplication) getApplication()).dynamicModules));
            setContentView(drawerLayout);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // Each text ends with a newline, so expected entries can be matched together with their
        // line break.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        // Adapter views add their items' toString rather than child views, so rows not laid out
        // are still included.
        if (view instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) view;
            for (int i = 0; i < adapterView.getCount(); i++) text.append(adapterView.getItemAtPosition(i)).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void openedDrawerShowsTheActivityBuildDeviceMemoryAndDynamicModules() {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // Idling the main looper runs work posted during setup before the drawer opens.
        shadowOf(Looper.getMainLooper()).idle();

        activity.drawerLayout.openDrawer(Gravity.START);
        // Idling for one second lets delayed main-thread work in that span run, including the open
        // animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuilder text = new StringBuilder();
        collectText(activity.drawerView, text);
        String shown = text.toString();
        // Printing the collected text leaves it in the test output for checking a failure.
        System.out.println("Debug drawer:\n" + shown);

        // Pairs such as Class then DrawerActivity check a label and its value on consecutive
        // lines; Build.MODEL is whatever Robolectric reports.
        for (String expected : new String[] { "Class\nDrawerActivity", "Added fragments\nNoteFragment", "Build", "Version name\n2.3.15", "Device",
                "Model\n" + Build.MODEL, "Memory", "Heap used", "Dynamic modules", "CharSequence", "None\nLoud\nQuiet" }) {
            // The trailing newline forces each entry to end a line, not merely start one.
            assertTrue(expected + " missing", shown.contains(expected + "\n"));
        }
    }
}
