/*
 * Runs in the background to bring the local trip list in line with a trip sync result. The caller
 * packs a JSON value and a list of synced ids with buildArguments. execute wraps the JSON, parses
 * it with ENZAndroidParser and stores every parsed content object in one transaction on the static
 * database. A second transaction on the injected helper deletes older trip items whose listing,
 * article or itinerary is not among the synced ids. It then adds or refreshes trip items for
 * synced ids and purges items flagged deleted before the last sync time. Finally it posts
 * ENZEventTripItemsUpdatedEvent.
 */
package com.ixvidex.essentialnz.eo.database.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.eo.ENZStaticDbHelper;
import com.ixvidex.essentialnz.eo.database.ENZAndroidParser;
import com.ixvidex.essentialnz.eo.model.ENZTripItem;
import com.ixvidex.essentialnz.event.ENZEventTripItemsUpdatedEvent;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZAsset;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZIntersectionArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersectionListing;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZLanguageSupport;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.ENZRegionListing;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularLocation;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularThing;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetArticleJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetItineraryJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeArticleJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeItineraryJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZIsiteListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZLanguageListingJoin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSAArrayUtil;

import org.greenrobot.eventbus.EventBus;

public class ENZInsertDbTripItemsJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {

	/**
	 * Bundle keys shared by buildArguments and execute; the two must agree for the extras to be
	 * found.
	 */
	private static final String KEY_JSON = "extra_json";
	private static final String KEY_SYNC_LISTING = "extra_sync_list";

	@Inject
	ENZDbHelper mDbHelper;
	@Inject
	EventBus mEventBus;
	@Inject
	ENZApplicationModel mApplicationModel;

	/**
	 * json is placed verbatim as the value of an "object" key, so it must be a single JSON value
	 * such as an array; syncListing holds the ids whose trip items are kept or created.
	 */
	public static Bundle buildArguments(String json, String[] syncListing) {
		Bundle args = new Bundle();
		args.putString(KEY_JSON, json);
		args.putStringArray(KEY_SYNC_LISTING, syncListing);
		return args;
	}

	/**
	 * Fields are injected through the application context here, so the application must already be
	 * set up when a job is constructed.
	 */
	public ENZInsertDbTripItemsJob() {
		JDHInjectUtil.inject(ENZApplication.getContext(), this);
	}

	@Override
	public Boolean handleError(Context _Context, Exception _Exception) {
		if (ENZApplication.isDebugMode()) {
			_Exception.printStackTrace();
		}
		return false;
	}

