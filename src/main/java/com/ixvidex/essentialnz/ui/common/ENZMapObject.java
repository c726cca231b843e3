/*
 * Map marker model that wraps another ENZModel, the wrapped object, alongside its own coordinates,
 * label and image URL. Filter types and the map icon are taken from the wrapped object when it is
 * a listing (or, for the icon, an article); for any other kind the filter list is empty and the
 * icon is null. A location counts only when both coordinates are non-zero, and getLatLng returns
 * null otherwise. Parcelling writes the base model fields, then imageUrl, then the wrapped model,
 * and the Parcel constructor reads them back in the same order.
 */
package com.ixvidex.essentialnz.ui.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvidex.essentialnz.library.model.ENZArticle;
import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.library.util.ENZLatLng;

import java.util.ArrayList;

public class ENZMapObject extends ENZModel implements ENZPhysicalObject {
	private static final long serialVersionUID = 5887172813367945715L;

	public ENZMapObject() {
	}

	public ENZMapObject(final String id) {
		this.id = id;
	}

	public String imageUrl;

	public ENZModel model;

	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public final String getSubtitle() {
		return "";
	}

	@Override
	public final boolean hasLocation() {
		// A zero in either coordinate means no location: (0, 174.7) gives false, while (-41.3,
		// 174.7) gives true.
		return 0 == latitude || 0 == longitude ? false : true;
	}

	@Override
	public final ENZLatLng getLatLng() {
		if (!hasLocation()) {
			return null;
		}
		return new ENZLatLng(latitude, longitude);
	}

	@Override
	public final double getLatitude() {
		return latitude;
	}

	@Override
	public final double getLongitude() {
		return longitude;
	}

	@Override
	public final ArrayList<ENZFilterType> getFilterTypes() {
		return model instanceof ENZListing ? ((ENZListing) model)
				.getFilterTypes() : new ArrayList<ENZFilterType>();
	}

    @Override
    public final boolean hasType(final String query) {
        final ArrayList<ENZFilterType> filterTypes = getFilterTypes();

        // Compares labels exactly and case-sensitively; a model that is not a listing has an empty
        // list, so this returns false for any query.
        for (final ENZFilterType type : filterTypes) {
            if (type.label.equals(query)) {
                return true;
            }
        }

        return false;
    }

	@Override
	public final String getMapIcon() {
		if (model instanceof ENZListing) {
			final ENZListing listing = (ENZListing) model;
			return listing.getMapIcon();
		} else if (model instanceof ENZArticle) {
			final ENZArticle article = (ENZArticle) model;
			return article.getMapIcon();
		}
		return null;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order written here must match the reads in the Parcel constructor: base fields,
		// imageUrl, model.
		super.writeToParcel(out, flags);
		out.writeString(imageUrl);
		out.writeParcelable(model, 0);
	}

	public static final Parcelable.Creator<ENZMapObject> CREATOR = new Parcelable.Creator<ENZMapObject>() {
		@Override
		public final ENZMapObject createFromParcel(final Parcel source) {
			return new ENZMapObject(source);
		}

		@Override
		public final ENZMapObject[] newArray(final int size) {
			return new ENZMapObject[size];
		}
	};

	protected ENZMapObject(Parcel in) {
        super(in);
        imageUrl = in.readString();
        // ENZModel's class loader is passed so the wrapped model's concrete class can be found
        // when it is read back.
        model = in.readParcelable(ENZModel.class.getClassLoader());
    }
}
