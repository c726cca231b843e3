/*
 * Links a listing to one gallery asset, both as an ORMLite row and as a Parcelable. equals and
 * hashCode use only the asset and the listing. Parceling carries the id and the asset but not the
 * listing, so a join rebuilt from a parcel has a null listing and compares equal only to joins
 * that also lack one.
 */
package com.ixvidex.essentialnz.library.model.joins;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZAsset;
import com.ixvidex.essentialnz.library.model.ENZListing;

import java.io.Serializable;

/**
 * Relates a Listing to one of its gallery Assets. Equality is on the asset and listing only. The
 * listing is not parceled, since the listing parcels its joins.
 */
@DatabaseTable
public class ENZAssetListingJoin implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ENZAssetListingJoin> CREATOR = new Parcelable.Creator<ENZAssetListingJoin>() {
        @Override
        public ENZAssetListingJoin createFromParcel(Parcel in) {
            return new ENZAssetListingJoin(in);
        }

        @Override
        public ENZAssetListingJoin[] newArray(int size) {
            return new ENZAssetListingJoin[size];
        }
    };

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true)
    public ENZAsset asset;

    /**
     * Not refreshed on load and not written to the parcel.
     */
    @DatabaseField(columnName = "listing_id", foreign = true)
    public ENZListing listing;

    public ENZAssetListingJoin() { /* Blank constructor provided by ORM Lite */ }

    public ENZAssetListingJoin(ENZAsset asset, ENZListing listing) {
        this.asset = asset;
        this.listing = listing;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0.
        return 31 * (asset == null ? 0 : asset.hashCode()) + (listing == null ? 0 : listing.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZAssetListingJoin other = (ENZAssetListingJoin) obj;
        return (asset == null ? other.asset == null : asset.equals(other.asset))
                && (listing == null ? other.listing == null : listing.equals(other.listing));
    }

    /**
     * Reads must follow the write order in writeToParcel: the id first as a boxed value, which
     * keeps a null id null, then the asset.
     */
    protected ENZAssetListingJoin(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.asset = in.readParcelable(ENZAsset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here needs a matching change in the Parcel constructor, or the fields will be
        // read out of step.
        dest.writeValue(this.id);
        dest.writeParcelable(this.asset, flags);
    }
}
