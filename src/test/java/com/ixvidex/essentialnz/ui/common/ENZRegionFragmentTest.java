package com.ixvidex.essentialnz.ui.common;

import static com.ixvidex.essentialnz.TestApp.model;
import static com.ixvidex.essentialnz.TestApp.next;
import static com.ixvidex.essentialnz.TestApp.openRegion;
import static com.ixvidex.essentialnz.TestApp.settle;
import static com.ixvidex.essentialnz.TestApp.tapRow;
import static com.ixvidex.essentialnz.TestApp.texts;
import static com.ixvidex.essentialnz.TestApp.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import nz.co.meldavia.android.util.JSALocationUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ENZRegionFragmentTest {

    @Before
    public void freshProcess() {
        TestApp.resetStatics();
    }

    /** Opens Waiheke's page (Destinations, Auckland, then its popular location) once its listings show. */
    private static Activity openWaiheke() {
        Activity auckland = openRegion("Auckland");
        waitFor(() -> texts(auckland, R.id.tags_textview).size() == 1);
        tapRow(auckland, "Waiheke Island");
        Activity page = next(auckland);
        waitFor(() -> texts(page, R.id.title_textview).size() == 3);
        return page;
    }

    /** Destinations, Auckland, then its popular location Waiheke: its listings follow each sort and the map's filter, and a row opens the listing. */
    @Test
    public void listingsFollowSortAndFilter() throws Exception {
        Activity page = openWaiheke();
        assertEquals(asList("Waiheke Island", "Waiheke Wine Tour", "Waiheke Ferry"), texts(page, R.id.title_textview));

        page.findViewById(R.id.low_high_radio).performClick();
        waitFor(() -> texts(page, R.id.price_textview).equals(asList("$42 NZD", "$145 NZD")));
        assertEquals(asList("Waiheke Island", "Waiheke Ferry", "Waiheke Wine Tour"), texts(page, R.id.title_textview));
        page.findViewById(R.id.high_low_radio).performClick();
        waitFor(() -> texts(page, R.id.price_textview).equals(asList("$145 NZD", "$42 NZD")));
        assertEquals(asList("Waiheke Island", "Waiheke Wine Tour", "Waiheke Ferry"), texts(page, R.id.title_textview));

        // Standing at the city's ferry terminal, near me puts the ferry first; rating goes back to rank order.
        model().setLastLocation(JSALocationUtil.newLocation(-36.843, 174.767));
        page.findViewById(R.id.near_me_radio).performClick();
        waitFor(() -> texts(page, R.id.title_textview).get(1).equals("Waiheke Ferry"));
        assertEquals(asList("Waiheke Island", "Waiheke Ferry", "Waiheke Wine Tour"), texts(page, R.id.title_textview));
        page.findViewById(R.id.rating_radio).performClick();
        waitFor(() -> texts(page, R.id.title_textview).get(1).equals("Waiheke Wine Tour"));
        assertEquals(asList("Waiheke Island", "Waiheke Wine Tour", "Waiheke Ferry"), texts(page, R.id.title_textview));

        ENZMapFragment map = (ENZMapFragment) ((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        ENZFilterType transport = new ENZFilterType(6);
        transport.label = "Transport";
        map.onFilterSelected(transport);
        waitFor(() -> texts(page, R.id.title_textview).size() == 2);
        assertEquals(asList("Waiheke Island", "Waiheke Ferry"), texts(page, R.id.title_textview));

        tapRow(page, "Waiheke Ferry");
        Intent opened = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ENZListingFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("505", ((ENZListing) opened.getParcelableExtra("listing")).id);
    }

    /** Near me on Waiheke's page: a new location moves the shown rows into its distance order. */
    @Test
    public void aNewLocationResortsTheShownNearMeRows() throws Exception {
        model().setLastLocation(JSALocationUtil.newLocation(-36.843, 174.767));
        Activity page = openWaiheke();
        // Near me is the order a page opens with: from the ferry terminal the ferry comes first.
        assertEquals(asList("Waiheke Island", "Waiheke Ferry", "Waiheke Wine Tour"), texts(page, R.id.title_textview));

        // At the winery the wine tour is nearest; the event the model posts re-sorts and redraws.
        model().setLastLocation(JSALocationUtil.newLocation(-36.789, 175.042));
        settle();
        assertEquals(asList("Waiheke Island", "Waiheke Wine Tour", "Waiheke Ferry"), texts(page, R.id.title_textview));
    }
}
