/*
 * Links a listing to one of its filter types as an ORMLite row that can also travel in a Parcel.
 * Only the type and the listing feed equals and hashCode. The parcel holds the id and the type
 * alone, so after unparceling the listing is null until something sets it again. Such a join
 * equals another only if that one's listing is null too.
 */
package com.ixvidex.essentialnz.library.model.joins;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZListing;

import java.io.Serializable;

/**
 * Relates a Listing to one of its filter types. Equality is on the type and listing only. The
 * listing is not parceled, since the listing parcels its joins.
 */
@DatabaseTable
public class ENZFilterTypeJoin implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ENZFilterTypeJoin> CREATOR = new Parcelable.Creator<ENZFilterTypeJoin>() {
        @Override
        public ENZFilterTypeJoin createFromParcel(Parcel in) {
            return new ENZFilterTypeJoin(in);
        }

        @Override
        public ENZFilterTypeJoin[] newArray(int size) {
            return new ENZFilterTypeJoin[size];
        }
    };

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField(columnName = "type_id", foreign = true, foreignAutoRefresh = true)
    public ENZFilterType type;

    /**
     * Kept out of the parcel; on load the ORM fills just its id.
     */
    @DatabaseField(columnName = "listing_id", foreign = true)
    public ENZListing listing;

    public ENZFilterTypeJoin() { /* Blank constructor provided by ORM Lite */ }

    public ENZFilterTypeJoin(ENZFilterType type, ENZListing listing) {
        this.type = type;
        this.listing = listing;
    }

    @Override
    public int hashCode() {
        // The same pair gives the same hash, whatever the id.
        return 31 * (type == null ? 0 : type.hashCode()) + (listing == null ? 0 : listing.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZFilterTypeJoin other = (ENZFilterTypeJoin) obj;
        return (type == null ? other.type == null : type.equals(other.type))
                && (listing == null ? other.listing == null : listing.equals(other.listing));
    }

    /**
     * Reads mirror writeToParcel exactly: the id as a nullable boxed value, then the type.
     */
    protected ENZFilterTypeJoin(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = in.readParcelable(ENZFilterType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id intact; keep this order in step with the Parcel constructor.
        dest.writeValue(this.id);
        dest.writeParcelable(this.type, flags);
    }
}
