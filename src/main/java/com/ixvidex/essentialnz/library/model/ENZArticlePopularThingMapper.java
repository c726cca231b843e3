/*
 * Map function that turns an ENZArticlePopularThing join row into the object it references,
 * checking listing, intersection, region and article in that order, or returns null if all are
 * unset.
 */
package com.ixvidex.essentialnz.library.model;

import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularThing;
import com.ixvidex.essentialnz.library.util.ENZArrayUtil;

class ENZArticlePopularThingMapper implements ENZArrayUtil.MapFunction {
        @Override
        public Object apply(final Object input) {
            final ENZArticlePopularThing popularThing = (ENZArticlePopularThing) input;
            final Object instance;
            // The order sets precedence: a row with both a listing and a region maps to the
            // listing.
            if (popularThing.listing != null) {
                instance = popularThing.listing;
            } else if (popularThing.intersection != null) {
                instance = popularThing.intersection;
            } else if (popularThing.region != null) {
                instance = popularThing.region;
            } else if (popularThing.article != null) {
                instance = popularThing.article;
            } else {
                instance = null;
            }
            return instance;
        }
    }
