/*
 * Robolectric tests of the Your Trip list, backed by the ServerTest server. Items are added by
 * searching for them and pressing Add to trip on their pages. The tests then check the
 * sticky-header list, the drawer badge count, multi-select delete, survival across an app restart,
 * the empty state with sharing, and sign-out. The helpers share the home and list fields:
 * openYourTrip must run after home is set, and headers reads whichever list it last stored. Each
 * test either calls TestApp.startHome or builds its own home activity.
 */
package com.ixvidex.essentialnz.ui.yourtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.ServerTest;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.content.Intent;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.core.model.ENZUserModel;
import com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity;
import org.robolectric.Robolectric;
import com.ixvidex.essentialnz.ui.activities.ENZSignInFragmentActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ENZYourTripFragmentTest extends ServerTest {

    /**
     * Set by addThree or by a test before the helpers that open drawer rows act on it.
     */
    private FragmentActivity home;

    @BeforeClass
    public static void addAccounts() {
        // The share test signs in with the first account and the sign-out test with the second.
        server.addUser("kiri@example.nz", "secret", "Kiri");
        server.addUser("ann@example.com", "pw", "Ann");
    }

    /**
     * Filled by openYourTrip; headers and the tests read the list from here.
     */
    private StickyListHeadersListView list;

    /** Finds the item with Search, opens its page and taps "Add to trip" there. */
    private void addFromItsPage(final String label) throws Exception {
        // Drawer row 4 is expected to be Search; typing the label fills the suggestions list.
        TestApp.openDrawerRow(home, 4);
        ((EditText) home.findViewById(R.id.search_textview)).setText(label);
        final RecyclerView results = home.findViewById(R.id.suggestions_list);
        // The wait needs exactly one suggestion starting with the label, so a query matching
        // several items would never satisfy it.
        TestApp.waitFor(() -> results.getChildCount() == 1 && TestApp.texts(results).get(0).startsWith(label));
        results.getChildAt(0).performClick();
        // The tapped suggestion starts the item's page, and TestApp.start runs that intent as an
        // activity so its button can be pressed.
        FragmentActivity page = TestApp.start(Shadows.shadowOf(home).getNextStartedActivity());
        // String.valueOf turns a still-null title into the text null, which never equals the
        // label, so the wait goes on until the page has loaded.
        TestApp.waitFor(() -> label.equals(String.valueOf(page.getTitle())));
        page.findViewById(R.id.add_trip_button).performClick();
    }

    private void openYourTrip() {
        // Drawer row 3 is Your Trip; the sticky list uses the platform's standard list id.
        TestApp.openDrawerRow(home, 3);
        list = home.findViewById(android.R.id.list);
    }

    /** The count the drawer's Your Trip row draws over its icon, or null without a badge. */
    private String badge() {
        ListView drawer = TestApp.openDrawerRow(home, 3);
        // Passing null as the convert view asks the adapter for a newly bound row, so the badge
        // reflects the current count.
        TextView row = (TextView) drawer.getAdapter().getView(3, null, drawer);
        // Without a LayerDrawable as the start drawable there is no badge layer at all.
        if (!(row.getCompoundDrawables()[0] instanceof LayerDrawable)) return null;
        Object badge = ((LayerDrawable) row.getCompoundDrawables()[0]).findDrawableByLayerId(R.id.ic_badge);
        // The badge drawable's visible and text fields are read by reflection; a hidden badge
        // counts as no badge.
        return ReflectionHelpers.getField(badge, "visible") ? ReflectionHelpers.getField(badge, "text") : null;
    }

    private List<String> headers() {
        List<String> out = new ArrayList<>();
        StickyListHeadersAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header views are requested for every item position, not once per section, so two
            // items in one region give that header text twice.
            out.addAll(TestApp.texts(adapter.getHeaderView(i, null, list.getWrappedList())));
        }
        return out;
    }

    private void addThree() throws Exception {
        home = TestApp.startHome();
        // Two listings and one recommended trip are added, in this order.
        addFromItsPage("Harbourside Hotel");
        addFromItsPage("Sky Tower");
        addFromItsPage("Northern Explorer: Auckland to Wellington");
        openYourTrip();
        // The list is awaited rather than read at once, until all three items are present.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void itemsAddedFromTheirPagesAreListedUnderTheirRegionsAndATapOpensThem() throws Exception {
        addThree();
        // Two listings fall under the Auckland header and the trip under its own, one header text
        // per item.
        assertEquals(Arrays.asList("AUCKLAND", "AUCKLAND", "RECOMMENDED TRIPS"), headers());
        List<String> texts = TestApp.texts(list);
        // Prices and durations appear beside the labels; passing texts.toString() as the message
        // prints everything found if an entry is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbourside Hotel", "$189 NZD", "Sky Tower",
                "Northern Explorer: Auckland to Wellington", "5 DAYS")));
        // badge reopens drawer row 3 and reads the count for three items.
        assertEquals("3", badge());

        ListView rows = list.getWrappedList();
        // The first row is a listing, so tapping it starts the listing activity.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(ENZListingFragmentActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void multiDeleteRemovesTheCheckedItemsAndWhatIsLeftSurvivesARestart() throws Exception {
        addThree();
        ListView rows = list.getWrappedList();
        // A long click checks the first row and starts selection; the plain click then checks the
        // third, leaving only the middle item, Sky Tower.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        // The delete item sits in the action mode bar, so it is found through the window's decor
        // view rather than the activity content.
        home.getWindow().getDecorView().findViewById(R.id.menu_delete).performClick();
        // Both the list count and the drawer badge must drop to one.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1 && "1".equals(badge()));
        assertEquals("Sky Tower", ((com.ixvidex.essentialnz.library.model.ENZModel) list.getAdapter().getItem(0)).getLabel());

        // A new home is started after restartApp, so the surviving item must come from stored
        // data.
        TestApp.restartApp();
        home = TestApp.startHome();
        openYourTrip();
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1 && "1".equals(badge()));
        assertTrue(TestApp.texts(list).contains("Sky Tower"));
    }

    @Test
    public void theEmptyStateOffersAccountsAndSharingAsksSignedOutUsersToSignInFirst() throws Exception {
        home = TestApp.startHome();
        openYourTrip();
        // The list's empty view uses the platform's standard empty id.
        assertTrue(home.findViewById(android.R.id.empty).isShown());
        assertTrue(home.findViewById(R.id.empty_signin_button).isShown());
        home.findViewById(R.id.empty_create_new_account_button).performClick();
        // Create new account hands off to a VIEW intent rather than an in-app screen.
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(home).getNextStartedActivity().getAction());

        addFromItsPage("Sky Tower");
        openYourTrip();
        // Sharing while signed out starts the sign-in activity instead of a share.
        Shadows.shadowOf(home).clickMenuItem(R.id.action_share_wishlist);
        Intent signIn = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ENZSignInFragmentActivity.class.getName(), signIn.getComponent().getClassName());
        // TestApp.start runs the captured intent so the form can be filled.
        FragmentActivity signInPage = TestApp.start(signIn);
        ((EditText) signInPage.findViewById(R.id.username_edittext)).setText("kiri@example.nz");
        ((EditText) signInPage.findViewById(R.id.password_edittext)).setText("secret");
        signInPage.findViewById(R.id.signin_button).performClick();
        final ENZApplicationModel model = TestApp.model();
        // The second share is tried only once the user model holds a wish list collection id.
        TestApp.waitFor(() -> model.mUserModel.getWishListCollectionId() != null);

        Shadows.shadowOf(home).clickMenuItem(R.id.action_share_wishlist);
        Intent share = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the wishlist path followed by that id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/wishlist/" + model.mUserModel.getWishListCollectionId()));
    }

    @Test
    public void signOutEmptiesTheAccount() throws Exception {
        // The user model is taken before signing in, and the same object is checked after
        // sign-out.
        ENZUserModel user = TestApp.model().mUserModel;
        TestApp.waitFor(TestApp.signIn("ann@example.com", "pw")::isFinishing);
        // A last sync time of 0 means no sync yet, so the wait lasts until one has run and
        // mSyncing is false.
        TestApp.waitFor(() -> user.getLastSyncTime() != 0L && !user.mSyncing);
        // Built directly as the phone home activity, without startHome.
        ENZPhoneHomeFragmentActivity home = Robolectric.buildActivity(ENZPhoneHomeFragmentActivity.class).setup().get();
        home.showYourTrip();
        TestApp.settle();
        TextView signOut = home.findViewById(R.id.sign_out_textview);
        assertEquals("Ann Sign out", signOut.getText().toString());

        // Sign-out must reset name, email and last sync time to their signed-out values and hide
        // the sign-out bar.
        signOut.performClick();
        TestApp.settle();
        assertFalse(user.isSignedIn());
        assertNull(user.getUserName());
        assertNull(user.getUserEmail());
        assertEquals(0L, (long) user.getLastSyncTime());
        assertEquals(View.GONE, home.findViewById(R.id.sign_out_layout).getVisibility());
    }
}
