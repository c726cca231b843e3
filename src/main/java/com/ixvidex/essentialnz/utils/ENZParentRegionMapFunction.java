/*
 * A JSAArrayUtil map function that casts each item to ENZParentRegion and returns its region
 * field.
 */
package com.ixvidex.essentialnz.utils;

import com.ixvidex.essentialnz.library.model.joins.ENZParentRegion;

import nz.co.meldavia.android.util.JSAArrayUtil;

final class ENZParentRegionMapFunction implements JSAArrayUtil.MapFunction {
    @Override
    public final Object apply(Object item) {
        return ((ENZParentRegion) item).region;
    }
}
