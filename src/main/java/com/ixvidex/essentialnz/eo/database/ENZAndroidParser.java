/*
 * Stores a parsed sync payload through the ENZParser base class and supplies the database side of
 * the lookups that base class declares. parseAndStore reads the JSON into the shared rootNode,
 * then walks the keys of the article, listing and itinerary sections in turn and hands each key to
 * the base class loaders and storers. The find and findExisting overrides each check the in-memory
 * maps or lists the base class holds for the current parse first, and only then ask the database
 * through an ORMLite Dao created once in the constructor. Every database failure is printed and
 * reported as null, so a caller sees it the same as a missing row.
 */
package com.ixvidex.essentialnz.eo.database;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.ixvidex.essentialnz.eo.ENZStaticDbHelper;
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
import com.ixvidex.essentialnz.library.parser.ENZParser;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class ENZAndroidParser extends ENZParser {
	/**
	 * Helper that creates each Dao in the constructor.
	 */
	private ENZStaticDbHelper mDbHelper;

	/**
	 * String-keyed Daos back the content tables and the filter and language joins; the ones for
	 * content tables are read by primary key in the find methods.
	 */
	private Dao<ENZRegion, String> mRegionDao;
	private Dao<ENZListing, String> mListingDao;
	private Dao<ENZIntersection, String> mIntersectionDao;
	private Dao<ENZItinerary, String> mItineraryDao;
	private Dao<ENZAsset, String> mAssetDao;
	private Dao<ENZLanguageSupport, String> mLanguageSupportDao;
	private Dao<ENZFilterType, String> mFilterTypeDao;
	private Dao<ENZLanguageListingJoin, String> mLanguageListingJoinDao;
	private Dao<ENZFilterTypeJoin, String> mFilterTypeJoinDao;
	private Dao<ENZFilterTypeArticleJoin, String> mFilterTypeArticleJoinDao;
	private Dao<ENZFilterTypeItineraryJoin, String> mFilterTypeItineraryJoinDao;

	private Dao<ENZArticle, String> mArticleDao;

	/**
	 * Integer-keyed Daos are never queried by id here, only by matching an object or by a
	 * two-column query.
	 */
	private Dao<ENZRegionListing, Integer> mRegionListingDao;

	private Dao<ENZIntersectionArticle, Integer> mIntersectionArticleDao;
	private Dao<ENZIntersectionListing, Integer> mIntersectionListingDao;
	private Dao<ENZAssetArticleJoin, Integer> mAssetArticleJoinDao;
	private Dao<ENZAssetItineraryJoin, Integer> mAssetItineraryJoinDao;
	private Dao<ENZArticlePopularLocation, Integer> mArticlePopularLocationDao;
	private Dao<ENZArticlePopularThing, Integer> mArticlePopularThingDao;
	private Dao<ENZAssetListingJoin, Integer> mAssetListingJoinDao;
	private Dao<ENZIsiteListingJoin, Integer> mIsiteListingJoinDao;

	/**
	 * Creates all twenty-one Daos up front, so every lookup below uses a ready Dao; the helper is
	 * dereferenced at once, so a null helper fails construction with NullPointerException.
	 */
	public ENZAndroidParser(ENZStaticDbHelper helper) {
		super();
		this.mDbHelper = helper;

		// initialize all ormlite Dao classes
		this.mRegionDao = this.mDbHelper.createDao(ENZRegion.class);
		this.mListingDao = this.mDbHelper.createDao(ENZListing.class);
		this.mIntersectionDao = this.mDbHelper.createDao(ENZIntersection.class);
		this.mItineraryDao = this.mDbHelper.createDao(ENZItinerary.class);
		this.mAssetDao = this.mDbHelper.createDao(ENZAsset.class);
		this.mLanguageSupportDao = this.mDbHelper.createDao(ENZLanguageSupport.class);
		this.mFilterTypeDao = this.mDbHelper.createDao(ENZFilterType.class);
		this.mLanguageListingJoinDao = this.mDbHelper.createDao(ENZLanguageListingJoin.class);
		this.mFilterTypeJoinDao = this.mDbHelper.createDao(ENZFilterTypeJoin.class);
		this.mFilterTypeArticleJoinDao = this.mDbHelper.createDao(ENZFilterTypeArticleJoin.class);
		this.mFilterTypeItineraryJoinDao = this.mDbHelper.createDao(ENZFilterTypeItineraryJoin.class);

		this.mArticleDao = this.mDbHelper.createDao(ENZArticle.class);

		this.mRegionListingDao = this.mDbHelper.createDao(ENZRegionListing.class);

		this.mIntersectionArticleDao = this.mDbHelper.createDao(ENZIntersectionArticle.class);
		this.mIntersectionListingDao = this.mDbHelper.createDao(ENZIntersectionListing.class);
		this.mAssetArticleJoinDao = this.mDbHelper.createDao(ENZAssetArticleJoin.class);
		this.mAssetItineraryJoinDao = this.mDbHelper.createDao(ENZAssetItineraryJoin.class);
		this.mArticlePopularLocationDao = this.mDbHelper.createDao(ENZArticlePopularLocation.class);
		this.mArticlePopularThingDao = this.mDbHelper.createDao(ENZArticlePopularThing.class);
		this.mAssetListingJoinDao = this.mDbHelper.createDao(ENZAssetListingJoin.class);
		this.mIsiteListingJoinDao = this.mDbHelper.createDao(ENZIsiteListingJoin.class);
	}

	/**
	 * Parses one sync payload and stores its articles, listings and itineraries, in that order.
	 * Any exception stops the remaining steps. Items stored before the failure stay stored, and
	 * the error is only printed.
	 */
	public final void parseAndStore(String json) {
		// A fresh mapper is built per call, so nothing from one payload's parsing is kept in it.
		ObjectMapper mapper = new ObjectMapper();

		// readTree throws on malformed JSON before rootNode is assigned, so rootNode then keeps
		// whatever an earlier call set and nothing is stored.
		try {
			// read into jsonNode
			JsonNode node = mapper.readTree(json);

			// keep the root node for the superclass lookups
			this.rootNode = node;

			// get articles
			Iterator<String> iterFieldNames = this.rootNode.path("object").path("article").fieldNames();
			// path() yields a missing node when object or article is absent, and its fieldNames()
			// is empty, so a payload without that section just skips it. Each key is passed on,
			// e.g. {"object":{"article":{"a7":{...}}}} gives loadArticle("a7").
			while (iterFieldNames.hasNext()) {
				ENZArticle article = super.loadArticle(iterFieldNames.next());
				// A null from the loader skips that key without stopping the loop.
				if (article != null) {
					super.storeArticle(article);
				}
			}

			// get listings
			iterFieldNames = this.rootNode.path("object").path("listing").fieldNames();
			// Listings are read only after every article key is done; an exception in the article
			// loop means no listing or itinerary is loaded.
			while (iterFieldNames.hasNext()) {
				ENZListing listing = super.loadListing(iterFieldNames.next());
				if (listing != null) {
					super.storeListing(listing);
				}
			}

			// get itineraries
			iterFieldNames = this.rootNode.path("object").path("itinerary").fieldNames();
			while (iterFieldNames.hasNext()) {
				// Itineraries come last, after articles and listings from the same payload have
				// gone through their store calls.
				ENZItinerary itinerary = super.loadItinerary(iterFieldNames.next());
				if (itinerary != null) {
					super.storeItinerary(itinerary);
				}
			}
		} catch (Exception e) {
			// Catches everything, including runtime errors from the loaders, so the caller cannot
			// tell from the return that the call failed.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the listing held by the base class for this parse, otherwise reads it from the
	 * database by primary key. queryForId returns null when no row has that id, and a SQLException
	 * is printed and also yields null.
	 */
	@Override
	protected final ENZListing findListing(String id) {
		// containsKey is checked rather than get() != null, so an id mapped to null in the cache
		// returns null without a database query.
		if (this.listingsById.containsKey(id)) {
			return this.listingsById.get(id);
		}
		ENZListing listing = null;
		try {
			listing = this.mListingDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listing;
	}

	/**
	 * Same cache-then-database lookup as findListing, for articles.
	 */
	@Override
	protected final ENZArticle findArticle(String id) {
		if (this.articlesById.containsKey(id)) {
			return this.articlesById.get(id);
		}
		ENZArticle article = null;
		try {
			article = this.mArticleDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return article;
	}

	/**
	 * Same cache-then-database lookup, for regions.
	 */
	@Override
	protected final ENZRegion findRegion(String id) {
		if (this.regionsById.containsKey(id)) {
			return this.regionsById.get(id);
		}
		ENZRegion region = null;
		try {
			region = this.mRegionDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return region;
	}

	/**
	 * Same cache-then-database lookup, for assets.
	 */
	@Override
	protected final ENZAsset findAsset(String id) {
		if (this.assetsById.containsKey(id)) {
			return this.assetsById.get(id);
		}
		ENZAsset asset = null;
		try {
			asset = this.mAssetDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return asset;
	}

	/**
	 * Same cache-then-database lookup, for intersections.
	 */
	@Override
	protected final ENZIntersection findIntersection(String id) {
		if (this.intersectionsById.containsKey(id)) {
			return this.intersectionsById.get(id);
		}
		ENZIntersection intersection = null;
		try {
			intersection = this.mIntersectionDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return intersection;
	}

	/**
	 * Same cache-then-database lookup, for itineraries.
	 */
	@Override
	protected final ENZItinerary findItinerary(String id) {
		if (this.itinerariesById.containsKey(id)) {
			return this.itinerariesById.get(id);
		}
		ENZItinerary itinerary = null;
		try {
			itinerary = this.mItineraryDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return itinerary;
	}

	/**
	 * Finds a row equal to the given language support: first in the base class list by equals,
	 * then in the table through ORMLite matching on the object's non-default fields. Only the
	 * first database match is returned; any further matches are ignored.
	 */
	@Override
	protected final ENZLanguageSupport findExistingLanguageSupport(ENZLanguageSupport languageSupport) {
		if (this.languageSupports.contains(languageSupport)) {
			return this.languageSupports.get(this.languageSupports.indexOf(languageSupport));
		}

		try {
			List<ENZLanguageSupport> results = this.mLanguageSupportDao.queryForMatching(languageSupport);
			if (results.size() > 0) {
				// Reassigning the parameter is local only; the caller's object is left as it was.
				languageSupport = results.get(0);
				return languageSupport;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same list-then-match lookup as findExistingLanguageSupport, for filter types.
	 */
	@Override
	protected final ENZFilterType findExistingFilterType(ENZFilterType filter) {
		if (this.filterTypes.contains(filter)) {
			return this.filterTypes.get(this.filterTypes.indexOf(filter));
		}

		try {
			List<ENZFilterType> results = this.mFilterTypeDao.queryForMatching(filter);
			if (results.size() > 0) {
				filter = results.get(0);
				return filter;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Same list-then-match lookup; null means neither the list nor the table holds an equal join.
	 */
	@Override
	protected final ENZFilterTypeJoin findExistingFilterTypeJoin(ENZFilterTypeJoin join) {
		if (this.filterTypeJoins.contains(join)) {
			return this.filterTypeJoins.get(this.filterTypeJoins.indexOf(join));
		}

		try {
			List<ENZFilterTypeJoin> results = this.mFilterTypeJoinDao.queryForMatching(join);
			if (results.size() > 0) {
				return results.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same list-then-match lookup, for filter type to article joins.
	 */
	@Override
	protected final ENZFilterTypeArticleJoin findExistingFilterTypeArticleJoin(ENZFilterTypeArticleJoin join) {
		if (this.filterTypeArticleJoins.contains(join)) {
			return this.filterTypeArticleJoins.get(this.filterTypeArticleJoins.indexOf(join));
		}

		try {
			List<ENZFilterTypeArticleJoin> results = this.mFilterTypeArticleJoinDao.queryForMatching(join);
			if (results.size() > 0) {
				return results.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same list-then-match lookup, for filter type to itinerary joins.
	 */
	@Override
	protected final ENZFilterTypeItineraryJoin findExistingFilterTypeItineraryJoin(ENZFilterTypeItineraryJoin join) {
		if (this.filterTypeItineraryJoins.contains(join)) {
			return this.filterTypeItineraryJoins.get(this.filterTypeItineraryJoins.indexOf(join));
		}

		try {
			List<ENZFilterTypeItineraryJoin> results = this.mFilterTypeItineraryJoinDao.queryForMatching(join);
			if (results.size() > 0) {
				return results.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same list-then-match lookup, for language to listing joins.
	 */
	@Override
	protected final ENZLanguageListingJoin findExistingLanguageListingJoin(ENZLanguageListingJoin join) {
		if (this.languageListingJoins.contains(join)) {
			return this.languageListingJoins.get(this.languageListingJoins.indexOf(join));
		}

		try {
			List<ENZLanguageListingJoin> results = this.mLanguageListingJoinDao.queryForMatching(join);
			if (results.size() > 0) {
				return results.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Matches a region listing on its two foreign ids with an explicit query rather than matching
	 * the whole object. item.listing and item.region must be non-null: a null there throws
	 * NullPointerException, which the SQLException handler does not catch, so it reaches the
	 * caller.
	 */
	@Override
	protected final ENZRegionListing findExistingRegionListing(ENZRegionListing item) {
		if (this.regionListings.contains(item)) {
			return this.regionListings.get(this.regionListings.indexOf(item));
		}

		try {
			// listing_id and region_id must be the table's real column names; otherwise the query
			// throws SQLException, which is printed and gives null.
			PreparedQuery<ENZRegionListing> query = this.mRegionListingDao.queryBuilder().where().eq("listing_id", item.listing.id).and().eq("region_id", item.region.id).prepare();
			List<ENZRegionListing> results = this.mRegionListingDao.query(query);
			if (results.size() > 0) {
				return results.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected final ENZIntersectionArticle findExistingIntersectionArticle(ENZIntersectionArticle item) {
		if (this.intersectionArticles.contains(item)) {
			return this.intersectionArticles.get(this.intersectionArticles.indexOf(item));
		}

		try {
			// This table's columns are named article and intersection, without the _id suffix used
			// by the other two compound queries; item.article and item.intersection must be
			// non-null.
			PreparedQuery<ENZIntersectionArticle> query = this.mIntersectionArticleDao.queryBuilder().where().eq("article", item.article.id).and().eq("intersection", item.intersection.id).prepare();
			List<ENZIntersectionArticle> results = this.mIntersectionArticleDao.query(query);
			if (results.size() > 0)
				return results.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected final ENZIntersectionListing findExistingIntersectionListing(ENZIntersectionListing item) {
		if (this.intersectionListings.contains(item)) {
			return this.intersectionListings.get(this.intersectionListings.indexOf(item));
		}

		try {
			// Same two-id query shape as findExistingRegionListing, on listing_id and
			// intersection_id.
			PreparedQuery<ENZIntersectionListing> query = this.mIntersectionListingDao.queryBuilder().where().eq("listing_id", item.listing.id).and().eq("intersection_id", item.intersection.id).prepare();
			List<ENZIntersectionListing> results = this.mIntersectionListingDao.query(query);
			if (results.size() > 0)
				return results.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same list-then-match lookup, for asset to article joins.
	 */
	@Override
	protected final ENZAssetArticleJoin findExistingAssetArticleJoin(ENZAssetArticleJoin join) {
		if (this.assetArticleJoins.contains(join)) {
			return this.assetArticleJoins.get(this.assetArticleJoins.indexOf(join));
		}

		try {
			List<ENZAssetArticleJoin> results = this.mAssetArticleJoinDao.queryForMatching(join);
			if (results.size() > 0)
				return results.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same list-then-match lookup, for asset to itinerary joins.
	 */
	@Override
	protected final ENZAssetItineraryJoin findExistingAssetItineraryJoin(ENZAssetItineraryJoin join) {
		if (this.assetItineraryJoins.contains(join)) {
			return this.assetItineraryJoins.get(this.assetItineraryJoins.indexOf(join));
		}

		try {
			List<ENZAssetItineraryJoin> results = this.mAssetItineraryJoinDao.queryForMatching(join);
			if (results.size() > 0)
				return results.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same list-then-match lookup, for an article's popular locations.
	 */
	@Override
	protected final ENZArticlePopularLocation findExistingPopularLocation(ENZArticlePopularLocation location) {
		if (this.articlePopularLocations.contains(location))
			return this.articlePopularLocations.get(this.articlePopularLocations.indexOf(location));

		try {
			List<ENZArticlePopularLocation> results = this.mArticlePopularLocationDao.queryForMatching(location);
			if(results.size() > 0) {
				return results.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same list-then-match lookup, for an article's popular things.
	 */
	@Override
	protected final ENZArticlePopularThing findExistingPopularThing(ENZArticlePopularThing thing) {
		if (this.articlePopularThings.contains(thing))
			return this.articlePopularThings.get(this.articlePopularThings.indexOf(thing));

		try {
			List<ENZArticlePopularThing> results = this.mArticlePopularThingDao.queryForMatching(thing);
			if(results.size() > 0) {
				return results.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same list-then-match lookup, for asset to listing joins.
	 */
	@Override
	protected final ENZAssetListingJoin findExistingAssetListingJoin(ENZAssetListingJoin join) {
		if(this.assetListingJoins.contains(join))
			return this.assetListingJoins.get(this.assetListingJoins.indexOf(join));

		try {
			List<ENZAssetListingJoin> results = this.mAssetListingJoinDao.queryForMatching(join);
			if(results.size() > 0)
				return results.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Last list-then-match lookup; an empty result, like a SQLException, returns null.
	 */
	@Override
	protected final ENZIsiteListingJoin findExistingIsiteListingJoin(ENZIsiteListingJoin join) {
		if(this.isiteListingJoins.contains(join))
			return this.isiteListingJoins.get(this.isiteListingJoins.indexOf(join));

		try {
			List<ENZIsiteListingJoin> results = this.mIsiteListingJoinDao.queryForMatching(join);
			if(results.size() > 0)
				return results.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;	}
}
