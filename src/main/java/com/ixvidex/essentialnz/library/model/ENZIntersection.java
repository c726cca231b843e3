package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.interfaces.ENZAssetContainer;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.library.util.ENZLatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class representing intersections location objects in the ENZ domain
 */
@DatabaseTable
public class ENZIntersection extends ENZModel implements Parcelable, ENZPhysicalObject, Serializable {

    /**
     * The serialized form of this class is checked against this value; changing it makes
     * previously serialized intersections fail to deserialize.
     */
    private static final long serialVersionUID = 888925273732445356L;

    /** Static Parcelable.Creator implementation so that ENZ objects can be passed between Android Activities */
    public static final Parcelable.Creator<ENZIntersection> CREATOR = new Parcelable.Creator<ENZIntersection>() {
        @Override
        public final ENZIntersection createFromParcel(Parcel in) {
            return new ENZIntersection(in);
        }
        @Override
        public final ENZIntersection[] newArray(int size) {
            return new ENZIntersection[size];
        }
    };

    /**
     * The article that supplies this intersection's text. When it is null, getDescriptionText and
     * getSubtitle both return null.
     */
    @DatabaseField(columnName = "content", foreign = true, foreignAutoRefresh = true)
    public ENZArticle content;

    /** The region in which this intersection exists */
    @DatabaseField(columnName = "region_id", foreign = true, foreignAutoRefresh = true)
    public ENZRegion region;

    /** The collection of listings that cross through this intersection */
    @ForeignCollectionField(eager = true)
    public Collection<ENZIntersectionListing> activities;

    /** The collection of features (articles) that cross through this intersection */
    @ForeignCollectionField(eager = true)
    public Collection<ENZIntersectionArticle> features;

    /**
     * Default constructor provided by ORM Lite
     */
    public ENZIntersection() {/* Blank */}

    /**
     * @param id unique identifier of ENZIntersection
     */
    public ENZIntersection(String id) {
        super();
        this.id = id;
    }

    // ACCESSORS

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject#getLabel()
     */
    @Override
    public final String getLabel() {
        return this.label;
    }

    /**
     * @return the long text description of the ENZIntersection
     */
    public final String getDescriptionText() {
        return (this.content != null) ? this.content.descriptionText : null;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.ENZModel#getSubtitle()
     */
    @Override
    public final String getSubtitle() {
        return (this.content != null) ? this.content.tagDescription : null;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject#hasLocation()
     */
    @Override
    public final boolean hasLocation() {
        // A zero latitude or a zero longitude counts as having no position. A point exactly on the
        // equator or the prime meridian is therefore hidden; for example (-41.3, 0.0) is not
        // visible.
        return 0.0 != this.latitude && 0.0 != this.longitude;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject#getLatLng()
     */
    @Override
    public final ENZLatLng getLatLng() {
        // Null whenever hasLocation is false, so callers must check for null before plotting.
        return this.hasLocation() ? new ENZLatLng(this.latitude, this.longitude) : null;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject#asAssetContainer()
     */
    @Override
    public final ENZAssetContainer asAssetContainer() {
        return this.content;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject#getLatitude()
     */
    @Override
    public final double getLatitude() {
        return this.latitude;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject#getLongitude()
     */
    @Override
    public final double getLongitude() {
        return this.longitude;
    }

    /**
     * @see ENZPhysicalObject#getFilterTypes()
     */
    @Override
    public final ArrayList<ENZFilterType> getFilterTypes() {
        // This is always a new empty list, so hasType below returns false for every label.
        return new ArrayList<>();
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject#hasType(String)
     */
    @Override
    public final boolean hasType(String query) {
        for (ENZFilterType type : this.getFilterTypes()) {
            if (type.label.equals(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject#getMapIcon()
     */
    @Override
    public final String getMapIcon() {
        return null;
    }

    // ANDROID PARCELABLE PATTERN /  ANDROID

    /**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Constructor implementation for Parcelable
     *
     * @param in Parcel passed by OS
     */
    protected ENZIntersection(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, starting with the
        // superclass state. Any change to one side must be mirrored on the other.
        super(in);
        this.content = in.readParcelable(ENZArticle.class.getClassLoader());
        this.region = in.readParcelable(ENZRegion.class.getClassLoader());
        List<ENZIntersectionListing> activities = new ArrayList<ENZIntersectionListing>();
        // A null collection written by writeToParcel comes back here as an empty list, not as
        // null.
        in.readTypedList(activities, ENZIntersectionListing.CREATOR);
        this.activities = activities;
        List<ENZIntersectionArticle> features = new ArrayList<ENZIntersectionArticle>();
        in.readTypedList(features, ENZIntersectionArticle.CREATOR);
        this.features = features;
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(this.content, flags);
        out.writeParcelable(this.region, flags);
        List<ENZIntersectionListing> activities = null;
        if (this.activities != null) {
            // writeTypedList takes a List. A collection that already is one is passed as it is;
            // any other collection is copied into an ArrayList first.
            if (this.activities instanceof List) {
                activities = (List<ENZIntersectionListing>)this.activities;
            } else {
                activities = new ArrayList<ENZIntersectionListing>(this.activities);
            }
        }
        // Each join writes only its id, target and rank, not its intersection, so writing the list
        // never recurses back into this object.
        out.writeTypedList(activities);
        List<ENZIntersectionArticle> features = null;
        if (this.features != null) {
            if (this.features instanceof List) {
                features = (List<ENZIntersectionArticle>)this.features;
            } else {
                features = new ArrayList<ENZIntersectionArticle>(this.features);
            }
        }
        out.writeTypedList(features);
    }

}
