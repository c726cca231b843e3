/*
 * Map helpers that open a location in a maps app or on the web, check for Google Play services,
 * and build a fixed-size box around a point. Others sort markers by distance, convert kilometres
 * to miles, and test whether a location lies inside a fixed latitude/longitude box. The rest look
 * up marker icon drawables by name and widen bounds to a minimum size. The box tests read only one
 * coordinate from each of the four corner pairs.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;

import java.util.Comparator;
import java.util.Locale;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAIntentUtil;
import nz.co.meldavia.android.util.JSALocationUtil;

public class ENZMapUtil {

    public static void openMap(Context context, Double latitude, Double longitude, String label) {
        Intent intent = JSAIntentUtil.newMapIntent(latitude, longitude, latitude, longitude, label);
        if (JSAIntentUtil.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        } else {
            // This fallback runs only when no app handles the map intent. %f writes six decimals
            // with a point as the decimal separator.
            intent = JSAIntentUtil.createViewIntent(String.format(Locale.US, "http://maps.google.com/?ll=%f,%f&q=%f,%f(%s)", latitude, longitude, latitude, longitude, label));
            context.startActivity(intent);
        }
    }

    /** Maps need Google Play services; without them the map and near-me views are hidden. */
    public static boolean isMapSupported(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Each Pair holds latitude first and longitude second.
     */
    public static final Pair<Double, Double> northPoint = new Pair<Double, Double>(-34.127985, 172.166327);
    public static final Pair<Double, Double> eastPoint = new Pair<Double, Double>(-37.690631, 178.580335);
    public static final Pair<Double, Double> southPoint = new Pair<Double, Double>(-47.296676, 167.523226);
    public static final Pair<Double, Double> westPoint = new Pair<Double, Double>(-45.862236, 166.417312);

    public static class NearMeBounds {
        public double north;
        public double south;
        public double west;
        public double east;
    }

    public static NearMeBounds getNearMeBounds(LatLng latLng) {
        NearMeBounds bounds = new NearMeBounds();
        // The box adds the same degree offset on every side, rather than a distance. A point at
        // latitude -41.0 gives north -40.1001772650787794 and south -41.8998227349212206.
        // Longitudes are not wrapped at 180.
        bounds.north = latLng.latitude + 0.8998227349212206;
        bounds.south = latLng.latitude - 0.8998227349212206;
        bounds.west = latLng.longitude - 0.8998227349212206;
        bounds.east = latLng.longitude + 0.8998227349212206;
        return bounds;
    }

    public static class SortByDistanceMarker implements Comparator<Object> {

        private final Location location;

        public SortByDistanceMarker(Location location) {
            this.location = location;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Both arguments must be Marker objects; anything else fails the cast.
            Marker marker1 = (Marker) o1;
            Marker marker2 = (Marker) o2;

            Location markerLoc1 = JSALocationUtil.newLocation(marker1.getPosition().latitude, marker1.getPosition().longitude);
            Location markerLoc2 = JSALocationUtil.newLocation(marker2.getPosition().latitude, marker2.getPosition().longitude);

            // With no location every pair compares equal, so a stable sort such as
            // Collections.sort keeps the input order.
            if (this.location != null) {

                float distanceToMarker1 = (location.distanceTo(markerLoc1));
                float distanceToMarker2 = (location.distanceTo(markerLoc2));

                if (distanceToMarker1 > distanceToMarker2)
                    return 1;
                else if (distanceToMarker1 < distanceToMarker2)
                    return -1;
            }
            return 0;
        }
    }

    public static float kmToMiles(float km) {
        final float kmToMiRatio =  1.60934f;
        // Divides by kilometres per mile, so 10 km gives about 6.214 miles.
        return km / kmToMiRatio;
    }

    public static boolean isInNewZealand(Context context) {
        ENZApplicationModel applicationModel = JDHInjectUtil.getInstance(context, ENZApplicationModel.class);
        Location coordinate = applicationModel.lastLocation;
        // No known location counts as outside.
        if (coordinate == null) {
            return false;
        }

        double north = northPoint.first;
        double south = southPoint.first;
        double west = westPoint.second;
        double east = eastPoint.second;

        // Strict comparisons leave points lying exactly on a box edge outside. Latitude -41.29,
        // longitude 174.78 is inside, since it lies between -47.296676 and -34.127985 and between
        // 166.417312 and 178.580335.
        return coordinate.getLatitude() < north && coordinate.getLatitude() > south && coordinate.getLongitude() < east && coordinate.getLongitude() > west;
    }

    /**
     * Runs the same box test as the Context overload, for a location passed in directly.
     */
    public static boolean isInNewZealand(Location coordinate) {
        if (coordinate == null) {
            return false;
        }

        double north = northPoint.first;
        double south = southPoint.first;
        double west = westPoint.second;
        double east = eastPoint.second;

        return coordinate.getLatitude() < north && coordinate.getLatitude() > south && coordinate.getLongitude() < east && coordinate.getLongitude() > west;
    }

    public static int getMapIconId(String mapIcon, boolean pressed) {
        if (pressed) {
            // A null or empty name falls back to activity. So pressed with cafe looks up
            // ic_map_cafe_pressed, and pressed with null looks up ic_map_activity_pressed.
            mapIcon = "ic_map_" + (TextUtils.isEmpty(mapIcon) ? "activity" : mapIcon) + "_pressed";
            // getIdentifier returns 0 when no drawable has that name.
            return ENZApplication.getContext().getResources().getIdentifier(
                    mapIcon, "drawable", ENZApplication.getContext().getPackageName());
        } else {
            return getMapIconId(mapIcon);
        }
    }

    public static int getMapIconId(String mapIcon) {
        mapIcon = "ic_map_" + (TextUtils.isEmpty(mapIcon) ? "activity" : mapIcon);
        return ENZApplication.getContext().getResources().getIdentifier(
                mapIcon, "drawable", ENZApplication.getContext().getPackageName());
    }

    public static LatLngBounds padBounds(LatLngBounds.Builder builder) {

        LatLngBounds bounds = builder.build();

        // Adds two points at a fixed offset either side of the centre on both axes. Since
        // including never shrinks bounds, large bounds are unchanged, while a single point grows
        // to a box 0.0044991136746061026 degrees on each side.
        double newLat = bounds.getCenter().latitude + 0.0022495568373030513;
        double newLng = bounds.getCenter().longitude + 0.0022495568373030513;

        double oldOldLat = bounds.getCenter().latitude - 0.0022495568373030513;
        double oldOldLng = bounds.getCenter().longitude - 0.0022495568373030513;

        LatLng oldOldDeal = new LatLng(oldOldLat,oldOldLng);
        LatLng newDeal = new LatLng(newLat, newLng);

        return bounds.including(oldOldDeal).including(newDeal);
    }
}
