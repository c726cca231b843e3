/*
 * Checks the start path to home on a phone and on a tablet screen configuration. Each test starts
 * home through TestApp and checks which home activity class the screen configuration picked. It
 * then reads the Top 10 list through top10List, which waits for the list to have rows before
 * handing it back. The phone test also checks a row's title and image, the drawer's six entries
 * and that nothing was logged to Crashlytics. The tablet test checks that the list and detail
 * panes sit side by side.
 */
package com.ixvidex.essentialnz.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ServerTest;
import com.ixvidex.essentialnz.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Start to home: the launcher activity from the manifest, the splash, then the phone or tablet home. */
@RunWith(RobolectricTestRunner.class)
public class ENZHomeStartTest extends ServerTest {

    @Test
    public void phoneHomeShowsToolbarTop10AndDrawer() throws Exception {
        Activity home = TestApp.startHome();
        assertEquals(ENZPhoneHomeFragmentActivity.class, home.getClass());
        assertEquals("Top 10 Experiences", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());

        RecyclerView list = top10List(home.findViewById(R.id.content_frame));
        // Six items are expected in the Top 10 adapter. getChildAt(0) below has a row to return
        // only because top10List already waited for one.
        assertEquals(6, list.getAdapter().getItemCount());
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.title_textview);
        assertTrue(title.getText().length() > 0);
        // The row's image: the bundled offline copy stands in while the network image loads.
        ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.item_imageview);
        // Waits until the image view holds a drawable, so the assertion after it does not fail
        // while the image is still being set.
        TestApp.waitFor(image::getDrawable);
        assertNotNull(image.getDrawable());

        ListView drawer = (ListView) home.findViewById(R.id.left_drawer).findViewById(android.R.id.list);
        String[] expected = {"Top 10 Experiences", "Destinations", "Near Me", "Your Trip", "Search", "Settings"};
        assertEquals(expected.length, drawer.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter build a fresh row, and the cast needs each
            // drawer row to be a TextView.
            TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer);
            assertEquals(expected[i], row.getText().toString());
            // Index 0 of getCompoundDrawables is the left drawable, so each row must carry an icon
            // beside its text; the row's name is the failure message.
            assertNotNull(expected[i], row.getCompoundDrawables()[0]);
        }
        // The logged exceptions are the failure message, so a failing run shows what was reported.
        assertTrue(Crashlytics.getLoggedExceptions().toString(), Crashlytics.getLoggedExceptions().isEmpty());
    }

    /**
     * The qualifiers (smallest width 600dp, 960dp wide, 600dp high) pick the tablet resources, and
     * with them the tablet home instead of the phone one.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void tabletHomeHasTwoPanes() throws Exception {
        Activity home = TestApp.startHome();
        assertEquals(ENZTabletHomeFragmentActivity.class, home.getClass());
        View listPane = home.findViewById(R.id.list_fragment);
        View detailPane = home.findViewById(R.id.article_fragment);
        // Both panes must be laid out with a width, and the list pane must end at or before the
        // detail pane's left edge, so they sit side by side without overlap.
        assertTrue(listPane.getWidth() > 0 && detailPane.getWidth() > 0);
        assertTrue(listPane.getRight() <= detailPane.getLeft());
        // Only a non-empty list is required here, unlike the phone test's exact count of six.
        assertTrue(top10List(listPane).getAdapter().getItemCount() > 0);
    }

    /** The Top 10 list inside a pane, once the loader has filled it. */
    private static RecyclerView top10List(View pane) throws Exception {
        RecyclerView list = (RecyclerView) pane.findViewById(R.id.recycler_view);
        // Blocks until at least one row is on screen; callers read rows right after this returns.
        TestApp.waitFor(() -> list.getChildCount() > 0);
        return list;
    }
}
