/*
 * Holds a listing row mapped by ORMLite, with its region, city, primary asset and eager join
 * collections for languages, gallery assets and filter types, and serves them through the
 * asset-container and physical-object interfaces. The join collections are unwrapped on demand:
 * getFilterTypes, getAssets and getLanguagesSupported map each join row to the object it points
 * at. The has... checks build on those getters and on ENZStringUtil emptiness tests. The same
 * fields also travel through an Android Parcel, where the Parcel constructor must read values in
 * exactly the order writeToParcel writes them, after the ENZModel base fields.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.interfaces.ENZAssetContainer;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZIsiteListingJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZLanguageListingJoin;
import com.ixvidex.essentialnz.library.util.ENZArrayUtil;
import com.ixvidex.essentialnz.library.util.ENZLatLng;
import com.ixvidex.essentialnz.library.util.ENZStringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable
public class ENZListing extends ENZModel implements Parcelable, ENZAssetContainer, ENZPhysicalObject, Serializable {
  private static final long serialVersionUID = -2192668591565994279L;

  /**
   * Android finds this by name to rebuild listings through the Parcel constructor.
   */
  public static final Parcelable.Creator<ENZListing> CREATOR = new Parcelable.Creator() {
    public ENZListing createFromParcel(Parcel source) {
      return new ENZListing(source);
    }

    public ENZListing[] newArray(int size) {
      return new ENZListing[size];
    }
  };
  @DatabaseField(columnName = "altIntroText")
  public String altIntroText;
  @DatabaseField(columnName = "bookingLink")
  public String bookingLink;
  @DatabaseField(columnName = "descriptionText")
  public String descriptionText;
  @DatabaseField(columnName = "email")
  public String email;
  @DatabaseField(columnName = "facebookUrl")
  public String facebookUrl;
  @DatabaseField(columnName = "fax")
  public String fax;
  @DatabaseField(columnName = "features")
  public String features;
  @DatabaseField(columnName = "freephone")
  public String freephone;
  @DatabaseField(columnName = "numberOfRooms")
  public int numberOfRooms;
  @DatabaseField(columnName = "operationalHours")
  public String operationalHours;
  @DatabaseField(columnName = "operatingMonths")
  public String operatingMonths;
  @DatabaseField(columnName = "phone")
  public String phone;
  @DatabaseField(columnName = "physicalAddress")
  public String physicalAddress;
  @DatabaseField(columnName = "priceHigh")
  public String priceHigh;
  @DatabaseField(columnName = "priceLow")
  public double priceLow;
  @DatabaseField(columnName = "proximityToAirport")
  public String proximityToAirport;
  @DatabaseField(columnName = "proximityToCoach")
  public String proximityToCoach;
  @DatabaseField(columnName = "proximityToTown")
  public String proximityToTown;
  @DatabaseField(columnName = "qualmarkUrl")
  public String qualmarkUrl;
  @DatabaseField(columnName = "summaryText")
  public String summaryText;
  @DatabaseField(columnName = "tagDescription")
  public String tagDescription;
  @DatabaseField(columnName = "tripAdvisorRatingImageUrl")
  public String tripAdvisorRatingImageUrl;
  @DatabaseField(columnName = "tripAdvisorReviewCount")
  public String tripAdvisorReviewCount;
  @DatabaseField(columnName = "tripAdvisorUrl")
  public String tripAdvisorUrl;
  @DatabaseField(columnName = "twitterUrl")
  public String twitterUrl;
  @DatabaseField(columnName = "websiteLink")
  public String websiteLink;
  @DatabaseField(columnName = "youtubeUrl")
  public String youtubeUrl;
  @DatabaseField(columnName = "isTour")
  public boolean isTour;
  @DatabaseField(columnName = "mapIcon")
  public String mapIcon;

  @DatabaseField(columnName = "region", foreign = true, foreignAutoRefresh = true)
  public ENZRegion region;
  @DatabaseField(columnName = "city", foreign = true)
  public ENZRegion city;    // WARN: *Not* eager-loaded.
  @DatabaseField(columnName = "primaryAsset", foreign = true, foreignAutoRefresh = true)
  public ENZAsset primaryAsset;
  /**
   * Eager, so these three are filled when the listing row is loaded.
   */
  @ForeignCollectionField(eager = true)
  public Collection<ENZLanguageListingJoin> languagesSupported;
  @ForeignCollectionField(eager = true)
  public Collection<ENZAssetListingJoin> galleryAssets;
  @ForeignCollectionField(eager = true)
  public Collection<ENZFilterTypeJoin> types;
  /**
   * These two are lazy and are left out of writeToParcel, so a listing rebuilt from a parcel has
   * them null.
   */
  @ForeignCollectionField
  protected Collection<ENZRegionListing> regionListings;
  @ForeignCollectionField
  protected Collection<ENZIsiteListingJoin> isiteRegions;

  public ENZListing() {
    super();
  }

  /**
   * Sets only the primary key; every other field keeps its Java default (null, 0 or false).
   */
  public ENZListing(String id) {
    super();
    this.id = id;
  }

  /**
   * False for a null or zero-length string; a string of spaces counts as present.
   */
  public boolean hasQualmarkUrl() {
    return qualmarkUrl != null && qualmarkUrl.length() > 0;
  }

  @Override
  public String getLabel() {
    return this.label;
  }

  public String getDescriptionText() {
    return this.descriptionText;
  }

  public String getSummaryText() {
    return summaryText;
  }

  @Override
  public String getSubtitle() {
    return this.tagDescription;
  }

  @Override
  public ArrayList<ENZFilterType> getFilterTypes() {
    // A new list is built on each call; it is empty when types is null or empty, and it holds
    // whatever each join's type field holds, null included.
    ArrayList<ENZFilterType> filterTypes = new ArrayList<>();
    if (this.types != null && this.types.size() > 0) {
      for (ENZFilterTypeJoin j : this.types) {
        filterTypes.add(j.type);
      }
    }
    return filterTypes;
  }

  @Override
  public boolean hasType(String query) {
    // Exact, case-sensitive String.equals against each filter type's label, rebuilding the list
    // through getFilterTypes on every call.
    for (ENZFilterType f : this.getFilterTypes()) {
      if (f.label.equals(query)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasLocation() {
    // Either coordinate being exactly 0.0 counts as no location, so a point on the equator or the
    // prime meridian is reported as missing.
    return (0.0 != this.latitude && 0.0 != this.longitude);
  }

  @Override
  public ENZLatLng getLatLng() {
    // Null whenever hasLocation is false, so callers must check before using the result.
    return !this.hasLocation() ? null : new ENZLatLng(this.latitude, this.longitude);
  }

  @Override
  public String getMapIcon() {
    return mapIcon;
  }

  @Override
  public List<ENZAsset> getAssets() {
    // Returns null, not an empty list, when galleryAssets is null; ENZModel.getFirstAsset and
    // getGalleryAssets treat both null and empty as no gallery and fall back to primaryAsset.
    return galleryAssets == null ? null : ENZArrayUtil.map(galleryAssets, new ENZArrayUtil.MapFunction() {
      @Override
      public Object apply(Object i) {
        return ((ENZAssetListingJoin) i).asset;
      }
    });
  }

  public List<ENZLanguageSupport> getLanguagesSupported() {
    // Returns null when languagesSupported is null, otherwise one language per join row.
    return languagesSupported == null ? null : ENZArrayUtil.map(languagesSupported, new ENZArrayUtil.MapFunction() {
      @Override
      public Object apply(Object i) {
        return ((ENZLanguageListingJoin) i).language;
      }
    });
  }

  @Override
  public ENZAsset getAsset() {
    return this.primaryAsset;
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
   * Reads in the same order writeToParcel writes; adding or moving a field on one side without the
   * other shifts every later read. Base fields come first through super(in).
   */
  protected ENZListing(Parcel in) {
    super(in);
    altIntroText = in.readString();
    bookingLink = in.readString();
    descriptionText = in.readString();
    email = in.readString();
    facebookUrl = in.readString();
    fax = in.readString();
    features = in.readString();
    freephone = in.readString();
    numberOfRooms = in.readInt();
    operationalHours = in.readString();
    operatingMonths = in.readString();
    phone = in.readString();
    physicalAddress = in.readString();
    priceHigh = in.readString();
    priceLow = in.readDouble();
    proximityToAirport = in.readString();
    proximityToCoach = in.readString();
    proximityToTown = in.readString();
    qualmarkUrl = in.readString();
    summaryText = in.readString();
    tagDescription = in.readString();
    tripAdvisorRatingImageUrl = in.readString();
    tripAdvisorReviewCount = in.readString();
    tripAdvisorUrl = in.readString();
    twitterUrl = in.readString();
    websiteLink = in.readString();
    youtubeUrl = in.readString();
    // isTour travels as a single byte, 1 for true and 0 for false.
    isTour = in.readByte() != 0;
    mapIcon = in.readString();
    region = in.readParcelable(ENZRegion.class.getClassLoader());
    city = in.readParcelable(ENZRegion.class.getClassLoader());
    primaryAsset = in.readParcelable(ENZAsset.class.getClassLoader());
    // Each join collection becomes a fresh ArrayList filled by readTypedList, so an unparceled
    // listing holds plain lists rather than database-backed collections.
    languagesSupported = new ArrayList<>();
    in.readTypedList((List<ENZLanguageListingJoin>) languagesSupported, ENZLanguageListingJoin.CREATOR);
    galleryAssets = new ArrayList<>();
    in.readTypedList((List<ENZAssetListingJoin>) galleryAssets, ENZAssetListingJoin.CREATOR);
    types = new ArrayList<>();
    in.readTypedList((List<ENZFilterTypeJoin>) types, ENZFilterTypeJoin.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Base ENZModel fields must be written first to line up with super(in) in the Parcel
    // constructor.
    super.writeToParcel(dest, flags);
    dest.writeString(altIntroText);
    dest.writeString(bookingLink);
    dest.writeString(descriptionText);
    dest.writeString(email);
    dest.writeString(facebookUrl);
    dest.writeString(fax);
    dest.writeString(features);
    dest.writeString(freephone);
    dest.writeInt(numberOfRooms);
    dest.writeString(operationalHours);
    dest.writeString(operatingMonths);
    dest.writeString(phone);
    dest.writeString(physicalAddress);
    dest.writeString(priceHigh);
    dest.writeDouble(priceLow);
    dest.writeString(proximityToAirport);
    dest.writeString(proximityToCoach);
    dest.writeString(proximityToTown);
    dest.writeString(qualmarkUrl);
    dest.writeString(summaryText);
    dest.writeString(tagDescription);
    dest.writeString(tripAdvisorRatingImageUrl);
    dest.writeString(tripAdvisorReviewCount);
    dest.writeString(tripAdvisorUrl);
    dest.writeString(twitterUrl);
    dest.writeString(websiteLink);
    dest.writeString(youtubeUrl);
    dest.writeByte((byte) (isTour ? 1 : 0));
    dest.writeString(mapIcon);
    dest.writeParcelable(region, flags);
    dest.writeParcelable(city, flags);
    // Nested objects go through their own writeToParcel; a null one is written as null and read
    // back as null by readParcelable.
    dest.writeParcelable(primaryAsset, flags);
    // writeTypedList needs a List, so a collection that is not one, as an ORMLite foreign
    // collection may be, is copied into an ArrayList first; null is passed straight through.
    dest.writeTypedList(this.languagesSupported == null ? null : this.languagesSupported instanceof List ? (List<ENZLanguageListingJoin>) this.languagesSupported : new ArrayList<>(this.languagesSupported));
    dest.writeTypedList(this.galleryAssets == null ? null : this.galleryAssets instanceof List ? (List<ENZAssetListingJoin>) this.galleryAssets : new ArrayList<>(this.galleryAssets));
    dest.writeTypedList(this.types == null ? null : this.types instanceof List ? (List<ENZFilterTypeJoin>) this.types : new ArrayList<>(this.types));
  }

  public boolean hasContactLinks() {
    // True when any one of freephone, Facebook, Twitter or YouTube is non-empty; phone, email and
    // website are not checked here.
    return (!ENZStringUtil.isEmpty(freephone) || !ENZStringUtil.isEmpty(facebookUrl) || !ENZStringUtil.isEmpty(twitterUrl) || !ENZStringUtil.isEmpty(youtubeUrl));
  }

  public boolean hasOperationalHours() {
    return !ENZStringUtil.isEmpty(operationalHours);
  }

  public boolean hasOperatingMonths() {
    return !ENZStringUtil.isEmpty(operatingMonths);
  }

  public boolean hasLanguages() {
    return !ENZArrayUtil.isEmpty(getLanguagesSupported());
  }

  public boolean hasProximityToAirport() {
    return !ENZStringUtil.isEmpty(proximityToAirport);
  }

  public boolean hasProximityToTown() {
    return !ENZStringUtil.isEmpty(proximityToTown);
  }

  public boolean hasProximityToCoach() {
    return !ENZStringUtil.isEmpty(proximityToCoach);
  }

  public boolean hasFeatures() {
    // The room count alone is enough, so a listing with no feature text but numberOfRooms 3 still
    // reports features.
    return !ENZStringUtil.isEmpty(features) || this.numberOfRooms > 0;
  }

  public boolean hasPriceLow() {
    // A zero or negative priceLow counts as having no low price.
    return priceLow > 0;
  }

  public boolean isPriceZero() {
    // Needs no positive priceLow and a priceHigh of exactly "0" or "0.0": priceLow 0 with
    // priceHigh "0.0" gives true, while priceHigh "0.00", or priceLow 10, gives false.
    return !hasPriceLow() && null != priceHigh && (priceHigh.equals("0") || priceHigh.equals("0.0"));
  }
}
