/*
 * Robolectric tests of the home screen's top 10 list against seeded content. Each test starts
 * home, waits for rows to bind, taps a row by adapter position and checks where that lands. On a
 * phone the tap starts a new activity, fetched with next. Under the tablet qualifiers the page
 * opens inside home itself. The tall h1600dp class qualifier gives the list room to lay out every
 * row, since findViewHolderForAdapterPosition only returns holders for laid-out positions.
 */
package com.ixvidex.essentialnz.ui.top10;

import static com.ixvidex.essentialnz.TestApp.startHome;
import static com.ixvidex.essentialnz.TestApp.next;
import static com.ixvidex.essentialnz.TestApp.texts;
import static com.ixvidex.essentialnz.TestApp.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionFragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ENZTop10FragmentTest {


    /** Home shows the seeded top 10 in rank order; its second row (Queenstown) opens that region's page. */
    @Test
    public void secondRowOpensItsPage() throws Exception {
        Activity home = startHome();
        // Rows bind after startHome returns, so the test waits for six rank numbers before reading
        // them.
        waitFor(() -> texts(home, R.id.number_textview).size() == 6);
        assertEquals(asList("1", "2", "3", "4", "5", "6"), texts(home, R.id.number_textview));
        // Index 1 is the second row; the asserted text is what that row's title_textview shows.
        assertEquals("The adventure capital on the shores of Lake Wakatipu.", texts(home, R.id.title_textview).get(1));

        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Adapter position 1 is the same second row checked above.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // next(home) yields the activity the tap started, which the asserts below inspect.
        Activity page = next(home);

        assertEquals(ENZRegionFragmentActivity.class, page.getClass());
        // The region page lists its own title first and then three items, so the wait is for all
        // four titles.
        waitFor(() -> texts(page, R.id.title_textview).size() == 4);
        assertEquals(asList("Queenstown", "Shotover Jet Boat", "Lakeview Lodge", "Queenstown i-SITE Visitor Centre"),
                texts(page, R.id.title_textview));
    }

    /** The fourth row (Milford Sound) is an article: its page loads behind the row's preview image. */
    @Test
    public void articleRowOpensTheArticle() throws Exception {
        Activity home = startHome();
        waitFor(() -> texts(home, R.id.number_textview).size() == 6);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Position 3 is the fourth row.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity page = next(home);

        // The article title appears only once the page has loaded, so the activity title and the
        // single summary are checked after that.
        waitFor(() -> texts(page, R.id.title_textview).contains("Milford Sound"));
        assertEquals("Milford Sound", page.getTitle().toString());
        assertEquals(asList("A fiord of sheer cliffs and waterfalls."), texts(page, R.id.summary_textview));
    }

    /** Dual pane: the same tap opens the page in home's list pane instead of a new screen. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletOpensTheItemInPlace() throws Exception {
        // With the sw600dp landscape qualifiers home runs in dual pane, so no started activity is
        // fetched; the region content replaces the list pane inside home.
        Activity home = startHome();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> texts(home, R.id.title_textview).contains("Shotover Jet Boat"));

        // Only the first two titles are compared; any further title views in home are not checked.
        assertEquals(asList("Queenstown", "Shotover Jet Boat"), texts(home, R.id.title_textview).subList(0, 2));
        assertEquals("Queenstown", home.getTitle().toString());
    }
}
