/*
 * Records that a listing supports one language, as an ORMLite row and as a Parcelable. equals and
 * hashCode use only the language and the listing. Writing to a parcel keeps the id and the
 * language and drops the listing, so a join read back from a parcel has a null listing and matches
 * only joins whose listing is null as well.
 */
package com.ixvidex.essentialnz.library.model.joins;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZLanguageSupport;
import com.ixvidex.essentialnz.library.model.ENZListing;

import java.io.Serializable;

/**
 * Relates a Listing to a language it supports. Equality is on the language and listing only. The
 * listing is not parceled, since the listing parcels its joins.
 */
@DatabaseTable
public class ENZLanguageListingJoin implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ENZLanguageListingJoin> CREATOR = new Parcelable.Creator<ENZLanguageListingJoin>() {
        @Override
        public ENZLanguageListingJoin createFromParcel(Parcel in) {
            return new ENZLanguageListingJoin(in);
        }

        @Override
        public ENZLanguageListingJoin[] newArray(int size) {
            return new ENZLanguageListingJoin[size];
        }
    };

    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    /**
     * Auto-refreshed, so the full language object arrives with the row.
     */
    @DatabaseField(columnName = "language_id", foreign = true, foreignAutoRefresh = true)
    public ENZLanguageSupport language;

    /**
     * Not refreshed and not parceled; after loading it holds only the listing id.
     */
    @DatabaseField(columnName = "listing_id", foreign = true)
    public ENZListing listing;

    public ENZLanguageListingJoin() { /* Blank constructor provided by ORM Lite */ }

    public ENZLanguageListingJoin(ENZLanguageSupport language, ENZListing listing) {
        this.language = language;
        this.listing = listing;
    }

    @Override
    public int hashCode() {
        // A null side counts as 0; for example, a join with both sides null hashes to 0.
        return 31 * (language == null ? 0 : language.hashCode()) + (listing == null ? 0 : listing.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ENZLanguageListingJoin other = (ENZLanguageListingJoin) obj;
        return (language == null ? other.language == null : language.equals(other.language))
                && (listing == null ? other.listing == null : listing.equals(other.listing));
    }

    /**
     * Mirrors writeToParcel field for field: a boxed id, which may be null, then the language.
     */
    protected ENZLanguageListingJoin(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.language = in.readParcelable(ENZLanguageSupport.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without the same change in the Parcel constructor makes the reads
        // misaligned.
        dest.writeValue(this.id);
        dest.writeParcelable(this.language, flags);
    }
}
