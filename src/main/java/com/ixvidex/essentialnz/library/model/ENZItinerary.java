/*
 * Holds a travel itinerary as an ORMLite row with text, a primary asset, highlights, duration,
 * distance, and two join collections for gallery assets and filter types. The inherited label,
 * latitude and longitude back the ENZPhysicalObject methods, while ENZArrayUtil.map turns each
 * join collection into a plain list of assets or filter types. Gallery joins load eagerly with the
 * row, but the type joins use ORMLite's lazy collection, which queries the database when iterated.
 * Only the plain fields and the primary asset go through a Parcel, so a rebuilt copy has no
 * gallery or types.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.interfaces.ENZAssetContainer;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetItineraryJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeItineraryJoin;
import com.ixvidex.essentialnz.library.util.ENZArrayUtil;
import com.ixvidex.essentialnz.library.util.ENZLatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class representing Itineraries in the ENZ domain
 */
@DatabaseTable
public class ENZItinerary extends ENZModel  implements Parcelable, ENZAssetContainer, ENZPhysicalObject, Serializable {

    private static final long serialVersionUID = -5548498202565192328L;

    public ENZItinerary() { /* Blank */}

    /**
     * Sets only the id inherited from ENZModel, and all other fields keep their defaults until
     * loaded or assigned.
     */
    public ENZItinerary(String id) {
        super();
        this.id = id;
    }

    /** Static Parcelable.Creator implementation so that ENZ objects can be passed between Android Activities */
    public static final Parcelable.Creator<ENZItinerary> CREATOR = new Parcelable.Creator<ENZItinerary>() {
        @Override
        public final ENZItinerary createFromParcel(Parcel in) {
            return new ENZItinerary(in);
        }
        @Override
        public final ENZItinerary[] newArray(int size) {
            return new ENZItinerary[size];
        }
    };

    @DatabaseField(columnName = "contentString")
    public String contentString;

    @DatabaseField(columnName = "descriptionText")
    public String descriptionText;

    /** The primary asset for this Itinerary */
    @DatabaseField(columnName = "primaryAsset", foreign = true, foreignAutoRefresh = true)
    public ENZAsset primaryAsset;

    /** The optional collection of assets displayed in a gallery */
    @ForeignCollectionField(eager = true)
    public Collection<ENZAssetItineraryJoin> galleryAssets;

    /** ENZ visual identifier for this Itinerary */
    @DatabaseField(columnName = "mapIcon")
    public String mapIcon;

    /** Semicolon-separated highlights */
    @DatabaseField(columnName = "highlights")
    public String highlights;

    /** Total duration of itinerary */
    @DatabaseField(columnName = "totalDurationInDays")
    public double totalDurationInDays;

    /** Total distance of itinerary */
    @DatabaseField(columnName = "totalDistanceInKM")
    public int totalDistanceInKM;

    /** The types that apply to this Itinerary */
    @ForeignCollectionField
    public Collection<ENZFilterTypeItineraryJoin> types;

    // ACCESSORS

    @Override
    public final String getLabel() {
        return this.label;
    }

    public final String getDescriptionText() {
        return this.descriptionText;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final boolean hasLocation() {
        // A zero in either coordinate counts as no location. For example, latitude -41.3 with
        // longitude 0.0 gives false.
        return 0.0 != this.latitude && 0.0 != this.longitude;
    }

    @Override
    public final ENZLatLng getLatLng() {
        // Callers get null, not a point at 0, 0, whenever hasLocation is false, so they must test
        // the result before plotting.
        return this.hasLocation() ? new ENZLatLng(this.latitude, this.longitude) : null;
    }

    @Override
    public final double getLatitude() {
        return this.latitude;
    }

    @Override
    public final double getLongitude() {
        return this.longitude;
    }

    /**
     * @see ENZPhysicalObject#getFilterTypes()
     */
    @Override
    public final ArrayList<ENZFilterType> getFilterTypes() {
        // A null types collection gives an empty list, so callers can iterate without a null
        // check. Otherwise each join is mapped to its filter type.
        return (this.types == null) ? new ArrayList<ENZFilterType>() : ENZArrayUtil.map(this.types, new ENZArrayUtil.MapFunction<ENZFilterTypeItineraryJoin, ENZFilterType>() {
            @Override
            public final ENZFilterType apply(ENZFilterTypeItineraryJoin object) {
                return object.type;
            }
        });
    }

    /**
     * @see ENZPhysicalObject#hasType(String)
     */
    @Override
    public final boolean hasType(String query) {
        // Compares each type's label to the query exactly and case-sensitively, and returns on the
        // first match. With no types the loop never runs and the result is false.
        for (ENZFilterType type : this.getFilterTypes()) {
            if (type.label.equals(query)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getMapIcon() {
        return this.mapIcon;
    }

    @Override
    public final List<ENZAsset> getAssets() {
        // Unlike getFilterTypes, this returns null rather than an empty list when there is no
        // gallery, which is always the case after unparceling.
        return (this.galleryAssets == null) ? null : ENZArrayUtil.map(this.galleryAssets, new ENZArrayUtil.MapFunction<ENZAssetItineraryJoin, ENZAsset>() {
            @Override
            public final ENZAsset apply(ENZAssetItineraryJoin join) {
                return join.asset;
            }
        });
    }

    @Override
    public final ENZAsset getAsset() {
        return this.primaryAsset;
    }

    public final double getTotalDurationInDays() {
        return this.totalDurationInDays;
    }

    public final String[] getHighlightList() {
        // TextUtils.isEmpty covers both null and empty text and gives an empty array. String.split
        // drops trailing empty pieces but keeps inner ones, so "Lake;Glacier;" gives two items and
        // "Lake;;Glacier" gives three, with an empty middle one.
        return TextUtils.isEmpty(this.highlights) ? new String[0] : this.highlights.split(";");
    }

    // ANDROID PARCELABLE PATTERN /  ANDROID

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
    protected ENZItinerary(Parcel in) {
        // Reads back in exactly the order writeToParcel writes, starting with the ENZModel part.
        // galleryAssets and types are not in the Parcel and stay null.
        super(in);
        this.contentString = in.readString();
        this.descriptionText = in.readString();
        this.primaryAsset = in.readParcelable(ENZAsset.class.getClassLoader());
        this.mapIcon = in.readString();
        this.highlights = in.readString();
        this.totalDurationInDays = in.readDouble();
        this.totalDistanceInKM = in.readInt();
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass part must be written first, and the order below must match the Parcel
        // constructor, or every later field is read from the wrong position.
        super.writeToParcel(out, flags);
        out.writeString(this.contentString);
        out.writeString(this.descriptionText);
        out.writeParcelable(this.primaryAsset, flags);
        out.writeString(this.mapIcon);
        out.writeString(this.highlights);
        out.writeDouble(this.totalDurationInDays);
        out.writeInt(this.totalDistanceInKM);
    }

}
