package com.ixvidex.essentialnz.server.job;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.eo.database.job.ENZInsertDbTripItemsJob;
import com.ixvidex.essentialnz.eo.database.job.ENZRemoveDbTripItemsJob;
import com.ixvidex.essentialnz.eo.model.ENZServerResponse;
import com.ixvidex.essentialnz.eo.model.ENZTripItem;
import com.ixvidex.essentialnz.event.ENZPerformTripSyncEvent;
import com.ixvidex.essentialnz.hub.ENZNetworkHub;
import com.ixvidex.essentialnz.library.model.ENZModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.observables.BlockingObservable;

/**
 * Suppresses the lint warning for the locale-less SimpleDateFormat built in performSync.
 */
@SuppressLint("SimpleDateFormat")
public class ENZSyncTripCollectionJob
{
	@Inject
	ENZDbHelper mDbHelper;

	@Inject
	ENZApplicationModel mApplicationModel;

	@Inject
	ENZNetworkHub mNetworkHub;

	@Inject
	EventBus mEventBus;

	private final Context context;

	public ENZSyncTripCollectionJob(Context context)
	{
		this.context = context;
		JDHInjectUtil.inject(context, this);
	}

	/**
	 * Returns false when offline, when a key is missing, when the server reports an error, or when
	 * any exception is caught. Otherwise it returns the database job result, so callers get false
	 * instead of an exception from the sync itself.
	 */
	@Nullable
	public final Boolean performSync() throws Exception
	{
		boolean success = true;

		// Check for network availability. If not available then skip with no action.
		if (!JSANetworkUtil.isConnected(this.context))
		{
			// Returns before the in-progress flag is set, so this path leaves the flag untouched.
			return false;
		}

		// Set up for new sync. Proceed with sync if possible - afterwards clean up in finally block.
		mApplicationModel.mUserModel.setSyncing(true); // Don't synchronise more than once at a time
		ENZServerResponse serverResponse;

		try
		{
			// Collect user keys
			String accessToken = mApplicationModel.mUserModel.getAccessToken();
			String tokenKey = mApplicationModel.mUserModel.getTokenKey();

			// Both keys are needed by the authorization interceptor built below.
			if ((accessToken == null) || (tokenKey == null))
			{
				// Keys missing, so nothing can be synced
				mApplicationModel.mUserModel.setSyncing(false);
				return false;
			}

			// Collect the trip items that have not been deleted
			Dao dao = mDbHelper.getCachedDao(ENZTripItem.class);
			// Only rows with a null deletetimestamp are uploaded, so soft-deleted rows are left
			// out.
			List<ENZTripItem> rawJobItems = dao.query(dao.queryBuilder().where().isNull(ENZTripItem.COLUMN_DELETETIMESTAMP).prepare());
			if (ENZApplication.isDebugMode())
			{
				Log.i("ENZ", "Items in db: " + rawJobItems.size());
			}

			// Map each trip item to its article, listing or itinerary
			List<ENZModel> tripItemIds = JSAArrayUtil.mapAll(rawJobItems, new JSAArrayUtil.MapFunction()
			{
				@Override
				public final Object apply(Object o)
				{
					// Precedence is article, then listing, then itinerary. The result is null when
					// all three are null.
					ENZTripItem tripItemEntity = (ENZTripItem) o;
					if (tripItemEntity.article == null)
					{
						return (tripItemEntity.listing == null ? tripItemEntity.itinerary : tripItemEntity.listing);
					}
					else
					{
						return tripItemEntity.article;
					}
				}
			});

			// Obtain nonce value from API
			serverResponse = (ENZServerResponse) BlockingObservable.from(mNetworkHub.fetchNonce()).first();
			// A null nonce goes to the catch block, so performSync returns false.
			if (serverResponse == null)
			{
				throw new Exception("Error getting nonce");
			}

			// Use nonce value, LTA & user keys. Compile trip item entities list into a comma delimited string for JSON.
			String nonceValue = (String) serverResponse.value;
			// An empty list is sent as an empty string.
			String tripItemList = (tripItemIds.size() == 0 ? "" : JSAArrayUtil.joinCollection(tripItemIds, ","));

			// Build and perform request
			long previousSyncTime = mApplicationModel.mUserModel.getLastSyncTime();
			boolean firstSync = (0L == previousSyncTime);
			long syncStartTime = new Date().getTime();
			if (ENZApplication.isDebugMode())
			{
				Log.i("ENZ", "Sync time: " + syncStartTime);
			}

			// previousSyncTime is formatted below in UTC with millisecond precision, so 0 becomes
			// "1970-01-01 00:00:00.000".
			ENZNetworkHub.ApiService service = ENZNetworkHub.applyInterceptors(mNetworkHub.mRestAdapterBuilder, new ENZNetworkHub.AuthorizationFromLtatRequestInterceptor(nonceValue, accessToken, tokenKey)).build().create(ENZNetworkHub.ApiService.class);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));

