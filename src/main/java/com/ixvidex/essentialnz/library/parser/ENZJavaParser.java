/*
 * Finds already-parsed model objects so that the parsing base class can reuse a stored instance
 * instead of a second, equal one. Two kinds of lookup are used over collections inherited from
 * ENZParser. Value-like objects such as joins, popular things and locations, language supports,
 * filter types and region or intersection links are found in lists by equals(). Assets, articles,
 * listings, intersections, regions and itineraries are found in maps by their string id. Every
 * lookup returns null when nothing matches, and none of them adds to the collection it searches.
 */
package com.ixvidex.essentialnz.library.parser;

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

/**
 * Every lookup is final, so a subclass cannot swap the matching rule that the parse logic in
 * ENZParser relies on.
 */
public class ENZJavaParser extends ENZParser {

    /**
     * Returns the stored element that is equal to the argument, not the argument itself, so the
     * caller keeps working on the instance already held in the list.
     */
    @Override
    protected final ENZArticlePopularThing findExistingPopularThing(ENZArticlePopularThing thing) {
        // contains and indexOf each scan the list and compare with equals(), so the lookup costs
        // two linear passes. A match depends entirely on how ENZArticlePopularThing defines
        // equals.
        return articlePopularThings.contains(thing) ?
                articlePopularThings.get(articlePopularThings.indexOf(thing)) :
                null;
    }

    @Override
    protected final ENZArticlePopularLocation findExistingPopularLocation(ENZArticlePopularLocation location) {
        return articlePopularLocations.contains(location) ?
                articlePopularLocations.get(articlePopularLocations.indexOf(location)) :
                null;
    }

    @Override
    protected final ENZAssetListingJoin findExistingAssetListingJoin(ENZAssetListingJoin join) {
        // If several stored joins are equal to the argument, indexOf picks the first one in list
        // order.
        return assetListingJoins.contains(join) ?
                assetListingJoins.get(assetListingJoins.indexOf(join)) :
                null;
    }

    @Override
    protected final ENZAssetArticleJoin findExistingAssetArticleJoin(ENZAssetArticleJoin join) {
        return assetArticleJoins.contains(join) ?
                assetArticleJoins.get(assetArticleJoins.indexOf(join)) :
                null;
    }

    @Override
    protected final ENZAssetItineraryJoin findExistingAssetItineraryJoin(ENZAssetItineraryJoin join) {
        return assetItineraryJoins.contains(join) ?
                assetItineraryJoins.get(assetItineraryJoins.indexOf(join)) :
                null;
    }

    @Override
    protected final ENZLanguageListingJoin findExistingLanguageListingJoin(ENZLanguageListingJoin join) {
        return languageListingJoins.contains(join) ?
                languageListingJoins.get(languageListingJoins.indexOf(join)) :
                null;
    }

    @Override
    protected final ENZFilterTypeJoin findExistingFilterTypeJoin(ENZFilterTypeJoin join) {
        return filterTypeJoins.contains(join) ?
                filterTypeJoins.get(filterTypeJoins.indexOf(join)) :
                null;
    }

    @Override
    protected final ENZFilterTypeArticleJoin findExistingFilterTypeArticleJoin(ENZFilterTypeArticleJoin join) {
        return filterTypeArticleJoins.contains(join) ?
                filterTypeArticleJoins.get(filterTypeArticleJoins.indexOf(join)) :
                null;
    }

    @Override
    protected final ENZFilterTypeItineraryJoin findExistingFilterTypeItineraryJoin(ENZFilterTypeItineraryJoin join) {
        return filterTypeItineraryJoins.contains(join) ?
                filterTypeItineraryJoins.get(filterTypeItineraryJoins.indexOf(join)) :
                null;
    }

    @Override
    protected final ENZLanguageSupport findExistingLanguageSupport(ENZLanguageSupport support) {
        // Lookup works like the join lookups. A language support that differs from every stored
        // one in any field checked by equals() yields null, even if it looks alike.
        return languageSupports.contains(support) ?
                languageSupports.get(languageSupports.indexOf(support)) :
                null;
    }

    @Override
    protected final ENZFilterType findExistingFilterType(ENZFilterType type) {
        return filterTypes.contains(type) ?
                filterTypes.get(filterTypes.indexOf(type)) :
                null;
    }

    /**
     * Id-keyed lookups use the map's key hashing rather than a scan. A null or unknown id gives
     * null, and so does an id that maps to null, because get then returns null too.
     */
    @Override
    protected final ENZAsset findAsset(String id) {
        return assetsById.containsKey(id) ?
                assetsById.get(id) :
                null;
    }

    @Override
    protected final ENZArticle findArticle(String id) {
        return articlesById.containsKey(id) ?
                articlesById.get(id) :
                null;
    }

    @Override
    protected final ENZListing findListing(String id) {
        return listingsById.containsKey(id) ?
                listingsById.get(id) :
                null;
    }

    @Override
    protected final ENZIntersection findIntersection(String id) {
        return intersectionsById.containsKey(id) ?
                intersectionsById.get(id) :
                null;
    }

    @Override
    protected final ENZRegion findRegion(String id) {
        return regionsById.containsKey(id) ?
                regionsById.get(id) :
                null;
    }

    @Override
    protected final ENZItinerary findItinerary(String id) {
        return itinerariesById.containsKey(id) ?
                itinerariesById.get(id) :
                null;
    }

    /**
     * Region links are matched by value like the joins, so an equal but separately built
     * ENZRegionListing resolves to the copy stored earlier.
     */
    @Override
    protected final ENZRegionListing findExistingRegionListing(ENZRegionListing listing) {
        return regionListings.contains(listing) ?
                regionListings.get(regionListings.indexOf(listing)) :
                null;
    }

    @Override
    protected final ENZIntersectionArticle findExistingIntersectionArticle(ENZIntersectionArticle article) {
        return intersectionArticles.contains(article) ?
                intersectionArticles.get(intersectionArticles.indexOf(article)) :
                null;
    }

    @Override
    protected final ENZIntersectionListing findExistingIntersectionListing(ENZIntersectionListing listing) {
        return intersectionListings.contains(listing) ?
                intersectionListings.get(intersectionListings.indexOf(listing)) :
                null;
    }

    /**
     * The last of the equality lookups follows the same rule: the first equal stored join, or null
     * when the list has none.
     */
    @Override
    protected final ENZIsiteListingJoin findExistingIsiteListingJoin(ENZIsiteListingJoin join) {
        return isiteListingJoins.contains(join) ?
                isiteListingJoins.get(isiteListingJoins.indexOf(join)) :
                null;
    }
}
