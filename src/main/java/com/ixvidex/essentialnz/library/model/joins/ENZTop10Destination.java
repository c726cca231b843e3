package com.ixvidex.essentialnz.library.model.joins;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZIntersection;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;

import java.io.Serializable;

/**
 * One entry of the top 10, ranked by _id. Exactly one of the four targets is set.
 */
@DatabaseTable
public class ENZTop10Destination implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField(columnName = "article", foreign = true)
    public ENZArticle article;

    @DatabaseField(columnName = "intersection", foreign = true)
    public ENZIntersection intersection;

    @DatabaseField(columnName = "listing", foreign = true)
    public ENZListing listing;

    @DatabaseField(columnName = "region", foreign = true)
    public ENZRegion region;

    public ENZTop10Destination() { /* Blank constructor provided by ORM Lite */ }
}
