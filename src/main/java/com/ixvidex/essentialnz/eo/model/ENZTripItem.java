/*
 * ORMLite row for one trip entry. Each public constructor sets exactly one of the listing, article
 * or itinerary columns to that model's id. deleteTimeStamp marks a soft delete, and the removal
 * job sets it when keeping the row for a signed-in user. Parcelable support carries all six fields
 * in one fixed order.
 */
package com.ixvidex.essentialnz.eo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZItinerary;
import com.ixvidex.essentialnz.library.model.ENZListing;

import java.io.Serializable;

/**
 * Object used to keep track of an item in the users trip
 */
@DatabaseTable
public class ENZTripItem implements Parcelable, Serializable {

    /**
     * Changing this value makes earlier Java-serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 5840881577086167514L;

    // Database columns
    public static final String COLUMN_CREATETIMESTAMP = "createtimestamp";
    /**
     * These constants repeat the literal columnName strings in the annotations below. Keep both in
     * step, or queries such as queryForEq on COLUMN_LISTING will name a column that does not
     * exist.
     */
    public static final String COLUMN_DELETETIMESTAMP = "deletetimestamp";
    public static final String COLUMN_LISTING = "listing";
    public static final String COLUMN_ARTICLE = "article";
    public static final String COLUMN_ITINERARY = "itinerary";

    /**
     * The database assigns this id on insert, so it stays null on objects not yet stored.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    @DatabaseField(columnName = "createtimestamp")
    public Long createTimeStamp;
    /**
     * Time at which the item was marked as deleted
     */
    @DatabaseField(columnName = "deletetimestamp")
    public Long deleteTimeStamp;

    /**
     * All three uniqueCombo columns form one combined unique constraint across listing, article
     * and itinerary.
     */
    @DatabaseField(columnName = "listing", uniqueCombo = true)
    public String listing;
    @DatabaseField(columnName = "article", uniqueCombo = true)
    public String article;
    @DatabaseField(columnName = "itinerary", uniqueCombo = true)
    public String itinerary;

    /**
     * Empty constructor for ORMLite database
     */
    public ENZTripItem() {

    }

    public ENZTripItem(ENZListing listing) {
        this.listing = listing.id;
    }

    public ENZTripItem(ENZArticle article) {
        this.article = article.id;
    }

    public ENZTripItem(ENZItinerary itinerary) {
        this.itinerary = itinerary.id;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: id, listing, article,
     * itinerary, createTimeStamp, deleteTimeStamp.
     */
    protected ENZTripItem(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        listing = in.readString();
        article = in.readString();
        itinerary = in.readString();
        createTimeStamp = (Long) in.readValue(Long.class.getClassLoader());
        deleteTimeStamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    // Parcelable

    @Override public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps null for id, createTimeStamp and deleteTimeStamp. The strings may
        // be null.
        dest.writeValue(id);
        dest.writeString(listing);
        dest.writeString(article);
        dest.writeString(itinerary);
        dest.writeValue(createTimeStamp);
        dest.writeValue(deleteTimeStamp);
    }

    /**
     * Creator for restoring data from parcelable
     */
    public static final Creator<ENZTripItem> CREATOR = new Creator<ENZTripItem>() {
        @Override public ENZTripItem createFromParcel(Parcel in) {
            return new ENZTripItem(in);
        }

        @Override public ENZTripItem[] newArray(int size) {
            return new ENZTripItem[size];
        }
    };
}
