package com.ixvidex.essentialnz.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Class representing Languages support capabilities in the ENZ domain, e g.
 * languages ENZObjects are able to provide support in
 */
@DatabaseTable
public class ENZLanguageSupport implements Parcelable, Serializable {

    private static final long serialVersionUID = 2046520741350109136L;

    public ENZLanguageSupport() { /* Blank constructor provided by ORM Lite */ }

    /** Static Parcelable.Creator implementation so that ENZ objects can be passed between Android Activities */
    public static final Parcelable.Creator<ENZLanguageSupport> CREATOR = new Parcelable.Creator<ENZLanguageSupport>() {
        @Override
        public final ENZLanguageSupport createFromParcel(Parcel in) {
            return new ENZLanguageSupport(in);
        }
        @Override
        public final ENZLanguageSupport[] newArray(int size) {
            return new ENZLanguageSupport[size];
        }
    };

    /** The unique identifier (and primary key), for a Language */
    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;

    /** The language code for this language */
    @DatabaseField(columnName = "language")
    public String language;

    /** Is this a written language support */
    @DatabaseField(columnName = "written")
    public boolean written;

    /** Is this a spoken language support */
    @DatabaseField(columnName = "spoken")
    public boolean spoken;

    // OVERRIDE OBJECT METHODS

    @Override
    public int hashCode() {
        // The hash is built from the same three fields as equals. Id is left out, so two rows with
        // the same language and flags are equal. 1231 and 1237 are the values Boolean.hashCode
        // gives for true and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.language == null) ? 0 : this.language.hashCode());
        result = prime * result + (this.spoken ? 1231 : 1237);
        result = prime * result + (this.written ? 1231 : 1237);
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
        ENZLanguageSupport other = (ENZLanguageSupport) obj;
        if (this.language == null) {
            if (other.language != null)
                return false;
        } else if (!this.language.equals(other.language))
            return false;
        if (this.spoken != other.spoken)
            return false;
        if (this.written != other.written)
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
    protected ENZLanguageSupport(Parcel in) {
        // The read order must match writeToParcel: id, language, written, then spoken.
        this.id = in.readInt();
        this.language = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        this.written = (in.readByte() != 0);
        this.spoken = (in.readByte() != 0);
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeString(this.language);
        out.writeByte((byte) (this.written ? 1 : 0));
        out.writeByte((byte) (this.spoken ? 1 : 0));
    }

}
