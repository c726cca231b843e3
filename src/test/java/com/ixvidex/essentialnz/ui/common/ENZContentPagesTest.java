/*
 * Opens content pages as real activities, on the phone layout unless a test's qualifiers say
 * otherwise. It checks what the pages show and the intents their buttons and links start. Most
 * tests open a page with open, wait with waitFor until the title has loaded, then act on views and
 * read started intents from the activity's shadow. Helpers at the end read text, unwrap chooser
 * intents, wait for a started activity and look up saved trip rows through the ORMLite DAO.
 * Listings are read from the app's database, which the rooms test edits with SQL before opening a
 * page.
 */
package com.ixvidex.essentialnz.ui.common;

import static com.ixvidex.essentialnz.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.TestApp;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.eo.model.ENZTripItem;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.ui.activities.ENZTabletHomeFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZArticleFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZItineraryFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZNearbyFragmentActivity;
import com.ixvidex.essentialnz.ui.activities.content.ENZRegionActivityFragmentActivity;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import nz.co.meldavia.android.util.JSALocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Content pages (listing, article, itinerary, region activity) with their actions; phone unless said. */
@RunWith(RobolectricTestRunner.class)
public class ENZContentPagesTest {

    @Test
    public void listingShowsItsDetailsAndContactButtonsStartTheirIntents() throws Exception {
        final Activity activity = open(ENZListingFragmentActivity.class, "extra_id", "500");
        // Page content arrives after the activity starts, so the checks wait for the title first.
        waitFor(() -> text(activity, R.id.title_textview).equals("Harbourside Hotel"));
        assertTrue(text(activity, R.id.price_textview).contains("189"));
        assertTrue(text(activity, R.id.business_hours_textview).contains("Reception open 24 hours"));
        assertTrue(text(activity, R.id.language_name_textview).contains("Japanese"));

        // Each contact button goes through a chooser. chosen unwraps it and checks the inner
        // action: dial, sendto or view.
        assertEquals("tel:+64 9 300 1000", chosen(activity, R.id.phone_button, Intent.ACTION_DIAL));
        assertEquals("mailto:stay@harbourside.example", chosen(activity, R.id.email_button, Intent.ACTION_SENDTO));
        assertEquals("https://harbourside.example", chosen(activity, R.id.website_button, Intent.ACTION_VIEW));
    }

