/*
 * Builds the map of image URLs to pre-cache, each tagged with an AssetType priority. It walks the
 * static content database from the top 10 destination rows and the parent regions. collectAssets
 * and collectArticleAssets call each other to follow references from regions, intersections,
 * articles and listings down to image URLs. visitedIds stops repeat visits and queuedIds stops
 * repeat URLs, and addUrl keeps only URLs missing from Glide's cache. The lists and the map
 * accumulate per instance, so each run needs a new instance.
 */
package com.ixvidex.essentialnz.server.job;

import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.eo.ENZStaticDbHelper;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZIntersectionListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;
import com.ixvidex.essentialnz.library.model.ENZRegionListing;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularLocation;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularThing;
import com.ixvidex.essentialnz.library.model.joins.ENZParentRegion;
import com.ixvidex.essentialnz.library.model.joins.ENZTop10Destination;
import com.ixvidex.essentialnz.utils.ENZQueryUtil;
import com.ixvidex.essentialnz.utils.GlideApp;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import nz.co.meldavia.android.service.JSAStoppableProcess;

public class ENZGetAssetCacheUrlsJob {

	private Dao<ENZRegionListing, Integer> regionListingDao;
	private Dao<ENZIntersection, String> intersectionDao;
	private Dao<ENZRegion, Integer> regionDao;
	private Dao<ENZArticlePopularThing, Integer> articlePopularThingDao;
	private Dao<ENZIntersectionListing, Integer> intersectionListingDao;
	private Dao<ENZArticlePopularLocation, Integer> articlePopularLocationDao;

	/**
	 * Holds every URL already offered to addUrl, of any type, so the first priority to reach a URL
	 * decides its entry.
	 */
	private List<String> queuedIds = new ArrayList<>();
	/**
	 * Keys take the form Type:id, for example Region:5, so the same id under different object
	 * types is visited separately.
	 */
	private List<String> visitedIds = new ArrayList<>();
	private Map<String, AssetType> assetsToDownload = new HashMap<>();

	/**
	 * Returns the collected map, or an empty map when the process reports stopped at a checkpoint
	 * or any exception occurs. In those cases work gathered so far is dropped.
	 */
	@NonNull
	public final Map<String, AssetType> getAssetCacheUrls(JSAStoppableProcess jsaStoppableProcess) throws Exception {

		try {
			ENZStaticDbHelper staticDbHelper = ENZApplication.getDbHelper();

			Dao<ENZTop10Destination, Integer> articleTop10DestinationDao = staticDbHelper.createDao(ENZTop10Destination.class);
			regionDao = staticDbHelper.createDao(ENZRegion.class);
			articlePopularLocationDao = staticDbHelper.createDao(ENZArticlePopularLocation.class);
			articlePopularThingDao = staticDbHelper.createDao(ENZArticlePopularThing.class);
			regionListingDao = staticDbHelper.createDao(ENZRegionListing.class);
			intersectionDao = staticDbHelper.createDao(ENZIntersection.class);
			intersectionListingDao = staticDbHelper.createDao(ENZIntersectionListing.class);

			if (jsaStoppableProcess.isStopped()) {
				return Collections.emptyMap();
			}

			Dao<ENZParentRegion, Integer> parentRegionDao = staticDbHelper.createDao(ENZParentRegion.class);

			// Start with social top 10
			{
				// Each top 10 row may reference an article, an intersection, a listing and a
				// region. Every non-null column is walked at Default priority, which becomes
				// Important for content articles reached through regions or intersections.
				GenericRawResults<String[]> articles = articleTop10DestinationDao.queryBuilder().selectColumns(
						"article",
						"intersection",
						"listing",
						"region"
				).queryRaw();
				for (String[] result : articles.getResults()) {

					if (jsaStoppableProcess.isStopped()) {
						return Collections.emptyMap();
					}

					if (result[0] != null) {
						collectAssets(result[0], ObjectType.Article, AssetType.Default);
					}
					if (result[1] != null) {
						collectAssets(result[1], ObjectType.Intersection, AssetType.Default);
					}
					if (result[2] != null) {
						collectAssets(result[2], ObjectType.Listing, AssetType.Default);
					}
					if (result[3] != null) {
						collectAssets(result[3], ObjectType.Region, AssetType.Default);
					}
				}
			}

			if (jsaStoppableProcess.isStopped()) {
				return Collections.emptyMap();
			}

			// Default page
			{
				GenericRawResults<String[]> articles = parentRegionDao.queryBuilder().selectColumns(
						"region"
				).queryRaw();

				for (String[] result : articles.getResults()) {

					if (jsaStoppableProcess.isStopped()) {
						return Collections.emptyMap();
					}

					collectAssets(result[0], ObjectType.Region, AssetType.Default);
				}
			}

		} catch (Exception e) {
			if (ENZApplication.isDebugMode()) {
				Log.e("ENZGetAssetCacheUrlsJob", "Exception downloading assets", e);
			}
			return Collections.emptyMap();
		}

		logMessage("Assets to Download: " + assetsToDownload.size());

		return assetsToDownload;
	}

