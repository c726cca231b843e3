package com.ixvidex.essentialnz.library.model.joins;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZRegion;

import java.io.Serializable;

/**
 * Relates a Region to one of its i-SITE listings. The region is stored in the isite_id column.
 * Equality is on the listing and region only.
 */
@DatabaseTable
public class ENZIsiteListingJoin implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField(columnName = "listing_id", foreign = true, foreignAutoRefresh = true)
    public ENZListing listing;

    @DatabaseField(columnName = "isite_id", foreign = true)
    public ENZRegion region;

    public ENZIsiteListingJoin() { /* Blank constructor provided by ORM Lite */ }

    public ENZIsiteListingJoin(ENZListing listing, ENZRegion region) {
        this.listing = listing;
        this.region = region;
    }

    @Override
    public int hashCode() {
        return 31 * (listing == null ? 0 : listing.hashCode()) + (region == null ? 0 : region.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZIsiteListingJoin other = (ENZIsiteListingJoin) obj;
        return (listing == null ? other.listing == null : listing.equals(other.listing))
                && (region == null ? other.region == null : region.equals(other.region));
    }
}
