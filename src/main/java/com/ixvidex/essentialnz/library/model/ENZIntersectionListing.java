/*
 * Stores one ranked link between an intersection and a listing as an ORMLite row, and lets it
 * travel in a Parcel. As an ENZListingJoin it exposes the listing as the physical object, the
 * listing's lowest price, and the rank. Equality and hashing depend only on the intersection and
 * listing references, so two rows with different ids or ranks but the same pair count as equal.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;

import java.io.Serializable;

/**
 * Relates an Intersection to a Listing
 */
@DatabaseTable
public class ENZIntersectionListing implements Parcelable, ENZListingJoin, Serializable {

    private static final long serialVersionUID = 7505052468115950780L;

    public ENZIntersectionListing() { /* Blank */ }

    /** Static Parcelable.Creator implementation so that ENZ objects can be passed between Android Activities */
    public static final Parcelable.Creator<ENZIntersectionListing> CREATOR = new Parcelable.Creator<ENZIntersectionListing>() {
        @Override
        public final ENZIntersectionListing createFromParcel(Parcel in) {
            return new ENZIntersectionListing(in);
        }
        @Override
        public final ENZIntersectionListing[] newArray(int size) {
            return new ENZIntersectionListing[size];
        }
    };

    /** Primary key */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer id;

    /** The associated intersection */
    @DatabaseField(columnName = "intersection_id", foreign = true)
    public ENZIntersection intersection;

    /** The associated listing */
    @DatabaseField(columnName = "listing_id", foreign = true, foreignAutoRefresh = true)
    public ENZListing listing;

    /** The rank of this listing for the associated intersection */
    @DatabaseField(columnName = "rank")
    public int rank;

    // ACCESSORS

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin#getPhysicalObject()
     */
    @Override
    public final ENZPhysicalObject getPhysicalObject() {
        // Null when the row has no listing, and callers of getPhysicalObject must allow for that.
        return this.listing;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin#getPrice()
     */
    @Override
    public final double getPrice() {
        // Uses the listing's lowest price, and falls back to 0 when no listing is attached instead
        // of dereferencing null.
        return (this.listing != null) ? this.listing.priceLow : 0;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin#getRank()
     */
    @Override
    public final Integer getRank() {
        // Boxing the primitive rank means this never returns null, and a rank that was never set
        // reads as 0.
        return this.rank;
    }

    // OVERRIDE OBJECT METHODS

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Intersection is hashed before listing, so with both null the result is 31 * (31 * 1 + 0)
        // + 0 = 961. Any field added to equals must also be added here.
        result = prime * result + ((this.intersection == null) ? 0 : this.intersection.hashCode());
        result = prime * result + ((this.listing == null) ? 0 : this.listing.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ENZIntersectionListing other = (ENZIntersectionListing) obj;
        // A null intersection matches only another null intersection, and the listing below is
        // compared the same way.
        if (this.intersection == null) {
            if (other.intersection != null)
                return false;
        } else if (!this.intersection.equals(other.intersection))
            return false;
        if (this.listing == null) {
            if (other.listing != null)
                return false;
        } else if (!this.listing.equals(other.listing))
            return false;
        return true;
    }

    /**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() { return 0;}

    /**
     * Constructor implementation for Parcelable
     *
     * @param in Parcel passed by OS
     */
    protected ENZIntersectionListing(Parcel in) {
        // The read order id, listing, rank must mirror writeToParcel exactly. The intersection is
        // not carried, so an unparceled copy has a null intersection, which changes its equals and
        // hashCode results against the stored row.
        this.id = in.readInt();
        this.listing = in.readParcelable(ENZListing.class.getClassLoader());
        this.rank = in.readInt();
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Unboxing id requires it to be non-null, which holds for this generated key after ORMLite
        // has inserted the row.
        out.writeInt(this.id);
        out.writeParcelable(this.listing, flags);
        out.writeInt(this.rank);
    }

}
