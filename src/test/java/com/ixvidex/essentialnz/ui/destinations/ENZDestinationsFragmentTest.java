/*
 * Drives the Destinations screen end to end under Robolectric: each test opens the drawer's
 * Destinations entry, or goes straight to a region through TestApp.openRegion, waits for the rows
 * that load in the background and then checks titles, island headers and the intents a tap fires.
 * Every assertion rests on the seeded content and on the TestApp helpers that start activities,
 * tap rows by their text and poll until a condition holds. The h1600dp qualifier gives a tall
 * screen, so more rows are laid out at once for the text collection to read.
 */
package com.ixvidex.essentialnz.ui.destinations;

import static com.ixvidex.essentialnz.TestApp.startHome;
import static com.ixvidex.essentialnz.TestApp.findFragment;
import static com.ixvidex.essentialnz.TestApp.next;
import static com.ixvidex.essentialnz.TestApp.openDrawerRow;
import static com.ixvidex.essentialnz.TestApp.openRegion;
import static com.ixvidex.essentialnz.TestApp.tapRow;
import static com.ixvidex.essentialnz.TestApp.texts;
import static com.ixvidex.essentialnz.TestApp.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetArticleJoin;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ENZDestinationsFragmentTest {

    /** Destinations lists the seeded regions under their islands; a region opens its page, whose things to do open their own pages. */
    @Test
    public void regionOpensItsPageAndThingsToDo() throws Exception {
        Activity home = startHome();
        // Drawer row index 1 leads to the region list asserted below; waiting for Christchurch,
        // the last region in that list, holds the assertion back until the whole list has loaded.
        openDrawerRow(home, 1);
        waitFor(() -> texts(home, R.id.title_textview).contains("Christchurch"));
        assertEquals(asList("Auckland", "Wellington", "Rotorua", "Queenstown", "Christchurch"), texts(home, R.id.title_textview));
        RecyclerView list = home.findViewById(R.id.recycler_view);
        StickyRecyclerHeadersAdapter islands = (StickyRecyclerHeadersAdapter) list.getAdapter();
        // Headers are checked by binding one holder directly at chosen adapter positions: position
        // 2 (Rotorua) must fall under North Island and position 3 (Queenstown) under South Island,
        // so the island boundary lies between those two rows.
        RecyclerView.ViewHolder header = islands.onCreateHeaderViewHolder(list);
        islands.onBindHeaderViewHolder(header, 2);
        assertEquals("North Island", ((TextView) header.itemView.findViewById(R.id.header_textview)).getText().toString());
        islands.onBindHeaderViewHolder(header, 3);
        assertEquals("South Island", ((TextView) header.itemView.findViewById(R.id.header_textview)).getText().toString());

        tapRow(home, "Auckland");
        Activity region = next(home);
        // Exactly one tags text marks the region page as loaded before its titles are read; the
        // region's own name heads the list, and Waiheke Island appears twice in it.
        waitFor(() -> texts(region, R.id.tags_textview).size() == 1);
        assertEquals(asList("Auckland", "Sky Tower", "Food & Wine in Auckland", "Harbour Sailing Experience", "Waiheke Island", "Waiheke Island"),
                texts(region, R.id.title_textview));
        assertEquals("Essential Auckland", texts(region, R.id.header_textview).get(0));

        // The intersection page lists its own heading first and then four entries, so the wait is
        // for five titles.
        tapRow(region, "Food & Wine in Auckland");
        Activity intersection = next(region);
        waitFor(() -> texts(intersection, R.id.title_textview).size() == 5);
        assertEquals(asList("Food & Wine in Auckland", "Sky Tower", "Viaduct Seafood Kitchen", "Waiheke Ferry", "Waiheke Wine Tour"),
                texts(intersection, R.id.title_textview));
    }

    /** Queenstown's row shows its article's gallery image (707), not its primary asset (706); the region page gets the shown one. */
    @Test
    public void regionPageGetsTheImageTheRowShows() throws Exception {
        Activity home = startHome();
        openDrawerRow(home, 1);
        waitFor(() -> texts(home, R.id.title_textview).contains("Queenstown"));
        tapRow(home, "Queenstown");
        // The region page is not built here; only the started intent is read, and its image extra
        // must name asset 707, the image the row shows, not the primary asset 706.
        Intent region = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("http://localhost/images/707.png", region.getStringExtra("extra_image_url"));
    }

    /** Auckland's first gallery asset (702) has no caption: the loaded region keeps both assets, each with its own caption. */
    @Test
    public void galleryAssetWithoutACaptionKeepsTheOthersPaired() throws Exception {
        // The caption of asset 702 is cleared in the database before the region loads; the
        // expected "702: " shows the caption comes back as an empty string, since a null would
        // concatenate as "null".
        ENZApplication.getDbHelper().getWritableDatabase().execSQL("UPDATE enzasset SET captionText = NULL WHERE _id = '702'");
        FragmentActivity region = openRegion("Auckland");
        // Polls until the fragment's regionResult is set and then returns the fragment itself, so
        // waitFor's result becomes the page; the lambda yields null while loading.
        ENZDestinationViewFragment page = waitFor(() -> findFragment(region, ENZDestinationViewFragment.class).regionResult != null
                ? findFragment(region, ENZDestinationViewFragment.class) : null);
        List<String> gallery = new ArrayList<>();
        // Each gallery entry is read in order as "id: caption", so the assertion checks both the
        // pairing of captions to assets and their order.
        for (ENZAssetArticleJoin join : page.regionResult.region.content.galleryAssets) {
            gallery.add(join.asset.id + ": " + join.asset.captionText);
        }
        assertEquals(asList("702: ", "703: The city skyline at dusk"), gallery);
    }
}
