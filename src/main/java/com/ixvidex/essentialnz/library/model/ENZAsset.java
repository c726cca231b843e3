/*
 * Image or media asset row stored by ORMLite under a string id, also passed between components by
 * Parcel and Java serialization. Equality and hash code depend only on id, so two assets with the
 * same id compare equal whatever their other fields, and two with null ids are equal too. Parcel
 * writing and reading use the same field order.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class ENZAsset extends BaseDaoEnabled<ENZModel, String> implements Parcelable, Serializable {
    private static final long serialVersionUID = -9041074476865414182L;

    public ENZAsset() {
        super();
    }

    public ENZAsset(final String id) {
        this.id = id;
    }

    /**
     * Primary key column "_id", and the only field that equals and hashCode look at.
     */
    @DatabaseField(id = true, columnName = "_id")
    public String id;

    @DatabaseField(columnName = "url")
    public String url;

    @DatabaseField(columnName = "thumbnailUrl")
    public String thumbnailUrl;

    @DatabaseField(columnName = "captionText")
    public String captionText;

    @DatabaseField(columnName = "credit")
    public String credit;

    @DatabaseField(columnName = "descriptionText")
    public String descriptionText;

    @DatabaseField(columnName = "extendedInfo")
    public String extendedInfo;

    @DatabaseField(columnName = "label")
    public String label;

    @DatabaseField(columnName = "sourceUrl")
    public String sourceUrl;

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id hashes to 31 * 1 + 0 = 31; otherwise 31 plus the id's hash.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals an ENZAsset even with the same
        // id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ENZAsset other = (ENZAsset) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order must match the reads in the Parcel constructor, or every later field shifts.
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.captionText);
        dest.writeString(this.credit);
        dest.writeString(this.descriptionText);
        dest.writeString(this.extendedInfo);
        dest.writeString(this.label);
        dest.writeString(this.sourceUrl);
    }

    protected ENZAsset(final Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.thumbnailUrl = in.readString();
        this.captionText = in.readString();
        this.credit = in.readString();
        this.descriptionText = in.readString();
        this.extendedInfo = in.readString();
        this.label = in.readString();
        this.sourceUrl = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild assets and arrays of them from a Parcel.
     */
    public static final Creator<ENZAsset> CREATOR = new Creator<ENZAsset>() {
        public ENZAsset createFromParcel(final Parcel source) {
            return new ENZAsset(source);
        }

        public ENZAsset[] newArray(final int size) {
            return new ENZAsset[size];
        }
    };
}
