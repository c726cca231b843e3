/*
 * Rebuilds the user's trip list from the database. It reads every trip item that has no delete
 * timestamp and, inside one transaction, resolves each item to the listing, article or itinerary
 * row it points at. The results are sorted with ENZTripComparator and handed to the user model. An
 * article also takes the type and coordinates of a region whose content is that article. The
 * constructor runs injection, so the helper and application model are set before loadTripItems is
 * called.
 */
package com.ixvidex.essentialnz.eo.database.job;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.eo.model.ENZTripItem;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.utils.ENZTripComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;

// This class retrieves persisted model objects for insertion into ENZApplicationModel
public class ENZGetDbTripItemsJob {

    @Inject
    ENZDbHelper mDbHelper;
    @Inject
    ENZApplicationModel mApplicationModel;

    private final Context context;

    /**
     * Injection happens here, so the injected fields can be used as soon as construction returns.
     */
    public ENZGetDbTripItemsJob(Context context) {
        this.context = context;
        JDHInjectUtil.inject(this.context, this);
    }

    /**
     * Always returns null, since the return type is Void. An SQLException is logged and leaves the
     * user model's trip items as they were. Other exceptions, such as a NumberFormatException from
     * a non-numeric stored id, pass on to the caller.
     */
    public final Void loadTripItems() throws Exception {
        final List<ENZModel> models = new ArrayList<>();

        try {
            Dao<ENZTripItem, Object> tripItemDao = mDbHelper.getCachedDao(ENZTripItem.class);
            // Soft-deleted items carry a delete timestamp, so filtering on null keeps only live
            // entries.
            final List<ENZTripItem> items =
                    tripItemDao.query(tripItemDao.queryBuilder().where().isNull(ENZTripItem.COLUMN_DELETETIMESTAMP).prepare());

            // When nothing is stored, the user model still gets an empty list, which replaces any
            // earlier trip items.
            if (items == null || items.size() == 0) {
                mApplicationModel.mUserModel.setTripItems(models);
                return null;
            }

            // All lookups share one ORMLite transaction on the application helper's connection
            // source. An exception inside call rolls the transaction back and is rethrown.
            List<ENZModel> resolvedModels = TransactionManager.callInTransaction(ENZApplication.getDbHelper().getConnectionSource(), new Callable<List<ENZModel>>() {
                @Override
                public List<ENZModel> call() throws Exception {
                    List<ENZModel> models = new ArrayList<ENZModel>();
                    Dao<ENZListing, Object> listingDao = ENZApplication.getDbHelper().createDao(ENZListing.class);
                    Dao<ENZArticle, Object> articleDao = ENZApplication.getDbHelper().createDao(ENZArticle.class);
                    Dao<ENZItinerary, Object> itineraryDao = ENZApplication.getDbHelper().createDao(ENZItinerary.class);
                    Dao<ENZRegion, Object> regionDao = ENZApplication.getDbHelper().createDao(ENZRegion.class);

                    // Only the first non-null reference is used, checked in the order listing,
                    // article, itinerary. An item with no reference, or one whose row no longer
                    // exists, adds nothing, so the result can be shorter than items.
                    for (ENZTripItem tripItem : items) {
                        if (tripItem.listing != null) {
                            ENZListing listing = listingDao.queryForId(Integer.parseInt(tripItem.listing));
                            if (listing != null) {
                                models.add(listing);
                            }
                        } else if (tripItem.article != null) {
                            ENZArticle article = articleDao.queryForId(Integer.parseInt(tripItem.article));
                            if (article != null) {
                                models.add(article);

                                // Check that the article's parent region has this article as its
                                // content before copying the region's type and location onto it

                                if (article.region != null) {
                                    ENZRegion region = regionDao.queryForId(Integer.parseInt(article.region.id));
                                    // Example: an article with id "12" whose region row has
                                    // content id "12" takes that region's type, latitude and
                                    // longitude. Any other content id leaves the article as it was
                                    // loaded.
                                    if (region != null && region.content.id.equals(article.id)) {
                                        article.regionType = region.regionType;
                                        article.latitude = region.latitude;
                                        article.longitude = region.longitude;
                                    }
                                }
                            }
                        } else if (tripItem.itinerary != null) {
                            ENZItinerary itinerary = itineraryDao.queryForId(Integer.parseInt(tripItem.itinerary));
                            if (itinerary != null) {
                                models.add(itinerary);
                            }
                        }
                    }

                    return models;
                }
            });

            // Sorting happens after the transaction, so the list given to the model is in
            // comparator order, not query order.
            Collections.sort(resolvedModels, new ENZTripComparator());
            mApplicationModel.mUserModel.setTripItems(resolvedModels);

        } catch (SQLException e) {
            Crashlytics.logException(e);
            Log.e("ENZGetDbTripItemsJob", e.toString());
        }

        return null;
    }
}
