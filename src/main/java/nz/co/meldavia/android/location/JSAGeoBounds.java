package nz.co.meldavia.android.location;

import java.io.Serializable;

import nz.co.meldavia.android.util.JSAHashUtil;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * A "pure" Java, Android class representing a geographic bounding box, i.e. a rectangle defined by four
 * coordinates each specifying a longitude or latitude.
 *
 */
public class JSAGeoBounds implements Serializable, Cloneable {

	private static final long serialVersionUID = 615499158186868312L;

	protected double mWest;
	protected double mNorth;
	protected double mEast;
	protected double mSouth;

	/**
	 * Generates a clone of this geographic bounding box.
	 *
	 * @return clone of this object
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.cloneBounds();
	}

	/**
	 * Determines equality with another object.  Two geographic bounding boxes are equal if those coordinates are equal when
	 * the objects are cast as JSAGeoBounds.
	 *
	 * @param obj object to test for equality
	 * @return <code>true</code> if the objects are equal, <code>false</code> otherwise
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof JSAGeoBounds) {
			JSAGeoBounds other = (JSAGeoBounds)obj;
			// Exact double comparison: 0.0 and -0.0 count as equal, and a box holding NaN is never
			// equal, not even to itself.
			if (this.mWest == other.mWest && this.mNorth == other.mNorth &&
				this.mEast == other.mEast && this.mSouth == other.mSouth) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a hash code for this geographic bounding box.  Currently, hash codes of four coordinate parts of this object
	 * are simply added together.
	 *
	 * @return integer hash code for this object
	 */
	@Override
	public int hashCode() {
		// Addition ignores which edge holds which value, so swapping north and south gives the
		// same hash. The int sum wraps on overflow. equals still tells such boxes apart. Adding 0.0
		// turns -0.0 into 0.0, so boxes that equals() treats alike hash alike.
		return JSAHashUtil.hashDouble(this.mNorth + 0.0) + JSAHashUtil.hashDouble(this.mSouth + 0.0) +
				JSAHashUtil.hashDouble(this.mEast + 0.0) + JSAHashUtil.hashDouble(this.mWest + 0.0);
	}

	/**
	 * A shallow copy is enough because every field is a primitive double.
	 */
	private JSAGeoBounds cloneBounds() {
		// clone native java object
		JSAGeoBounds clone = null;
		try {
			clone = (JSAGeoBounds)super.clone();
		} catch (CloneNotSupportedException e) {
			JSALogUtil.logError("error cloning geobounds: " + this);
		}
		return clone;
	}

	@Override
	public String toString() {
		// Printed in west, north, east, south order, for example (166.0,-34.0,179.0,-47.0).
		return "(" + this.mWest + "," + this.mNorth + "," +this.mEast + "," + this.mSouth + ")";
	}

}
