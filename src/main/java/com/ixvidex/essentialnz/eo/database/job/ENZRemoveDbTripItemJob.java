/*
 * Marks the trip items tied to one listing, article or itinerary as deleted and asks for a trip
 * sync. Callers pack the model with buildArguments and pass the bundle to removeTripItems.
 * removeTripItems looks up the matching items through the injected helper, stamps their delete
 * time, records the change time and posts events on the injected bus.
 */
package com.ixvidex.essentialnz.eo.database.job;

import android.os.Bundle;
import android.support.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAArrayUtil;

import org.greenrobot.eventbus.EventBus;

public class ENZRemoveDbTripItemJob {

	private static final String KEY_MODEL = "extra_item";

	@Inject
	ENZDbHelper mDbHelper;
	@Inject
	ENZApplicationModel mApplicationModel;
	@Inject
	EventBus mEventBus;

	public static Bundle buildArguments(ENZModel model) {
		Bundle args = new Bundle();
		args.putParcelable(KEY_MODEL, model);
		return args;
	}

	public ENZRemoveDbTripItemJob() {
		JDHInjectUtil.inject(ENZApplication.getContext(), this);
	}

	@NonNull
	public Boolean removeTripItems(final Bundle extras) throws Exception {
		// A model that is null or of another type matches none of the checks below, so no item
		// changes, but the change time and events still follow.
		ENZModel modelForDeletion = extras.getParcelable(KEY_MODEL);
		Dao<ENZTripItem, Integer> tripItemDao = mDbHelper.getCachedDao(ENZTripItem.class);

		try {
			List<ENZTripItem> lookupTripItems = new ArrayList<ENZTripItem>();
			if (modelForDeletion instanceof ENZListing) {
				lookupTripItems = tripItemDao.queryForEq(ENZTripItem.COLUMN_LISTING, modelForDeletion.id);
			}
			if (modelForDeletion instanceof ENZArticle) {
				lookupTripItems = tripItemDao.queryForEq(ENZTripItem.COLUMN_ARTICLE, modelForDeletion.id);
			}
			if (modelForDeletion instanceof ENZItinerary) {
				lookupTripItems = tripItemDao.queryForEq(ENZTripItem.COLUMN_ITINERARY, modelForDeletion.id);
			}

			if (!JSAArrayUtil.isNullOrEmpty(lookupTripItems)) {
				if (ENZApplication.isDebugMode()) {
					Log.i("ENZ", "Deleting Item: " + modelForDeletion.id);
				}
				// Items are flagged with the current time, not removed; ENZInsertDbTripItemsJob
				// deletes them only once the last sync time is later than this stamp.
				for (ENZTripItem tripItem : lookupTripItems) {
					tripItem.deleteTimeStamp = System.currentTimeMillis();
					tripItemDao.createOrUpdate(tripItem);
				}
			}
		} catch (Exception e) {
			// Any failure returns false before the change time is recorded or any event is posted.
			e.printStackTrace();
			return false;
		}

		// Recorded only after every flagged item has been written.
		mApplicationModel.mUserModel.setLastModifiedTime(System.currentTimeMillis());
		mEventBus.post(new ENZEventTripItemsUpdatedEvent(true));

		// Skipped while mSyncing is set, so no second ENZPerformTripSyncEvent is created
		// during a running sync.
		if (!mApplicationModel.mUserModel.mSyncing) {
			// Perform the Trip Sync
			mEventBus.post(new ENZPerformTripSyncEvent());
		}

		return true;
	}
}
