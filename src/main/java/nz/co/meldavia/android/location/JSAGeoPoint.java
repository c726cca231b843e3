package nz.co.meldavia.android.location;

import java.io.Serializable;

import nz.co.meldavia.android.util.JSAHashUtil;
import nz.co.meldavia.android.util.JSALocationUtil;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * A "pure" Java, Android class representing a point on a globe, defined by an intrinsically (6 d.p. == 11.1cm)
 * precise latitude and longitude.
 *
 */
public class JSAGeoPoint implements Serializable, Cloneable {

	private static final long serialVersionUID = -6292914584333768702L;

	/**
	 * Stored as microdegrees (degrees × 1,000,000), so 12.345678 degrees is stored as 12345678.
	 * Six decimal places is the finest step.
	 */
	protected int mLatitudeE6;
	protected int mLongitudeE6;

	/**
	 * Generates a clone of this geographic point.
	 *
	 * @return clone of this object
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.clonePoint();
	}

	/**
	 * Determines equality with another object.  Two geographic points are equal if their latitude and longitude coordinates
	 * are equal when the objects are cast as JSAGeoPoint.
	 *
	 * @param obj object to test for equality
	 * @return <code>true</code> if the objects are equal, <code>false</code> otherwise
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof JSAGeoPoint) {
			JSAGeoPoint other = (JSAGeoPoint)obj;
			if (this.mLatitudeE6 == other.mLatitudeE6 && this.mLongitudeE6 == other.mLongitudeE6) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a hash code for this geographic point.  Currently, hash codes of latitude and longitude
	 * are simply added together.
	 *
	 * @return integer hash code for this object
	 */
	@Override
	public int hashCode() {
		// Swapping latitude and longitude gives the same sum, so the two points share a hash.
		// equals still separates them.
		return JSAHashUtil.hashLong(this.mLatitudeE6) + JSAHashUtil.hashLong(this.mLongitudeE6);
	}

	/**
	 * A shallow copy is enough because both fields are primitive ints.
	 */
	private JSAGeoPoint clonePoint() {
		// clone native java object
		JSAGeoPoint clone = null;
		try {
			clone = (JSAGeoPoint)super.clone();
		} catch (CloneNotSupportedException e) {
			JSALogUtil.logError("error cloning geopoint: " + this);
		}
		return clone;
	}

	@Override
	public String toString() {
		// Latitude comes first, converted back from microdegrees to degrees.
		return "(" + JSALocationUtil.microdegreesToDegrees(this.mLatitudeE6) + "," + 
					JSALocationUtil.microdegreesToDegrees(this.mLongitudeE6) + ")";
	}

}
