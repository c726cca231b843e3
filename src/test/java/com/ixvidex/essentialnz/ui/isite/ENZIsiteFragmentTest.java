/*
 * Tests the i-SITE list reached through a region page's isites button: the seeded Queenstown
 * entry's address, phone and row each fire their own intent, and a phone cleared in the database
 * leaves only the label. Each test opens the region, waits for its tags to show so the page has
 * loaded, then waits for the i-SITE rows before asserting.
 */
package com.ixvidex.essentialnz.ui.isite;

import static com.ixvidex.essentialnz.TestApp.next;
import static com.ixvidex.essentialnz.TestApp.openRegion;
import static com.ixvidex.essentialnz.TestApp.texts;
import static com.ixvidex.essentialnz.TestApp.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ENZIsiteFragmentTest {

    /** Queenstown's i-SITEs: the address opens a map, "call us" the dialler, the row the listing. */
    @Test
    public void isiteRowOpensMapDiallerAndListing() throws Exception {
        Activity region = openRegion("Queenstown");
        waitFor(() -> !texts(region, R.id.tags_textview).isEmpty());
        // The button is clicked only after the region has loaded, hence the wait on the tags text
        // just before.
        region.findViewById(R.id.isites_button).performClick();
        Activity isites = next(region);
        waitFor(() -> !texts(isites, R.id.address_textview).isEmpty());
        assertEquals(asList("22 Shotover Street, Queenstown"), texts(isites, R.id.address_textview));
        assertEquals(asList("Call us on: +64 3 442 4100"), texts(isites, R.id.phone_textview));

        // The address fires an ACTION_VIEW intent whose data must carry the i-SITE's latitude; the
        // message argument prints the whole URI if the check fails.
        isites.findViewById(R.id.address_textview).performClick();
        Intent map = Shadows.shadowOf(isites).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().contains("-45.03"));

        // The phone fires ACTION_DIAL, and its scheme-specific part is the bare number, without
        // the "Call us on: " label that is shown.
        isites.findViewById(R.id.phone_textview).performClick();
        Intent dial = Shadows.shadowOf(isites).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+64 3 442 4100", dial.getData().getSchemeSpecificPart());

        RecyclerView list = isites.findViewById(R.id.recycler_view);
        // The row at adapter position 1 opens listing 551, which arrives parcelled under the
        // "listing" extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent listing = Shadows.shadowOf(isites).getNextStartedActivity();
        assertEquals(ENZListingFragmentActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("551", ((ENZListing) listing.getParcelableExtra("listing")).id);
    }

    /** An i-SITE with no phone number: "call us" shows the label alone. */
    @Test
    public void isiteWithoutAPhoneShowsTheCallUsLabelAlone() throws Exception {
        // Clears listing 550's phone before the Auckland region loads; the label is then shown
        // followed by nothing rather than by "null".
        ENZApplication.getDbHelper().getWritableDatabase().execSQL("UPDATE enzlisting SET phone = NULL WHERE _id = '550'");
        Activity region = openRegion("Auckland");
        waitFor(() -> !texts(region, R.id.tags_textview).isEmpty());
        region.findViewById(R.id.isites_button).performClick();
        Activity isites = next(region);
        waitFor(() -> !texts(isites, R.id.phone_textview).isEmpty());
        assertEquals(asList("Call us on: "), texts(isites, R.id.phone_textview));
    }
}
