/*
 * Map function that turns an ENZArticlePopularLocation join row into the region it points to; any
 * other input type makes the cast throw.
 */
package com.ixvidex.essentialnz.library.model;

import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularLocation;
import com.ixvidex.essentialnz.library.util.ENZArrayUtil;

class ENZArticlePopularLocationMapper implements ENZArrayUtil.MapFunction {
        @Override
        public Object apply(final Object input) {
            return ((ENZArticlePopularLocation) input).region;
        }
    }
