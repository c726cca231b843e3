package com.ixvidex.essentialnz.eo.database.job;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.eo.model.ENZTripItem;
import com.ixvidex.essentialnz.event.ENZEventTripItemsUpdatedEvent;
import com.ixvidex.essentialnz.event.ENZPerformTripSyncEvent;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAArrayUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Remove items from the trip database
 */
public class ENZRemoveDbTripItemsJob {

    // Constants
    private static final String EXTRA_ITEMS = "extra_items";

    // Objects
    @Inject ENZDbHelper mDbHelper;
    @Inject ENZApplicationModel mApplicationModel;
    @Inject EventBus mEventBus;

    /**
     * Injects its own fields from the application context, so a job built with plain new has
     * mDbHelper, mApplicationModel and mEventBus set before deleteTripItems runs.
     */
    public ENZRemoveDbTripItemsJob() {
        // Inject the dependencies into the job manually
        JDHInjectUtil.inject(ENZApplication.getContext(), this);
    }

    /**
     * Removes the items passed under EXTRA_ITEMS. A non-empty list removes only matching rows. An
     * empty list clears the whole trip table. Returns false if any step throws and true otherwise,
     * including when no row matched.
     */
    @NonNull public final Boolean deleteTripItems(Bundle args) {

        // Get the list of items we want to remove
        List<ENZModel> tripItems = args.getParcelableArrayList(EXTRA_ITEMS);

        // Get a handle to the trip item table
        final Dao<ENZTripItem, Integer> tripItemDao = mDbHelper.getCachedDao(ENZTripItem.class);

        try {

            // Holds the rows matched for the model being handled in the loop below.
            List<ENZTripItem> dbRecords = new ArrayList<>();

            // Either clear out all trip items, or just the ones we're being asked to
            if (tripItems != null && !tripItems.isEmpty()) {
                // queryForEq matches on the column that holds the model's id, so one model can
                // match several rows and each of them is handled.
                for (ENZModel model : tripItems) {

                    // Listings
                    if (model instanceof ENZListing) {
                        dbRecords = tripItemDao.queryForEq(ENZTripItem.COLUMN_LISTING, model.id);
                    }
                    // Articles
                    else if (model instanceof ENZArticle) {
                        dbRecords = tripItemDao.queryForEq(ENZTripItem.COLUMN_ARTICLE, model.id);
                    }
                    // Itineraries
                    else if (model instanceof ENZItinerary) {
                        dbRecords = tripItemDao.queryForEq(ENZTripItem.COLUMN_ITINERARY, model.id);
                    }

                    // Only continue if we were able to locate a database object that matches the data being queried
                    if (!JSAArrayUtil.isNullOrEmpty(dbRecords)) {

                        if (ENZApplication.isDebugMode()) {
                            Log.i("ENZ", "Deleting Item: " + model.id);
                        }

                        // Some stuff can potentially return multiple results, so do this for the whole list
                        for (ENZTripItem dbItem : dbRecords) {

                            // Mark the item with the deletion timestamp
                            dbItem.deleteTimeStamp = System.currentTimeMillis();

                            // Signed-in users keep the row with deleteTimeStamp set, as a soft
                            // delete. Otherwise the row is removed outright.
                            if (mApplicationModel.mUserModel.isSignedIn()) {
                                // Keep the record, marked as deleted
                                tripItemDao.createOrUpdate(dbItem);
                            } else {
                                // User isn't signed in, so just delete the item
                                tripItemDao.delete(dbItem);
                            }
                        }
                    }
                }

            } else {
                // Clear out the entire table
                TableUtils.clearTable(tripItemDao.getConnectionSource(), ENZTripItem.class);

                // clearTable removes every row regardless of sign-in state, so no deleteTimeStamp
                // markers survive a full clear.
                if (ENZApplication.isDebugMode()) {
                    Log.w("ENZ", "Clearing out trip items...");
                }
            }

        } catch (Exception ex) {

            // There is no transaction, so rows changed before the failure stay changed. The trip
            // timestamp and both events are skipped on this path.
            Crashlytics.logException(ex);
            ex.printStackTrace();

            return false;
        }

        // Stamped only on success, even when nothing matched and no row changed.
        mApplicationModel.mUserModel.setLastModifiedTime(System.currentTimeMillis());

        // Publish event, to notify that a change to the trip occured
        mEventBus.post(new ENZEventTripItemsUpdatedEvent(true));

        // Request a trip sync unless a sync is already running
        if (!mApplicationModel.mUserModel.mSyncing) {
            // The updated event above is posted whether or not a sync is running. Only the sync
            // request depends on it.
            mEventBus.post(new ENZPerformTripSyncEvent());
        }

        return true;
    }

    /**
     * Builds the arguments required for job execution
     *
     * @param updatedItems Items to be removed from the database
     *
     * @return Bundle containing the items
     */
    public static Bundle buildArgs(ArrayList<ENZModel> updatedItems) {

        // The key must match the EXTRA_ITEMS read in deleteTripItems. Passing an empty list makes
        // the job clear every trip item.
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_ITEMS, updatedItems);

        return args;
    }
}