	private void collectAssets(String id, ObjectType objectType, AssetType assetType) throws SQLException {

		// The loop lets one step hand off to the next object without recursion. Cases that set a
		// new objectType and id use continue, which re-tests the true condition and repeats the
		// visited check; break leaves the switch, and the break after it ends the loop.
		do {
			String visitedKey = objectType + ":" + id;
			// A visited object is never revisited, which stops cycles between articles and regions
			// and means only the first priority to reach an object is applied.
			if (visitedIds.contains(visitedKey)) {
				return;
			}

			visitedIds.add(visitedKey);
			switch (objectType) {
				case Region:
					// A non-numeric region id throws NumberFormatException, which
					// getAssetCacheUrls catches, returning an empty map.
					String[] regionResult = regionDao.queryBuilder().selectColumns(
							"content"
					).where().idEq(Integer.valueOf(id)).queryRawFirst();

					if (regionResult != null && regionResult.length > 0) {
						objectType = ObjectType.Article;
						id = regionResult[0];
						// A region's content article is collected as Important whatever priority
						// led to the region.
						assetType = AssetType.Important;
						continue;
					} else {
						Log.e("ENZGetAssetCacheUrlsJob", "Can't find article");
					}
					break;

				case RegionListing:
					String[] regionListingResult = regionListingDao.queryBuilder().selectColumns(
							"listing_id"
					).where().idEq(Integer.valueOf(id)).queryRawFirst();

					if (regionListingResult != null && regionListingResult.length > 0) {
						objectType = ObjectType.Listing;
						id = regionListingResult[0];
						continue;
					}
					break;

				case Listing:
					String url = ENZQueryUtil.getListingImageUrl(Integer.valueOf(id));
					if (url != null) {
						// Default is raised to LessImportant so the listing image gets queued. The
						// qualmark image below is always DontTouch.
						AssetType listingAssetType = assetType == AssetType.Default ? AssetType.LessImportant : assetType;
						addUrl(url, listingAssetType);
					}
					url = ENZQueryUtil.getListingQualmarkUrl(Integer.parseInt(id));
					if (url != null) {
						addUrl(url, AssetType.DontTouch);
					}
					break;

				case Intersection:
					String[] intersectionResult = intersectionDao.queryBuilder().selectColumns(
							"content"
					).where().idEq(id).queryRawFirst();

					if (intersectionResult != null && intersectionResult.length > 0) {
						// The intersection's content article is Important, while its listings
						// start at Default and so end up LessImportant.
						collectArticleAssets(intersectionResult[0], AssetType.Important);
					}

					GenericRawResults<String[]> intersectionListings = intersectionListingDao.queryBuilder().selectColumns(
							"listing_id"
					).where().eq("intersection_id", id).queryRaw();
					for (String[] listing : intersectionListings.getResults()) {
						collectAssets(listing[0], ObjectType.Listing, AssetType.Default);
					}
					break;

				case Article:
					collectArticleAssets(id, assetType);
					break;
			}

			break;
		} while (true);
	}

	/**
	 * Queues the article image, with Default raised to LessImportant. Then walks the article's
	 * popular-location regions and each article, intersection, listing or region among its popular
	 * things, all at the priority passed in.
	 */
	private void collectArticleAssets(String id, AssetType assetType) throws SQLException {
		// Image
		String imageUrl = ENZQueryUtil.getArticleImageUrl(Integer.valueOf(id));
		if (imageUrl != null) {
			AssetType prevAssetType = assetType == AssetType.Default ? AssetType.LessImportant : assetType;
			addUrl(imageUrl, prevAssetType);
		}

		GenericRawResults<String[]> results = articlePopularLocationDao.queryBuilder().selectColumns(
				"region_id"
		).where().eq("parent_article_id", id).queryRaw();

		for (String[] result : results.getResults()) {
			collectAssets(result[0], ObjectType.Region, assetType);
		}

		// All related items
		GenericRawResults<String[]> counts = articlePopularThingDao.queryBuilder().selectColumns(
				"article_id",
				"intersection_id",
				"listing_id",
				"region_id"
		).where().eq("parent_article_id", id).queryRaw();

		for (String[] result : counts.getResults()) {
			if (result[0] != null) {
				collectAssets(result[0], ObjectType.Article, assetType);
			}
			if (result[1] != null) {
				collectAssets(result[1], ObjectType.Intersection, assetType);
			}
			if (result[2] != null) {
				collectAssets(result[2], ObjectType.Listing, assetType);
			}
			if (result[3] != null) {
				collectAssets(result[3], ObjectType.Region, assetType);
			}
		}
	}

	private void addUrl(String url, AssetType assetType) {
		// Null, empty or already offered URLs are ignored. A URL is recorded in queuedIds even
		// when it is not queued for download.
		if (url != null && url.length() != 0 && !queuedIds.contains(url)) {
			queuedIds.add(url);

			// Only non-default assets are queued, and only when they are not cached yet
			if (assetType != AssetType.Default) {

				RequestManager requestManager = GlideApp.with(ENZApplication.getContext());
				// onlyRetrieveFromCache makes the lookup succeed only for an image already in
				// Glide's cache. A miss fails the future, which is caught and treated as not
				// cached.
				RequestOptions requestOptions = new RequestOptions().onlyRetrieveFromCache(true);

				File imageFile = null;
				try {
					imageFile = requestManager.downloadOnly().load(url).apply(requestOptions).submit().get();
				} catch (InterruptedException | ExecutionException e) {
					// Treated as not cached
					imageFile = null;
				}
				// A cached file of zero length also counts as missing and is queued again.
				boolean shouldDownload = imageFile == null || imageFile.length() < 1;

				if (shouldDownload) {
					assetsToDownload.put(url, assetType);
				} else {
					logMessage("Skipping download, file exists.");
				}
			}
		}
	}

	private static void logMessage(String message) {
		if (ENZApplication.isDebugMode()) {
			Log.v("ENZGetAssetCacheUrlsJob", message);
		}
	}

	enum ObjectType {
		Article,
		Listing,
		Intersection,
		Region,
		RegionListing
	}

	/**
	 * Default is never added to the download map, so ENZCacheImagesJob only receives the other
	 * three types.
	 */
	public enum AssetType {
		Default,
		Important,
		LessImportant,
		DontTouch
	}
}