	@Override
	public Boolean execute(Context _Context, final Bundle _Extras, Handler _Handler, JSAStoppableProcess _JSAStoppableProcess) throws Exception {
		// Wrap the JSON in an object
		final StringBuilder json = new StringBuilder();
		// For example, a payload [a,b] becomes {"object":[a,b]}, which is the form handed to the
		// parser.
		json.append("{\"object\":").append(_Extras.getString(KEY_JSON)).append("}");

		// Arrays.asList keeps the array's order and duplicates; the list is only used for contains
		// checks below.
		final List<String> syncList = Arrays.asList(_Extras.getStringArray(KEY_SYNC_LISTING));

		final ENZStaticDbHelper db = ENZApplication.getDbHelper();
		final ENZAndroidParser parser = new ENZAndroidParser(db);
		// Parsing and storing share one transaction, so an exception from parseAndStore or any
		// createOrUpdate rolls back all content rows and leaves execute before trip items are
		// touched.
		TransactionManager.callInTransaction(db.getConnectionSource(), new Callable<Boolean>() {
			public Boolean call() throws Exception {
				parser.parseAndStore(json.toString());

				if (!ENZApplication.isDebugMode()) {
					// Outside debug mode the raw JSON is attached to crash reports while this
					// block runs; it is cleared at the end of the block, so it stays set only if
					// the block throws.
					Crashlytics.setString("json", json.toString());
				}

				// One DAO per stored type, all created from the same static helper whose
				// connection source the transaction uses.
				Dao<ENZRegion, Integer> regionDao = db.createDao(ENZRegion.class);
				Dao<ENZRegionListing, Integer> regionListingDao = db.createDao(ENZRegionListing.class);
				Dao<ENZListing, Integer> listingDao = db.createDao(ENZListing.class);
				Dao<ENZArticle, Integer> articleDao = db.createDao(ENZArticle.class);
				Dao<ENZAsset, Integer> assetDao = db.createDao(ENZAsset.class);
				Dao<ENZLanguageSupport, Integer> languageSupportDao = db.createDao(ENZLanguageSupport.class);
				Dao<ENZFilterType, Integer> filterTypeDao = db.createDao(ENZFilterType.class);
				Dao<ENZItinerary, Integer> itineraryDao = db.createDao(ENZItinerary.class);
				Dao<ENZIntersection, Integer> intersectionDao = db.createDao(ENZIntersection.class);
				Dao<ENZIntersectionArticle, Integer> intersectionArticleDao = db.createDao(ENZIntersectionArticle.class);
				Dao<ENZIntersectionListing, Integer> intersectionListingDao = db.createDao(ENZIntersectionListing.class);

				Dao<ENZIsiteListingJoin, Integer> isiteListingJoinDao = db.createDao(ENZIsiteListingJoin.class);
				Dao<ENZAssetArticleJoin, Integer> assetArticleJoinDao = db.createDao(ENZAssetArticleJoin.class);
				Dao<ENZAssetListingJoin, Integer> assetListingJoinDao = db.createDao(ENZAssetListingJoin.class);
				Dao<ENZAssetItineraryJoin, Integer> assetItineraryJoinDao = db.createDao(ENZAssetItineraryJoin.class);
				Dao<ENZLanguageListingJoin, Integer> languageListingJoinDao = db.createDao(ENZLanguageListingJoin.class);
				Dao<ENZFilterTypeJoin, Integer> filterTypeJoinDao = db.createDao(ENZFilterTypeJoin.class);
				Dao<ENZFilterTypeArticleJoin, Integer> filterTypeArticleJoinDao = db.createDao(ENZFilterTypeArticleJoin.class);
				Dao<ENZFilterTypeItineraryJoin, Integer> filterTypeItineraryJoinDao = db.createDao(ENZFilterTypeItineraryJoin.class);
				Dao<ENZArticlePopularThing, Integer> articlePopularThingDao = db.createDao(ENZArticlePopularThing.class);
				Dao<ENZArticlePopularLocation, Integer> articlePopularLocationDao = db.createDao(ENZArticlePopularLocation.class);

				// insert the link and lookup objects
				for (ENZRegionListing i : parser.regionListings) {
					// createOrUpdate inserts a row or updates the one with the same id, so running
					// the job twice with the same JSON leaves one row per id.
					regionListingDao.createOrUpdate(i);
				}
				for (ENZIntersectionArticle i : parser.intersectionArticles) {
					intersectionArticleDao.createOrUpdate(i);
				}
				for (ENZIntersectionListing i : parser.intersectionListings) {
					intersectionListingDao.createOrUpdate(i);
				}
				for (ENZLanguageSupport i : parser.languageSupports) {
					languageSupportDao.createOrUpdate(i);
				}
				for (ENZFilterType i : parser.filterTypes) {
					filterTypeDao.createOrUpdate(i);
				}


				// insert the join objects
				for (ENZIsiteListingJoin isl : parser.isiteListingJoins) {
					isiteListingJoinDao.createOrUpdate(isl);
				}
				for (ENZAssetArticleJoin aal : parser.assetArticleJoins) {
					assetArticleJoinDao.createOrUpdate(aal);
				}
				for (ENZAssetListingJoin asl : parser.assetListingJoins) {
					assetListingJoinDao.createOrUpdate(asl);
				}
				for (ENZAssetItineraryJoin aij : parser.assetItineraryJoins) {
					assetItineraryJoinDao.createOrUpdate(aij);
				}
				for (ENZLanguageListingJoin llj : parser.languageListingJoins) {
					languageListingJoinDao.createOrUpdate(llj);
				}
				for (ENZFilterTypeJoin i : parser.filterTypeJoins) {
					filterTypeJoinDao.createOrUpdate(i);
				}
				for (ENZFilterTypeArticleJoin i : parser.filterTypeArticleJoins) {
					filterTypeArticleJoinDao.createOrUpdate(i);
				}
				for (ENZFilterTypeItineraryJoin i : parser.filterTypeItineraryJoins) {
					filterTypeItineraryJoinDao.createOrUpdate(i);
				}
				for (ENZArticlePopularThing i : parser.articlePopularThings) {
					articlePopularThingDao.createOrUpdate(i);
				}
				for (ENZArticlePopularLocation i : parser.articlePopularLocations) {
					articlePopularLocationDao.createOrUpdate(i);
				}

				// insert the article objects
				for (ENZArticle a : parser.articlesById.values()) {
					articleDao.createOrUpdate(a);
				}

				// insert the intersection
				for (ENZIntersection i : parser.intersectionsById.values()) {
					intersectionDao.createOrUpdate(i);
				}

				// insert the listing objects
				for (ENZListing l : parser.listingsById.values()) {
					listingDao.createOrUpdate(l);
				}

				// insert the region objects
				for (ENZRegion r : parser.regionsById.values()) {
					regionDao.createOrUpdate(r);
				}

				// insert the asset objects
				for (ENZAsset a : parser.assetsById.values()) {
					assetDao.createOrUpdate(a);
				}

				// Insert the itineraries
				for (ENZItinerary i : parser.itinerariesById.values()) {
					itineraryDao.createOrUpdate(i);
				}

				if (!ENZApplication.isDebugMode()) {
					Crashlytics.setString("json", null);
				}

				return null;
			}
		});

		// The trip item DAO comes from the injected helper, not the static one above; this work
		// runs in its own transaction, begun only after the content transaction has committed.
		final Dao<ENZTripItem, Integer> tripItemDao = mDbHelper.getCachedDao(ENZTripItem.class);
		TransactionManager.callInTransaction(mDbHelper.getConnectionSource(), new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				// The three lists are read once here for the removal check; the add loops below
				// call the parser again.
				List<ENZListing> parsedListings = parser.listAllListings();
				List<ENZArticle> parsedArticles = parser.listAllArticles();
				List<ENZItinerary> parsedItineraries = parser.listAllItineraries();

				// Remove any tripItems that are no where to be found in the Trip Sync Servers
				try {
					// Selects only items with no create time or one earlier than the last sync
					// time, so items created locally since that sync are never removed here. With
					// last sync 1000, an item created at 900 is checked, while one created at 1000
					// is left alone.
					PreparedQuery preparedQuery = tripItemDao.queryBuilder().where().isNull(ENZTripItem.COLUMN_CREATETIMESTAMP).or().lt(ENZTripItem.COLUMN_CREATETIMESTAMP, mApplicationModel.mUserModel.getLastSyncTime()).prepare();
					List<ENZTripItem> allTripItems = tripItemDao.query(preparedQuery);

					List<ENZTripItem> exists = new ArrayList<ENZTripItem>();
					for (ENZTripItem tripItem : allTripItems) {

						boolean shouldRemoveMainList = false;

						// An item is kept when its listing, article or itinerary id matches a
						// parsed object and that id is also in the sync list; matching only one of
						// the two is not enough.
						for (ENZListing listing : parsedListings) {
							if (tripItem.listing != null && tripItem.listing.equals(listing.id) && syncList.contains(listing.id)) {
								shouldRemoveMainList = true;
							}
						}
						for (ENZArticle article : parsedArticles) {
							if (tripItem.article != null && tripItem.article.equals(article.id) && syncList.contains(article.id)) {
								shouldRemoveMainList = true;
							}
						}
						for (ENZItinerary itinerary : parsedItineraries) {
							if (tripItem.itinerary != null && tripItem.itinerary.equals(itinerary.id) && syncList.contains(itinerary.id)) {
								shouldRemoveMainList = true;
							}
						}

						if (shouldRemoveMainList) {
							exists.add(tripItem);
						}
					}

					// What remains in allTripItems are the older items with no synced match, and
					// these are deleted.
					allTripItems.removeAll(exists);

					tripItemDao.delete(allTripItems);
					if (ENZApplication.isDebugMode()) {
						Log.i("ENZ", "Just deleting: " + allTripItems.size());
					}
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}

				// Now Add the items that do exist
				// Listings
				for (ENZListing listing : parser.listAllListings()) {
					try {
						if (syncList.contains(listing.id)) {
							// Only the first trip item found for an id is refreshed; if none is
							// found, a new item is created from the listing.
							List<ENZTripItem> lookup = tripItemDao.queryForEq(ENZTripItem.COLUMN_LISTING, listing.id);

							if (!JSAArrayUtil.isNullOrEmpty(lookup)) {
								if (ENZApplication.isDebugMode()) {
									Log.i("ENZ", "Adding / Updating Listing: " + listing.id);
								}

								// Set the create time just before the sync time
								lookup.get(0).createTimeStamp = mApplicationModel.mUserModel.getLastSyncTime() - 1;

								// A delete flag older than the last sync is cleared, so the item
								// comes back; a later flag is kept. With last sync 1000, a flag of
								// 800 is cleared and one of 1200 stays.
								if (lookup.get(0).deleteTimeStamp != null && lookup.get(0).deleteTimeStamp < mApplicationModel.mUserModel.getLastSyncTime()) {
									lookup.get(0).deleteTimeStamp = null;
								}

								tripItemDao.createOrUpdate(lookup.get(0));
							} else {
								tripItemDao.createOrUpdate(new ENZTripItem(listing));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Articles
				for (ENZArticle article : parser.listAllArticles()) {
					try {
						if (syncList.contains(article.id)) {
							List<ENZTripItem> lookup = tripItemDao.queryForEq(ENZTripItem.COLUMN_ARTICLE, article.id);

							if (!JSAArrayUtil.isNullOrEmpty(lookup)) {
								if (ENZApplication.isDebugMode()) {
									Log.i("ENZ", "Adding / Updating article: " + article.id);
								}

								// Set the create time just before the sync time
								lookup.get(0).createTimeStamp = mApplicationModel.mUserModel.getLastSyncTime() - 1;

								if (lookup.get(0).deleteTimeStamp != null && lookup.get(0).deleteTimeStamp < mApplicationModel.mUserModel.getLastSyncTime()) {
									lookup.get(0).deleteTimeStamp = null;
								}

								tripItemDao.createOrUpdate(lookup.get(0));
							} else {
								tripItemDao.createOrUpdate(new ENZTripItem(article));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Itineraries
				for (ENZItinerary itinerary : parser.listAllItineraries()) {
					try {
						if (syncList.contains(itinerary.id)) {
							List<ENZTripItem> lookup = tripItemDao.queryForEq(ENZTripItem.COLUMN_ITINERARY, itinerary.id);

							if (!JSAArrayUtil.isNullOrEmpty(lookup)) {
								if (ENZApplication.isDebugMode()) {
									Log.i("ENZ", "Adding / Updating itinerary: " + itinerary.id);
								}

								// Set the create time just before the sync time
								lookup.get(0).createTimeStamp = mApplicationModel.mUserModel.getLastSyncTime() - 1;

								if (lookup.get(0).deleteTimeStamp != null && lookup.get(0).deleteTimeStamp < mApplicationModel.mUserModel.getLastSyncTime()) {
									lookup.get(0).deleteTimeStamp = null;
								}

								tripItemDao.createOrUpdate(lookup.get(0));
							} else {
								tripItemDao.createOrUpdate(new ENZTripItem(itinerary));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Remove items whose delete time is before the sync time
				try {
					// Purges items whose delete time is earlier than the last sync time; flags
					// cleared above are null and are not hit. With last sync 1000, an item flagged
					// at 1200 stays flagged.
					PreparedQuery preparedQuery = tripItemDao.queryBuilder().where().isNotNull(ENZTripItem.COLUMN_DELETETIMESTAMP).and().lt(ENZTripItem.COLUMN_DELETETIMESTAMP, mApplicationModel.mUserModel.getLastSyncTime()).prepare();
					List<ENZTripItem> deletedTripItems = tripItemDao.query(preparedQuery);
					if (!JSAArrayUtil.isNullOrEmpty(deletedTripItems)) {
						tripItemDao.delete(deletedTripItems);
					}
				} catch (Exception e) {
					// Do Nothing
				}

				// The count is logged only in debug builds, and a failed count query is ignored.
				if (ENZApplication.isDebugMode()) {
					try {
						Log.i("ENZ", "Items after inserts: " + tripItemDao.queryForAll().size());
					} catch (Exception e) {
						// Do Nothing
					}
				}


				return null;
			}
		});

		// Posted only after both transactions have finished; an exception from the content
		// transaction leaves execute before this point.
		mEventBus.post(new ENZEventTripItemsUpdatedEvent(true));

		return true;
	}
}
