/*
 * Base class for the ORMLite-mapped models, keyed by the string id column and carrying a shared
 * label, base URL, map zoom, coordinates and search flag. Equality and hashing use only the id and
 * the exact runtime class. The asset helpers reach assets through asAssetContainer, which
 * subclasses may override; they prefer the gallery and fall back to the single asset. Subclass
 * parcel code calls the Parcel constructor and writeToParcel first, so these base fields always
 * lead the parcel.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.ixvidex.essentialnz.library.model.interfaces.ENZAssetContainer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public abstract class ENZModel extends BaseDaoEnabled<ENZModel, String> implements Parcelable, Serializable {
  private static final long serialVersionUID = 6830193479962548317L;

  @DatabaseField(columnName = "_id", id = true)
  public String id;
  @DatabaseField(columnName = "baseUrl")
  public String baseUrl;
  @DatabaseField(columnName = "gmapZoom")
  public int gmapZoom;
  @DatabaseField(columnName = "label")
  public String label;
  @DatabaseField(columnName = "latitude")
  public double latitude;
  @DatabaseField(columnName = "longitude")
  public double longitude;
  @DatabaseField(columnName = "nameKey")
  public String nameKey;
  @DatabaseField(columnName = "searchable")
  public boolean searchable;

  public ENZModel() {
    super();
  }

  public abstract String getLabel();

  /**
   * Prefixes baseUrl with a fixed site address; a null baseUrl is formatted as the text null.
   */
  public final String getFullUrl() {
    return String.format("http://www.tourism-portal.example%s", this.baseUrl);
  }

  public ENZAssetContainer asAssetContainer() {
    // Null when the runtime class does not implement ENZAssetContainer, which makes both asset
    // helpers below return null.
    return (this instanceof ENZAssetContainer) ? ((ENZAssetContainer) this) : null;
  }

  /**
   * Takes the first gallery asset; with a null or empty gallery it uses getAsset, which may itself
   * be null.
   */
  public final ENZAsset getFirstAsset() {
    ENZAsset asset = null;
    ENZAssetContainer apc = this.asAssetContainer();
    if (apc != null) {
      List<ENZAsset> assets = apc.getAssets();
      if (assets != null && assets.size() > 0) {
        asset = assets.get(0);
      }
      else {
        asset = apc.getAsset();
      }
    }
    return asset;
  }

  public final List<ENZAsset> getGalleryAssets() {
    List<ENZAsset> assets = null;
    ENZAssetContainer apc = this.asAssetContainer();
    if (null != apc) {
      assets = apc.getAssets();
      if (null == assets || 0 == assets.size()) {
        ENZAsset asset = apc.getAsset();
        // Arrays.asList gives a fixed-size list, so callers cannot add to this fallback.
        assets = (null != asset) ? Arrays.asList(asset) : null;
      }
    }
    return assets;
  }

  public final String getAbsoluteUrl() {
    return String.format("http://www.tourism-portal.example%s", baseUrl);
  }

  @Override
  public int hashCode() {
    // Agrees with equals: the same id gives the same hash, and every object with a null id hashes
    // to 31.
    return 31 + (this.id == null ? 0 : this.id.hashCode());
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class check, so an ENZListing and an ENZRegion with the same id are never equal, while
    // two objects of one class that both have null ids are.
    if (getClass() != obj.getClass()) {
      return false;
    }
    ENZModel that = (ENZModel) obj;
    if (this.id == null) {
      return (that.id == null);
    }
    else {
      return this.id.equals(that.id);
    }
  }

  /**
   * Read order must match writeToParcel field for field.
   */
  protected ENZModel(Parcel in) {
    this.id = in.readString();
    this.baseUrl = in.readString();
    this.gmapZoom = in.readInt();
    this.label = in.readString();
    this.latitude = in.readDouble();
    this.longitude = in.readDouble();
    this.nameKey = in.readString();
    this.searchable = in.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.baseUrl);
    dest.writeInt(this.gmapZoom);
    dest.writeString(this.label);
    dest.writeDouble(this.latitude);
    dest.writeDouble(this.longitude);
    dest.writeString(this.nameKey);
    dest.writeByte((byte) (this.searchable ? 1 : 0));
  }
}
