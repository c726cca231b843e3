/*
 * Filter category row stored by ORMLite with a generated integer id, a display label and a name
 * key, also parcelable and serializable. Equality and hash code use label and nameKey but not id,
 * so a saved row and an unsaved copy with the same text compare equal. Both fields must be
 * non-null for these methods to work.
 */
package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;

@DatabaseTable
public class ENZFilterType implements Parcelable, Serializable {
    private static final long serialVersionUID = -221293422295528611L;

    /**
     * Orders case-insensitively and breaks ties case-sensitively, so "Beach" and "beach" tie at
     * first and compareTo then puts "Beach" first.
     */
    public static Comparator<ENZFilterType> labelComparator = new Comparator<ENZFilterType>() {
        public int compare(ENZFilterType f1, ENZFilterType f2) {
            int x = String.CASE_INSENSITIVE_ORDER.compare(f1.label, f2.label);
            return x == 0 ? f1.label.compareTo(f2.label) : x;
        }
    };

    public ENZFilterType() {
        super();
    }

    public ENZFilterType(Integer id) {
        super();
        this.id = id;
    }

    @DatabaseField(columnName = "label")
    public String label;

    /**
     * generatedId makes ORMLite assign the id on insert, so it is null before then.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    public Integer id;

    @DatabaseField(columnName = "name_key")
    public String nameKey;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        ENZFilterType fType = (ENZFilterType) o;

        if (!label.equals(fType.label)) return false;
        if (!nameKey.equals(fType.nameKey)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = label.hashCode();
        result = 31 * result + nameKey.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.label);
        // writeValue keeps a null id apart from a number, and readValue restores it as an Integer
        // or null.
        dest.writeValue(this.id);
        dest.writeString(this.nameKey);
    }

    protected ENZFilterType(final Parcel in) {
        this.label = in.readString();
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nameKey = in.readString();
    }

    public static final Creator<ENZFilterType> CREATOR = new Creator<ENZFilterType>() {
        public ENZFilterType createFromParcel(final Parcel source) {
            return new ENZFilterType(source);
        }

        public ENZFilterType[] newArray(final int size) {
            return new ENZFilterType[size];
        }
    };

    @Override
    public String toString() {
        return id + " " + label + " " + nameKey;
    }
}
