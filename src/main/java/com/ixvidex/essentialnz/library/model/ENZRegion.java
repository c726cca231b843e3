/*
 * Models a region row with a parent region, an article holding its text and assets, and lazy
 * collections of ranked listings, isite joins and intersections. Description, subtitle and assets
 * are delegated to content, so a region without an article has none of them. fetchRelatedData
 * copies the lazy collections into plain lists and clears the activity cache, which
 * getActivityListings refills on its next call. Only the base fields, parent label, region type,
 * parent region and content are parceled; the collections are not.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.interfaces.ENZAssetContainer;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.library.model.joins.ENZIsiteListingJoin;
import com.ixvidex.essentialnz.library.util.ENZArrayUtil;
import com.ixvidex.essentialnz.library.util.ENZLatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable
public class ENZRegion extends ENZModel implements Parcelable, ENZPhysicalObject, Serializable {
  private static final long serialVersionUID = -8619097109121711909L;

  public static final Creator<ENZRegion> CREATOR = new Creator() {
    @Override
    public ENZRegion createFromParcel(Parcel source) {
      return new ENZRegion(source);
    }

    @Override
    public ENZRegion[] newArray(int size) {
      return new ENZRegion[size];
    }
  };
  /**
   * Transient, so Java serialization skips it; getActivityListings rebuilds it on demand.
   */
  private transient List<ENZRegionListing> cachedActivities;
  @DatabaseField(columnName = "parentLabel")
  public String parentLabel;
  @DatabaseField(columnName = "regionType")
  public String regionType; // RegionType

  @DatabaseField(columnName = "parentRegion", foreign = true, foreignAutoRefresh = true)
  public ENZRegion parentRegion;
  @DatabaseField(columnName = "content", foreign = true, foreignAutoRefresh = true)
  public ENZArticle content;
  @ForeignCollectionField
  public Collection<ENZRegionListing> activities;
  @ForeignCollectionField
  public Collection<ENZIsiteListingJoin> isites;
  @ForeignCollectionField
  public Collection<ENZIntersection> intersections;

  public ENZRegion() {
    super();
  }

  public ENZRegion(String id) {
    super();
    this.id = id;
  }

  @Override
  public String getLabel() {
    return this.label;
  }

  public String getDescriptionText() {
    return (this.content != null ? this.content.descriptionText : null);
  }

  @Override
  public String getSubtitle() {
    return (this.content != null ? this.content.tagDescription : null);
  }

  @Override
  public boolean hasLocation() {
    return (0.0 != this.latitude && 0.0 != this.longitude);
  }

  @Override
  public ENZLatLng getLatLng() {
    return !this.hasLocation() ? null : new ENZLatLng(this.latitude, this.longitude);
  }

  /**
   * Builds a file name from the id: overlay true with id abc gives map_masked_abc.png, and false
   * gives map_full_abc.png.
   */
  public String getMapImageName(boolean overlay) {
    String format = (overlay ? "map_masked_%s.png" : "map_full_%s.png");
    return String.format(format, this.id);
  }

  @Override
  public ENZAssetContainer asAssetContainer() {
    return this.content;
  }

  /**
   * Reads the lazy collections (activities, isites, intersections) from the database into plain
   * lists, so they can be used away from the database thread.
   */
  public void fetchRelatedData() {
    // Cleared first so the next getActivityListings copies the refreshed activities instead of
    // returning an old list.
    this.cachedActivities = null;
    this.activities = (null == this.activities) ? null : new ArrayList<>(this.activities);
    this.isites = (null == this.isites) ? null : new ArrayList<>(this.isites);
    this.intersections = (null == this.intersections) ? null : new ArrayList<>(this.intersections);
  }

  public List<ENZRegionListing> getActivityListings() {

    // A fresh empty list on each call, not cached, when there are no activities.
    if (null == this.activities) {
      return new ArrayList<>();
    }

    // Copied only once; later changes to activities stay hidden until fetchRelatedData clears the
    // cache.
    if (null == this.cachedActivities) {
      this.cachedActivities = new ArrayList<>(this.activities);
    }

    return this.cachedActivities;
  }

  public List<ENZListing> getListings() {
    // A new empty list when isites is null or empty, otherwise one listing per isite join.
    return (null == this.isites || 0 == this.isites.size()) ? new ArrayList<ENZListing>() : ENZArrayUtil.map(this.isites, new ENZArrayUtil.MapFunction() {
      @Override
      public Object apply(Object i) {
        return ((ENZIsiteListingJoin) i).listing;
      }
    });
  }

  @Override
  public double getLatitude() {
    return this.latitude;
  }

  @Override
  public double getLongitude() {
    return this.longitude;
  }

  /**
   * Always empty, so hasType is false for every region.
   */
  @Override
  public ArrayList<ENZFilterType> getFilterTypes() {
    return new ArrayList<>();
  }

  @Override
  public boolean hasType(String query) {
    for (ENZFilterType f : this.getFilterTypes()) {
      if (f.label.equals(query)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getMapIcon() {
    // Regions carry no map icon.
    return null;
  }

  /**
   * Reads after the base fields, in writeToParcel's order; parentRegion nests another region
   * parcel, which in turn reads its own parent.
   */
  protected ENZRegion(Parcel in) {
    super(in);
    this.parentLabel = in.readString();
    this.regionType = in.readString();
    this.parentRegion = in.readParcelable(ENZRegion.class.getClassLoader());
    this.content = in.readParcelable(ENZArticle.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.parentLabel);
    dest.writeString(this.regionType);
    dest.writeParcelable(this.parentRegion, flags);
    dest.writeParcelable(this.content, flags);
  }

  public enum RegionType {
    region,
    city,
    activity
  }
}
