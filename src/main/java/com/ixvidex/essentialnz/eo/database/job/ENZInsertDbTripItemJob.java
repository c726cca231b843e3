/*
 * Adds one listing, article or itinerary to the saved trip. The model arrives in a Bundle built by
 * createBundle and is matched against every stored trip item. The matched row, or a new one, is
 * stamped as freshly created and written back. On success the job records the change time in the
 * user model and posts a trip-items-updated event. It also posts a sync request unless a sync is
 * already running. insertTripItem reports failure by returning false instead of throwing.
 */
package com.ixvidex.essentialnz.eo.database.job;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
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

import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;

import org.greenrobot.eventbus.EventBus;

// This class handles the insertion of trip items into both the in-memory model and the persisted db
public class ENZInsertDbTripItemJob {

    @Inject
    ENZDbHelper mDbHelper;
    @Inject
    ENZApplicationModel mApplicationModel;
    @Inject
    EventBus mEventBus;

    /**
     * The key used here must match the one insertTripItem reads back.
     */
    public static Bundle createBundle(ENZModel model) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_item", model);
        return bundle;
    }

    /**
     * Injection runs here, so all three fields are set before insertTripItem is called.
     */
    public ENZInsertDbTripItemJob(Context context) {
        JDHInjectUtil.inject(context, this);
    }

    public final @Nullable Boolean insertTripItem(Bundle bundle) throws Exception {

        try {
            ENZModel model = bundle.getParcelable("extra_item");

            Dao<ENZTripItem, Object> tripItemDao = mDbHelper.getCachedDao(ENZTripItem.class);
            // Unlike the loading job, this reads deleted items too. Re-adding something removed
            // earlier therefore revives its existing row instead of adding a second one.
            final List<ENZTripItem> items = tripItemDao.queryForAll();

            try {
                // A model of any other type matches no branch and writes nothing. It still falls
                // through to the timestamp and events and returns true.
                if (model instanceof ENZListing) {
                    ENZTripItem listingTripItem = new ENZTripItem((ENZListing) model);
                    ENZTripItem matchTripItem = listingTripItem; // used when no stored item matches

                    // When several stored items share the listing id, the last one in query order
                    // wins. The fresh item is used only when none match.
                    for (ENZTripItem item: items) {
                        if (item.listing != null) {
                            if (item.listing.equals(listingTripItem.listing))
                                matchTripItem = item;
                        }
                    }
                    // Update the trip item with a latest creation state
                    matchTripItem.createTimeStamp = System.currentTimeMillis();
                    // Clearing the delete timestamp makes a revived row visible again to the
                    // loading query, which keeps only rows where this field is null.
                    matchTripItem.deleteTimeStamp = null;
                    // createOrUpdate inserts the fresh item, or updates the matched row by its id.
                    tripItemDao.createOrUpdate(matchTripItem);

                    if (ENZApplication.isDebugMode()) {
                        if (ENZApplication.isDebugMode()) Log.i("ENZ", "Adding listing item: " + model.id);
                        // Reads the whole table again only to log its size in debug mode.
                        List<ENZTripItem> list = tripItemDao.queryForAll();
                        if (ENZApplication.isDebugMode()) Log.i("ENZ", "New Items Size: " + list.size());
                    }

                } else if (model instanceof ENZArticle) {
                    ENZTripItem articleTripItem = new ENZTripItem((ENZArticle) model);
                    ENZTripItem matchTripItem = articleTripItem; // used when no stored item matches

                    for (ENZTripItem item: items) {
                        if (item.article != null) {
                            if (item.article.equals(articleTripItem.article))
                                matchTripItem = item;
                        }
                    }
                    // Update the trip item with a latest creation state
                    matchTripItem.createTimeStamp = System.currentTimeMillis();
                    matchTripItem.deleteTimeStamp = null;
                    tripItemDao.createOrUpdate(matchTripItem);

                    if (ENZApplication.isDebugMode()) {
                        if (ENZApplication.isDebugMode()) Log.i("ENZ", "Adding article item: " + model.id);
                        List<ENZTripItem> list = tripItemDao.queryForAll();
                        if (ENZApplication.isDebugMode()) Log.i("ENZ", "New Items Size: " + list.size());
                    }
                } else if (model instanceof ENZItinerary) {
                    ENZTripItem itineraryTripItem = new ENZTripItem((ENZItinerary) model);
                    ENZTripItem matchTripItem = itineraryTripItem; // used when no stored item matches

                    for (ENZTripItem item: items) {
                        if (item.itinerary != null)
                            if (item.itinerary.equals(itineraryTripItem.itinerary))
                                matchTripItem = item;
                    }
                    // Update the trip item with a latest creation state
                    matchTripItem.createTimeStamp = System.currentTimeMillis();
                    matchTripItem.deleteTimeStamp = null;
                    tripItemDao.createOrUpdate(matchTripItem);

                    if (ENZApplication.isDebugMode()) {
                        if (ENZApplication.isDebugMode()) Log.i("ENZ", "Adding itinerary item: " + model.id);
                        List<ENZTripItem> list = tripItemDao.queryForAll();
                        if (ENZApplication.isDebugMode()) Log.i("ENZ", "New Items Size: " + list.size());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips the timestamp and both events, so a failed write never
                // announces a change.
                return false;
            }

            // Record when the trip items last changed
            mApplicationModel.mUserModel.setLastModifiedTime(System.currentTimeMillis());

            // Listeners are told of the change only after the user model's modification time has
            // been set.
            mEventBus.post(new ENZEventTripItemsUpdatedEvent(true));

            // Request an immediate trip sync
            if (!mApplicationModel.mUserModel.mSyncing) {
                mEventBus.post(new ENZPerformTripSyncEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures outside the write, such as a null bundle or a failed query for all items,
            // also end here with false.
            return false;
        }

        return true;
    }
}
