/*
 * Join row linking one listing to one region with a rank, exposing the listing as a physical
 * object with its price and rank through ENZListingJoin. Identity is the listing and region pair,
 * so the generated id and the rank play no part in equals or hashCode. Parcel reading mirrors
 * writing: id, listing, region, then rank.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;

import java.io.Serializable;

@DatabaseTable
public class ENZRegionListing implements Parcelable, ENZListingJoin, Serializable {
  private static final long serialVersionUID = -320432952184237339L;

  public static final Parcelable.Creator<ENZRegionListing> CREATOR = new Parcelable.Creator<ENZRegionListing>() {
    public ENZRegionListing createFromParcel(Parcel source) {
      return new ENZRegionListing(source);
    }

    public ENZRegionListing[] newArray(int size) {
      return new ENZRegionListing[size];
    }
  };

  @DatabaseField(generatedId = true, columnName = "_id")
  private Integer id;
  @DatabaseField(foreign = true, columnName = "listing_id", foreignAutoRefresh = true)
  public ENZListing listing;
  @DatabaseField(foreign = true, columnName = "region_id", foreignAutoRefresh = true)
  public ENZRegion region;
  @DatabaseField(columnName = "rank")
  public int rank;

  public ENZRegionListing() {
    super();
  }

  @Override
  public ENZPhysicalObject getPhysicalObject() {
    return this.listing;
  }

  @Override
  public double getPrice() {
    // The listing's priceLow, or 0 when no listing is set.
    return (null != this.listing ? this.listing.priceLow : 0);
  }

  @Override
  public Integer getRank() {
    // Boxes the int rank, so the result is never null.
    return this.rank;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Combines the two hashes as 31*(31+h(listing))+h(region), where a null part counts as 0,
    // agreeing with equals.
    result = prime * result + ((this.listing == null) ? 0 : this.listing.hashCode());
    return prime * result + ((this.region == null) ? 0 : this.region.hashCode());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    // Two joins with the same listing and region but a different rank or id are equal.
    ENZRegionListing other = (ENZRegionListing) obj;
    if (this.listing == null) {
      if (other.listing != null) {
        return false;
      }
    }
    else if (!this.listing.equals(other.listing)) {
      return false;
    }
    if (this.region == null) {
      if (other.region != null) {
        return false;
      }
    }
    else if (!this.region.equals(other.region)) {
      return false;
    }
    return true;
  }

  /**
   * Restores the id, listing, region and rank written by writeToParcel.
   */
  protected ENZRegionListing(Parcel in) {
    this.id = in.readInt();
    this.listing = in.readParcelable(ENZListing.class.getClassLoader());
    this.region = in.readParcelable(ENZRegion.class.getClassLoader());
    this.rank = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeParcelable(this.listing, flags);
    dest.writeParcelable(this.region, flags);
    dest.writeInt(this.rank);
  }
}
