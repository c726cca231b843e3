package com.ixvidex.essentialnz.library.model.interfaces;

import com.ixvidex.essentialnz.library.model.ENZFilterType;
import com.ixvidex.essentialnz.library.util.ENZLatLng;

import java.util.ArrayList;

/**
 * A model with a place on the map.
 */
public interface ENZPhysicalObject {

    String getLabel();

    String getSubtitle();

    /**
     * False when the object has no usable position.
     */
    boolean hasLocation();

    /**
     * The position, or null when hasLocation is false.
     */
    ENZLatLng getLatLng();

    double getLatitude();

    double getLongitude();

    ArrayList<ENZFilterType> getFilterTypes();

    /**
     * True when one of the filter types has this label.
     */
    boolean hasType(String label);

    /**
     * The map icon name of the object.
     */
    String getMapIcon();

    ENZAssetContainer asAssetContainer();
}
