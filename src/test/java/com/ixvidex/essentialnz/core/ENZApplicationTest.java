/*
 * Checks that the manifest's Application, as Robolectric starts it, builds the data hub and
 * application model. It also checks that the model is registered in the injection graph, that the
 * database is a copy of the bundled asset serving seeded rows, and that Crashlytics logged no
 * exceptions. The second test drives a trip item through the hub's add and remove calls, which
 * complete in the background. Each step therefore polls the table with waitFor until the row
 * reaches the expected state.
 */
package com.ixvidex.essentialnz.core;

import static com.ixvidex.essentialnz.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.eo.model.ENZTripItem;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.j256.ormlite.dao.Dao;
import java.util.List;
import nz.co.braranex.android.util.JDHInjectUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer as the manifest's Application starts it: graph, bundled database, hubs, trip jobs. */
@RunWith(RobolectricTestRunner.class)
public class ENZApplicationTest {

    @Test
    public void startsInjectsAndServesSeededContent() throws Exception {
        ENZApplication app = (ENZApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.mDataHub);
        // assertSame: the graph hands out the very model the app holds, not a second instance.
        assertSame(app.mApplicationModel, JDHInjectUtil.getInstance(app, ENZApplicationModel.class));

        // The static database is the copy of the bundled asset.
        String dbName = ENZApplication.getDbHelper().getReadableDatabase().getPath();
        // The path is the failure message, so a wrong name shows up in the report.
        assertTrue(dbName, dbName.contains("essentialnz_static_v"));
        // toBlocking().first() waits on this thread for the observable's first item.
        assertEquals("Auckland", app.mDataHub.getRegion("200").toBlocking().first().label);
        assertEquals("Harbourside Hotel", app.mDataHub.getListing("500").toBlocking().first().label);
        assertEquals("Sky Tower", app.mDataHub.getArticle("320").toBlocking().first().label);
        assertEquals("322", app.mDataHub.getArticleByBaseUrl("/int/things-to-do/milford-sound/").toBlocking().first().id);
        // The logged exceptions are the failure message, so a start-up error is printed if one
        // occurred.
        assertTrue(Crashlytics.getLoggedExceptions().toString(), Crashlytics.getLoggedExceptions().isEmpty());
    }

    @Test
    public void tripItemIsStoredAndSoftDeletedThroughTheJobs() throws Exception {
        ENZApplication app = (ENZApplication) RuntimeEnvironment.getApplication();
        // Rows are read through a DAO rather than the hub, so the test sees what was written to
        // the table.
        final Dao<ENZTripItem, Integer> dao = new ENZDbHelper(app).getCachedDao(ENZTripItem.class);
        final ENZListing listing = new ENZListing("500");

        app.mDataHub.addToTrip(listing);
        // waitFor keeps polling while the lambda gives null and returns its first non-null value,
        // here the single row for listing 500.
        final ENZTripItem stored = waitFor(() -> {
            List<ENZTripItem> rows = dao.queryForEq("listing", "500");
            return rows.size() == 1 ? rows.get(0) : null;
        });
        assertNull(stored.deleteTimeStamp);
        // The reload job then puts the item into the user model.
        waitFor(() -> app.mApplicationModel.mUserModel.hasTripItems());

        app.mDataHub.removeFromTrip(listing);
        // Removal keeps the row with the same id and sets its delete time; the polling ends once
        // that time is non-null.
        ENZTripItem deleted = waitFor(() -> {
            ENZTripItem row = dao.queryForId(stored.id);
            return row.deleteTimeStamp != null ? row : null;
        });
        // Still one row for the listing, so removal was a soft delete and not a row deletion.
        assertEquals(1, dao.queryForEq("listing", "500").size());
        assertNotNull(deleted.createTimeStamp);

        // Adding it again revives the soft-deleted row instead of storing a second one.
        app.mDataHub.addToTrip(listing);
        // waitFor also takes a boolean condition; the same id with a cleared delete time shows the
        // row was reused.
        waitFor(() -> dao.queryForId(stored.id).deleteTimeStamp == null);
        assertEquals(1, dao.queryForEq("listing", "500").size());
    }
}
