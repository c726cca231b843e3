/*
 * Adds a map fragment to the activity and relays map-related events into it. On a fresh start the
 * map goes into R.id.map_fragment and is hidden on single-pane screens; on recreation the restored
 * instance is looked up. Marker lists, zoom and location changes are only written into the map
 * fragment's fields and flags. onMapReady and showMapFragment call refreshMap. When location
 * settings need resolving, the system dialog is started with request code 100. onActivityResult
 * then retries the user location, or opens a fallback screen when no last location is known.
 */
package com.ixvidex.essentialnz.ui.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.google.android.gms.common.api.ResolvableApiException;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.library.model.interfaces.ENZPhysicalObject;
import com.ixvidex.essentialnz.ui.activities.ENZNoUserLocationFragmentActivity;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;
import com.ixvidex.essentialnz.utils.ENZListeners;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSAObjectUtil;

public abstract class ENZBaseMapFragmentActivity extends ENZBaseFragmentActivity implements
		ENZMapFragment.FragmentListener,
        ENZListeners.MapControllerListener {

	// ********************************************************************************************
	// Instance Properties
	// ********************************************************************************************
	protected ENZMapFragment mapFragment;

	// ********************************************************************************************
	// Overridden Activity Methods
	// ********************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map is created only on a fresh start; after recreation the fragment manager restores
		// it together with its hidden or shown state.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// Add the map fragment
			mapFragment = ENZMapFragment.newInstance();
			fragmentTransaction.replace(R.id.map_fragment, mapFragment);
			if (!isDualPane) {
				// Single-pane screens start with the content visible; showMapFragment reveals the
				// map on demand.
				fragmentTransaction.hide(mapFragment);
			}
			fragmentTransaction.commit();
		} else {
			// The cast assumes the container holds an ENZMapFragment.
			mapFragment = (ENZMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		}
	}

	// ********************************************************************************************
	// Overridden Methods
	// ********************************************************************************************
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code onResolutionRequired passes to startResolutionForResult; other
		// codes go to the parent.
		switch (requestCode) {
			case 100:
				if (resultCode == Activity.RESULT_OK) {
					// location settings were resolved, re-attempt to load current location
					mapFragment.moveToUserLocation();
				} else {
					// If the user declined but a last location exists, nothing else happens.
					if (mApplicationModel.lastLocation == null) {
						// load fallback activity, if there is no last location
						ENZNoUserLocationFragmentActivity.start(this);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ********************************************************************************************
	// Interface Methods
	// ********************************************************************************************

    @Override
    public final void onMarkersLoaded(List<? extends ENZModel> markerModels) {
        // Markers are cleared on every call, even when the list turns out unchanged.
        mapFragment.clearMarkers();

        // only models with a physical location can be shown on the map
        List<ENZPhysicalObject> physicalObjects = new ArrayList<>();
        for (ENZModel model : markerModels) {
            if (model instanceof ENZPhysicalObject) {
                physicalObjects.add((ENZPhysicalObject) model);
            }
        }

        // The map's list, its selection and markersChanged are touched only when areEqual reports
        // a difference.
        if (!JSAObjectUtil.areEqual(physicalObjects, mapFragment.physicalObjects)) {
            mapFragment.physicalObjects.clear();
            // With no current selection the static lastSelectedMarker is cleared; with one, only
            // the instance selection is dropped and lastSelectedMarker keeps its value.
            if (mapFragment.selectedMarker == null) {
                ENZMapFragment.lastSelectedMarker = null;
            } else {
                mapFragment.selectedMarker = null;
            }
            // An empty filtered list leaves the map's list empty after the clear above.
            if (!JSAArrayUtil.isNullOrEmpty(physicalObjects)) {
                mapFragment.physicalObjects.addAll(physicalObjects);
            }
            // Static flag on ENZMapFragment, shared by all its instances, marking that the marker
            // list changed.
            ENZMapFragment.markersChanged = true;
        }
    }

    // ------------------------------------------------------
	// MapControllerListener
	// ------------------------------------------------------

	@Override
	public final void onZoomChanged(ENZMapFragment.ZoomType zoomType, boolean animate) throws IllegalArgumentException {
        // Only stores the values; nothing here redraws the map.
        mapFragment.zoomType = zoomType;
        mapFragment.animateZoom = animate;
	}

	@Override
	public final void onLocationChanged(Location location) {
        // userLocationChanged marks the stored location as new.
        mapFragment.userLocation = location;
        mapFragment.userLocationChanged = true;
	}

	@Override
	public final void onMapReady() {
		// The map fragment reports readiness, and the stored markers, zoom and location are
		// applied through refreshMap.
		mapFragment.refreshMap();
	}

	// ********************************************************************************************
	// Public Methods
	// ********************************************************************************************
	public final void hideMapFragment() {
		// Skipped while finishing, so no transaction is committed on a closing activity.
		if(!this.isFinishing()) {
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.hide(this.mapFragment);
			fragmentTransaction.commit();
		}
	}

	public final void showMapFragment() {
		if(!this.isFinishing()) {
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.show(this.mapFragment);
			fragmentTransaction.commit();
			// Runs the show now, so refreshMap works on a visible fragment rather than one whose
			// show is still queued.
			this.getSupportFragmentManager().executePendingTransactions();

			// refresh the map
			this.mapFragment.refreshMap();
		}
	}

	public final boolean isMapShowing() {
		// False before the map fragment exists or while it is hidden.
		return (this.mapFragment != null) && !this.mapFragment.isHidden();
	}

    @Override
    public void onResolutionRequired(ResolvableApiException exception) {
        // A failure to open the resolution is logged, and the fallback screen opens when no last
        // location is known.
        try {
            // opens the location settings resolution dialog that will allow the user to resolve the request
        	exception.startResolutionForResult(this, 100);
        } catch (IntentSender.SendIntentException sendEx) {
            // The tag is the class name cut to 23 characters, the usual Android log tag limit.
            Log.e("ENZBaseMapFragmentActiv", "exception resolving location settings", sendEx);
            if (mApplicationModel.lastLocation == null) {
                // load fallback activity, if there is no last location
                ENZNoUserLocationFragmentActivity.start(this);
            }
        }
    }
}
