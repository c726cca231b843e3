/*
 * Stores one gallery asset of an itinerary as an ORMLite join row keyed by a generated _id. The
 * ORM uses the blank constructor; callers create links with the asset and the itinerary. Equality
 * and hash code depend on the asset and itinerary alone, so two rows for the same pair count as
 * duplicates whatever their ids.
 */
package com.ixvidex.essentialnz.library.model.joins;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZAsset;

import java.io.Serializable;

/**
 * Relates an Itinerary to one of its gallery Assets. Equality is on the asset and itinerary only.
 */
@DatabaseTable
public class ENZAssetItineraryJoin implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    /**
     * Auto-refresh loads the full asset with the row; the itinerary column is not refreshed and
     * carries only its id.
     */
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true)
    public ENZAsset asset;

    @DatabaseField(columnName = "itinerary_id", foreign = true)
    public ENZItinerary itinerary;

    public ENZAssetItineraryJoin() { /* Blank constructor provided by ORM Lite */ }

    public ENZAssetItineraryJoin(ENZAsset asset, ENZItinerary itinerary) {
        this.asset = asset;
        this.itinerary = itinerary;
    }

    @Override
    public int hashCode() {
        return 31 * (asset == null ? 0 : asset.hashCode()) + (itinerary == null ? 0 : itinerary.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZAssetItineraryJoin other = (ENZAssetItineraryJoin) obj;
        return (asset == null ? other.asset == null : asset.equals(other.asset))
                && (itinerary == null ? other.itinerary == null : itinerary.equals(other.itinerary));
    }
}
