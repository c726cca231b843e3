/*
 * Article row stored by ORMLite, holding text columns, a foreign region and primary asset, and
 * join collections for filter types, gallery assets, popular things and popular locations. The
 * container and physical-object methods turn join rows into the assets or filter types they point
 * at, and build a lat-long only when both coordinates are nonzero. The id, label and coordinates
 * used here are inherited. A Parcel carries the superclass data, the text fields, region, primary
 * asset, regionType and the highlight flag, but not the join collections, so a parcelled copy has
 * them null.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.interfaces.ENZAssetContainer;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularLocation;
import com.ixvidex.essentialnz.library.model.joins.ENZArticlePopularThing;
import com.ixvidex.essentialnz.library.model.joins.ENZAssetArticleJoin;
import com.ixvidex.essentialnz.library.model.joins.ENZFilterTypeArticleJoin;
import com.ixvidex.essentialnz.library.util.ENZArrayUtil;
import com.ixvidex.essentialnz.library.util.ENZLatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable
public class ENZArticle extends ENZModel implements Parcelable, ENZAssetContainer, ENZPhysicalObject, Serializable {
    /**
     * Kept fixed so Java serialization accepts stored copies across builds whose fields stay
     * compatible.
     */
    private static final long serialVersionUID = -1444142341802538575L;

    /**
     * Not a database column; it travels only by Parcel and Java serialization.
     */
    public String regionType;

    public ENZArticle() {
    }

    /**
     * Sets only the inherited id, leaving every other field at its default.
     */
    public ENZArticle(final String id) {
        this.id = id;
    }

    @DatabaseField(columnName = "altIntroText")
    public String altIntroText;

    @DatabaseField(columnName = "author")
    public String author;

    @DatabaseField(columnName = "contentString")
    public String contentString;

    @DatabaseField(columnName = "descriptionText")
    public String descriptionText;

    @DatabaseField(columnName = "footerHtml")
    public String footerHtml;

    @DatabaseField(columnName = "moreDescriptionText")
    public String moreDescriptionText;

    @DatabaseField(columnName = "physicalAddress")
    public String physicalAddress;

    @DatabaseField(columnName = "tagDescription")
    public String tagDescription;

    /**
     * foreignAutoRefresh makes ORMLite load the region's own columns when the article is read, not
     * just its id; the same holds for primaryAsset.
     */
    @DatabaseField(columnName = "region", foreign = true, foreignAutoRefresh = true)
    public ENZRegion region;

    @DatabaseField(columnName = "primaryAsset", foreign = true, foreignAutoRefresh = true)
    public ENZAsset primaryAsset;

    @DatabaseField(columnName = "mapIcon")
    public String mapIcon;

    /**
     * Not eager, so ORMLite fills it lazily and each pass in getFilterTypes reads the join rows
     * from the database.
     */
    @ForeignCollectionField
    public Collection<ENZFilterTypeArticleJoin> types;

    @ForeignCollectionField(eager = true)
    public Collection<ENZAssetArticleJoin> galleryAssets;

    /**
     * The popular-thing rows also hold a separate article field, so foreignFieldName tells ORMLite
     * which one links back to this article.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "parentArticle")
    public Collection<ENZArticlePopularThing> popularThingsToDo;

    @ForeignCollectionField(eager = true, foreignFieldName = "parentArticle")
    public Collection<ENZArticlePopularLocation> popularLocations;

    @DatabaseField(columnName = "isScenicHighlight")
    public boolean isScenicHighlight;

    @Override
    public String getLabel() {
        return label;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    @Override
    public String getSubtitle() {
        return tagDescription;
    }

    @Override
    public boolean hasLocation() {
        // Zero in either coordinate means no location, so (0, 174.7) counts as having none.
        return 0 != latitude && 0 != longitude;
    }

    @Override
    public ENZLatLng getLatLng() {
        return !hasLocation() ? null : new ENZLatLng(latitude, longitude);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ENZAsset> getAssets() {
        // Null when the gallery collection is null; otherwise each join row is mapped to the asset
        // it points at.
        return galleryAssets == null ? null : ENZArrayUtil.map(galleryAssets, new ENZArrayUtil.MapFunction() {
            @Override
            public Object apply(final Object input) {
                return ((ENZAssetArticleJoin) input).asset;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ENZAsset getAsset() {
        return primaryAsset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getLatitude() {
        return latitude;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<ENZFilterType> getFilterTypes() {
        // Always returns a new list, empty when types is null or empty, never null.
        ArrayList<ENZFilterType> typesList = new ArrayList<>();
        if (types != null && types.size() > 0) {
            for (ENZFilterTypeArticleJoin typeArticleJoin : types) {
                typesList.add(typeArticleJoin.type);
            }
        }
        return typesList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasType(final String type) {
        ArrayList<ENZFilterType> listTypes = getFilterTypes();
        for (int i = 0; i < listTypes.size(); i++) {
            // Case-sensitive match on label only; the name key is not checked.
            if (listTypes.get(i).label.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMapIcon() {
        return mapIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The superclass's fields go first, matching the Parcel constructor, which reads super
        // first; the two orders must stay identical or every later field shifts.
        super.writeToParcel(dest, flags);
        dest.writeString(this.altIntroText);
        dest.writeString(this.author);
        dest.writeString(this.contentString);
        dest.writeString(this.descriptionText);
        dest.writeString(this.footerHtml);
        dest.writeString(this.moreDescriptionText);
        dest.writeString(this.physicalAddress);
        dest.writeString(this.tagDescription);
        // Region and primary asset are written as nested parcelables and read back with their own
        // class loaders.
        dest.writeParcelable(this.region, flags);
        dest.writeParcelable(this.primaryAsset, flags);
        dest.writeString(this.mapIcon);
        dest.writeString(this.regionType);
        // The boolean is stored as one byte, 1 or 0, and read back as nonzero.
        dest.writeByte((byte) (this.isScenicHighlight ? 1 : 0));
    }

    protected ENZArticle(final Parcel in) {
        super(in);
        this.altIntroText = in.readString();
        this.author = in.readString();
        this.contentString = in.readString();
        this.descriptionText = in.readString();
        this.footerHtml = in.readString();
        this.moreDescriptionText = in.readString();
        this.physicalAddress = in.readString();
        this.tagDescription = in.readString();
        this.region = in.readParcelable(ENZRegion.class.getClassLoader());
        this.primaryAsset = in.readParcelable(ENZAsset.class.getClassLoader());
        this.mapIcon = in.readString();
        this.regionType = in.readString();
        this.isScenicHighlight = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild articles and arrays of them from a Parcel.
     */
    public static final Creator<ENZArticle> CREATOR = new Creator<ENZArticle>() {
        public ENZArticle createFromParcel(final Parcel source) {
            return new ENZArticle(source);
        }

        public ENZArticle[] newArray(final int size) {
            return new ENZArticle[size];
        }
    };
}