    /** A listing with a room count and no feature text still binds its details (and stays open). */
    @Test
    public void listingWithRoomsButNoFeaturesShowsItsRoomCount() throws Exception {
        // Clears the feature text of listing 510 in the database before the page opens, so the
        // page reads the edited row.
        ENZApplication.getDbHelper().getWritableDatabase().execSQL("UPDATE enzlisting SET features = NULL WHERE _id = '510'");
        final Activity activity = open(ENZListingFragmentActivity.class, "extra_id", "510");
        waitFor(() -> text(activity, R.id.title_textview).equals("Cable Car Lodge"));
        // The room count still shows as a line inside the facilities view.
        assertTrue(TestApp.findText(activity.findViewById(R.id.facilities_features_view), "Number of rooms: 18") != null);
        // Nothing was started by the page while it bound these details.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void articleInternalLinkOpensTheLinkedArticle() throws Exception {
        final Activity activity = open(ENZArticleFragmentActivity.class, "extra_id", "320");
        waitFor(() -> text(activity, R.id.title_textview).equals("Sky Tower"));
        TextView body = activity.findViewById(R.id.description_textview);
        Spanned text = (Spanned) body.getText();
        // Only the span covering exactly the text Te Papa is clicked; other links in the body are
        // left alone.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if ("Te Papa".equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                span.onClick(body);
            }
        }
        // The linked article opens through an intent that may be started later, so the test waits
        // for it.
        Intent next = waitForStarted(activity);
        assertEquals(ENZArticleFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The linked article arrives as a parcelled ENZArticle under the extra named article, with
        // id 321.
        assertEquals("321", ((ENZArticle) next.getParcelableExtra("article")).id);

        // a link that names no article opens the web page
        ((ENZArticleFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment)).onInternalClick("/int/places/nowhere/");
        // With no matching article, the path is joined to the site's host and opened as a web
        // page.
        assertEquals("http://www.travel-guide.example/int/places/nowhere/", waitForStarted(activity).getDataString());
    }

    @Test
    public void addToTripThenRemoveFromTripChangesTheSavedTrip() throws Exception {
        final Activity activity = open(ENZListingFragmentActivity.class, "extra_id", "500");
        waitFor(() -> text(activity, R.id.title_textview).equals("Harbourside Hotel"));
        // A second DB helper reads the trip table; the saved row is checked through waitFor rather
        // than right after the click.
        final Dao<ENZTripItem, Integer> trip = new ENZDbHelper(activity).getCachedDao(ENZTripItem.class);

        activity.findViewById(R.id.add_trip_button).performClick();
        // The button's label flips to Remove from trip right after the click, while the saved row
        // is waited for below.
        assertEquals(activity.getString(R.string.remove_from_trip), text(activity, R.id.add_trip_button));
        // Added means a trip row for listing 500 with no delete time stamp.
        waitFor(() -> saved(trip, "500") != null && saved(trip, "500").deleteTimeStamp == null);

        activity.findViewById(R.id.add_trip_button).performClick();
        assertEquals(activity.getString(R.string.add_to_trip), text(activity, R.id.add_trip_button));
        // Removing keeps the row and stamps its delete time; saved must still find the row, or
        // this would throw.
        waitFor(() -> saved(trip, "500").deleteTimeStamp != null);
    }

    @Test
    public void shareStartsTheTwitterAndFacebookIntentsWithThePageUrl() throws Exception {
        final Activity activity = open(ENZListingFragmentActivity.class, "extra_id", "500");
        waitFor(() -> text(activity, R.id.title_textview).equals("Harbourside Hotel"));
        activity.findViewById(R.id.twitter_share_button).performClick();
        Intent tweet = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?"));
        // getQueryParameter decodes the url parameter, so it is compared in plain form.
        assertEquals("http://www.tourism-portal.example/int/listing/harbourside-hotel/500/", tweet.getData().getQueryParameter("url"));

        // with the Facebook app installed, the share dialog hands it the page's URL
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing a PackageInfo in the shadow package manager makes the Facebook app count as
        // present.
        Shadows.shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.findViewById(R.id.facebook_share_button).performClick();
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity();
        // The share goes straight to the Facebook package, with the page URL as its text.
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("http://www.tourism-portal.example/int/listing/harbourside-hotel/500/", share.getStringExtra(Intent.EXTRA_TEXT));

        // without it, the install prompt offers the Facebook app
        Shadows.shadowOf(activity.getPackageManager()).removePackage("com.facebook.katana");
        activity.findViewById(R.id.facebook_share_button).performClick();
        // The prompt is shown through the main looper, so it is idled before the dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.facebook_not_installed), String.valueOf(Shadows.shadowOf(prompt).getTitle()));
        // The positive button leads to the store entry for the Facebook app, wrapped in a chooser.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.facebook.katana",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void locationBlockShowsTheMiniMapTheDistanceAndNearby() throws Exception {
        final Activity activity = open(ENZListingFragmentActivity.class, "extra_id", "500");
        waitFor(() -> text(activity, R.id.title_textview).equals("Harbourside Hotel"));
        // A one-slot array lets the map callback hand its GoogleMap out of the lambda.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        // Idling runs the getMapAsync callback, which fills map[0].
        ShadowLooper.idleMainLooper();
        // The mini map centres on the listing's latitude.
        assertEquals(-36.8441, map[0].getCameraPosition().target.latitude, 1e-6);

        ENZListingFragment page = (ENZListingFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment);
        // Setting the app model's last location makes the page work out the distance to the
        // listing.
        page.mApplicationModel.setLastLocation(JSALocationUtil.newLocation(-41.2865, 174.7762));
        ShadowLooper.idleMainLooper();
        // The pattern accepts 400 to 499 kms. The two latitudes alone differ by 4.44 degrees,
        // about 494 km.
        assertTrue(text(activity, R.id.compass_textview), text(activity, R.id.compass_textview).matches("4\\d\\d kms"));

        // the location block is shown, and "See activities nearby" opens Nearby around the listing
        assertTrue(activity.findViewById(R.id.location_layout).isShown());
        assertTrue(text(activity, R.id.location_textview).contains("1 Quay Street, Auckland Central, Auckland"));
        activity.findViewById(R.id.see_activities_nearby_textview).performClick();
        // Nearby carries the listing itself as a parcelled extra under the key listing.
        Intent nearby = waitForStarted(activity);
        assertEquals(ENZNearbyFragmentActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals("500", ((ENZListing) nearby.getParcelableExtra("listing")).id);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onATabletContentOpensInTheRightPane() throws Exception {
        // The tablet home is built directly and idled so its first fragments are attached before
        // the parent fragment is asked to navigate.
        ENZTabletHomeFragmentActivity home = Robolectric.buildActivity(ENZTabletHomeFragmentActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        final ENZParentFragment parent = home.getCurrentParentFragment();
        // The cast picks the navigateTo overload that takes a model. The listing then opens in the
        // right pane, whose title is waited for.
        parent.navigateTo((ENZModel) new ENZListing("500"), null);
        waitFor(() -> parent.getChildFragmentManager().findFragmentById(R.id.article_fragment) != null
                && text(parent.getChildFragmentManager().findFragmentById(R.id.article_fragment).getView(), R.id.title_textview).equals("Harbourside Hotel"));
    }

    @Test
    public void itineraryShowsItsBodyAndViewThisTripOpensTheWebPage() throws Exception {
        // The cast to Parcelable selects the putExtra overload that parcels the itinerary; only
        // its id 600 is set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ENZItineraryFragmentActivity.class)
                .putExtra("itinerary", (Parcelable) new ENZItinerary("600"));
        final Activity activity = Robolectric.buildActivity(ENZItineraryFragmentActivity.class, intent).setup().visible().get();
        // The summary loads after the page is visible, hence the wait.
        waitFor(() -> text(activity, R.id.summary_textview).contains("Travel the length of the North Island"));
        activity.findViewById(R.id.read_more).performClick();
        // Read more opens the itinerary's web page with a cid parameter and the itinerary anchor.
        assertEquals("http://www.tourism-guide.example/int/itineraries/northern-explorer/?cid=app_northern-explorer#itinerary",
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void regionActivityShowsItsBodyAndFindOutMoreOpensTheWebPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ENZRegionActivityFragmentActivity.class)
                .putExtra("region", (Parcelable) new ENZRegion("220"));
        final Activity activity = Robolectric.buildActivity(ENZRegionActivityFragmentActivity.class, intent).setup().visible().get();
        waitFor(() -> text(activity, R.id.title_textview).equals("Hot Springs"));
        assertEquals("Soak in natural hot pools across the country.", text(activity, R.id.summary_textview));
        // Find out more opens the region activity's web page.
        activity.findViewById(R.id.read_more).performClick();
        assertEquals("http://www.tourism-portal.example/int/things-to-do/hot-springs/",
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // ---------------------------------------------------------------------------------------------

    static ENZTripItem saved(Dao<ENZTripItem, Integer> trip, String listingId) throws Exception {
        // Matches the listing column against the id and returns the first match, or null when the
        // listing was never saved.
        List<ENZTripItem> items = trip.queryForEq("listing", listingId);
        return items.isEmpty() ? null : items.get(0);
    }

    static Intent waitForStarted(Activity activity) {
        // Retries the shadow's next-started-intent peek through waitFor, consuming and returning
        // the intent that turns up.
        return waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivity());
    }

    static Activity open(Class<? extends Activity> type, String key, String id) {
        // The id goes in as a string extra under the given key, and the page is made visible so
        // its views are laid out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, id);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * Reads the view's text as a String for equals and contains checks; a missing or non-text view
     * fails with an exception.
     */
    static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * Same as above, for a fragment's view instead of an activity.
     */
    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** Taps the view; returns the data of the chooser's intent after checking its action. */
    static String chosen(Activity activity, int id, String action) {
        activity.findViewById(id).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        // The button must start a chooser, with the real intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        // Scheme plus the decoded scheme-specific part. For tel:+64%209%20300%201000 this gives
        // tel:+64 9 300 1000, where getDataString would keep the escapes.
        return target.getData().getScheme() + ":" + target.getData().getSchemeSpecificPart();
    }
}