			ENZNetworkHub.SyncTripBody syncTripBody = mNetworkHub.new SyncTripBody(true, tripItemList, firstSync, true, df.format(new Date(previousSyncTime)), "com.ixvidex.Essential-NZ");

			Observable<ENZServerResponse<JsonObject, ENZServerResponse.TripMetaData>> serverResponseObservable = service.syncTrip(new Gson().toJson(syncTripBody));
			serverResponse = (ENZServerResponse) BlockingObservable.from(serverResponseObservable).first();

			if (serverResponse == null || serverResponse.error.occured)
			{
				return false;
			}
			else
			{
				// The insert job below reads this as the start of this sync.
				mApplicationModel.mUserModel.setLastSyncTime(syncStartTime);

				// Extract response contents
				if (serverResponse.value != null && !ENZApplication.isDebugMode())
					Crashlytics.setString("json", ((JsonObject)serverResponse.value).toString()); // Attach the response JSON to crash reports in release builds
				String rawResponse = (null != serverResponse.value ? ((JsonObject)serverResponse.value).toString() : "{}"); // Prevent JSON errors if no response values
				// If the response is empty, then there is no Trip data to persist in database
				success = (TextUtils.isEmpty(rawResponse) || rawResponse.equals("{}") ? new ENZRemoveDbTripItemsJob().deleteTripItems(ENZRemoveDbTripItemsJob.buildArgs(new ArrayList<ENZModel>())) : JSABackgroundJob.Helper.runJob(new ENZInsertDbTripItemsJob(), this.context, ENZInsertDbTripItemsJob.buildArguments(((JsonObject)serverResponse.value).toString(), ((ENZServerResponse.TripMetaData)serverResponse.metadata).synclist)));

				// Handle syncs that take place whilst user changes list
				long latestSyncTime = System.currentTimeMillis();

				// The window starts at the start time of this sync, recorded above, so the query covers
				// only changes made while this request ran. Either timestamp may fall in the window, so
				// items created or deleted during this sync count.
				boolean newItemsDetected =  !JSAArrayUtil.isNullOrEmpty(dao.query(dao.queryBuilder().where().between(ENZTripItem.COLUMN_DELETETIMESTAMP, syncStartTime, latestSyncTime).or().between(ENZTripItem.COLUMN_CREATETIMESTAMP, syncStartTime, latestSyncTime).prepare()));
				if (newItemsDetected)
				{
					mEventBus.post(new ENZPerformTripSyncEvent()); // Items changed during the sync, so sync again
				}

				// Persist associated collection id
				mApplicationModel.mUserModel.setWishListCollectionId(((ENZServerResponse.TripMetaData)serverResponse.metadata).collection_id);
			}
		}
		catch (Exception e)
		{
			if (ENZApplication.isDebugMode())
			{
				e.printStackTrace();
			}
			success = false; // Covers remote server errors, JSON errors, connection errors & incorrect input errors.
		}
		finally
		{
			// Clear the attached response JSON in release builds
			if (!ENZApplication.isDebugMode())
			{
				Crashlytics.setString("json", null);
			}
			mApplicationModel.mUserModel.setSyncing(false); // Finally, next sync can take place
		}
		return success;
	}

	public static class Asset
	{
		public static class Data {}
		public static class Instance {}
		public static class Key {}
	}

	public static class Listing
	{
		public static class Data {}
	}
}
