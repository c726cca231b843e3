/*
 * Stores one ranked link between an intersection and an article as an ORMLite row, and lets it
 * travel in a Parcel. Through the ENZListingJoin methods it offers the article as the physical
 * object, the stored rank, and a price that is fixed at zero. Two instances are equal when they
 * point to equal article and intersection objects, whatever their id or rank, and hashCode uses
 * just those two fields.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;

import java.io.Serializable;

/**
 * Relates an Intersection to a Feature
 */
@DatabaseTable
public class ENZIntersectionArticle implements Parcelable, ENZListingJoin, Serializable {

    private static final long serialVersionUID = 1873181267121193069L;

    public ENZIntersectionArticle() { /* Blank */ }

    /** Static Parcelable.Creator implementation so that ENZ objects can be passed between Android Activities */
    public static final Parcelable.Creator<ENZIntersectionArticle> CREATOR = new Parcelable.Creator<ENZIntersectionArticle>() {
        @Override
        public final ENZIntersectionArticle createFromParcel(Parcel in) {
            return new ENZIntersectionArticle(in);
        }
        @Override
        public final ENZIntersectionArticle[] newArray(int size) {
            return new ENZIntersectionArticle[size];
        }
    };

    /** Primary key */
    @DatabaseField(columnName = "_id", generatedId = true)
    protected Integer id;

    /** The associated intersection */
    @DatabaseField(columnName = "intersection", foreign = true)
    public ENZIntersection intersection;

    /** The associated article */
    @DatabaseField(columnName = "article", foreign = true, foreignAutoRefresh = true)
    public ENZArticle article;

    /** The rank of this feature for the associated intersection */
    @DatabaseField(columnName = "rank")
    public int rank;

    // ACCESSORS

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin#getPhysicalObject()
     */
    @Override
    public final ENZPhysicalObject getPhysicalObject() {
        // The article is the physical object for this join, so this is null when the row has no
        // article.
        return this.article;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin#getPrice()
     */
    @Override
    public final double getPrice() {
        // Articles carry no price, so this join reports 0.
        return 0;
    }

    /**
     * @see com.ixvidex.essentialnz.library.model.interfaces.ENZListingJoin#getRank()
     */
    @Override
    public final Integer getRank() {
        // The int rank is boxed on return, so this never yields null, and an unset rank reads as
        // 0.
        return this.rank;
    }

    // OVERRIDE OBJECT METHODS

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Article first, then intersection: with both null the result is 31 * (31 * 1 + 0) + 0 =
        // 961. These fields must stay in step with equals so that equal joins share a hash.
        result = prime * result + ((article == null) ? 0 : article.hashCode());
        result = prime * result + ((intersection == null) ? 0 : intersection.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ENZIntersectionArticle other = (ENZIntersectionArticle) obj;
        // Null-safe comparison: two null articles match, but a null and a non-null article do not.
        if (article == null) {
            if (other.article != null)
                return false;
        } else if (!article.equals(other.article))
            return false;
        if (intersection == null) {
            if (other.intersection != null)
                return false;
        } else if (!intersection.equals(other.intersection))
            return false;
        return true;
    }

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
    protected ENZIntersectionArticle(Parcel in) {
        // Fields are read in the order writeToParcel writes them: id, article, rank. The
        // intersection is not in the Parcel, so a rebuilt copy has a null intersection and equals
        // only joins whose intersection is also null.
        this.id = in.readInt();
        this.article = in.readParcelable(ENZArticle.class.getClassLoader());
        this.rank = in.readInt();
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // id is unboxed here, so it must be non-null, which holds for this generated key once
        // ORMLite has stored the row.
        out.writeInt(this.id);
        out.writeParcelable(this.article, flags);
        out.writeInt(this.rank);
    }

}
