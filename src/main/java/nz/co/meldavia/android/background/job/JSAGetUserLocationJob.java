/*
 * Finds the device's location for a background job. It first tries the last known GPS and network
 * fixes and, if none is both recent and accurate, listens for live updates until a fix is good
 * enough or the ticker fires. fetchLocation, the LocationListener callbacks, the ticker and cancel
 * all write to the shared lastLocation or finish from it, then call onLocationComplete and
 * terminate the terminator. SynchronousJob wraps a private subclass that shortens the timeout and
 * blocks the calling thread on that subclass's monitor until onLocationComplete clears its waiting
 * flag.
 */
package nz.co.meldavia.android.background.job;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.runnable.JSATickerRunnable;
import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSALocationUtil;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * Job to retrieve user location data.
 * An asynchronous version requests location updates until a good fix is found or the ticker times out.
 * A synchronous version can be awaited with the job returning a single Location object.
 */
public abstract class JSAGetUserLocationJob extends JSABackgroundJob.SimpleAsynchronousBackgroundJob {
    
    /**
     * Read from the extras key "location_config"; it can only narrow the providers that granted
     * permissions allow, never add one.
     */
    public enum LocationConfig {
        /// Do not use coarse location data
        FINE_ONLY,
        /// Do not use fine location data
        COARSE_ONLY,
        /// Use both fine and coarse location data
        FINE_AND_COARSE
    }

    protected JSATickerRunnable ticker;
    protected LocationListener locationListener;

    /**
     * Times here are milliseconds (2 minutes is 120000); accuracies are metres compared with
     * Location.getAccuracy, where a smaller value is a tighter fix.
     */
    protected long tickerInterval = 1000 * 60 * 2; // 2 minute timeout
    protected long maxFixAge = 1000 * 60 * 5; // 5 minute fix age
    protected long maxStaleAge = 1000 * 60 * 60 * 24; // 1 day stale age
    protected long fallbackAccuracy = 1024; // 1km fallback accuracy
    protected long goodAccuracy = 256; // 256m good accuracy


    /**
     * Best fix so far, shared by fetchLocation, the listener and getLastLocation; stays null if no
     * cached fix was kept and no update was accepted.
     */
    protected Location lastLocation;

    @Override
    public Object execute(Context context, Bundle extras, Handler handler) throws Exception {
        return fetchLocation(context, extras, handler);
    }

    @Override
    public Object onError(Context context, Exception e) {
        return cancel(context);
    }

    /**
     * Returns null; the outcome is read later through getLastLocation once onLocationComplete has
     * run.
     */
    public Void fetchLocation(Context context, Bundle extras, Handler handler) throws Exception {
        
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        long time = System.currentTimeMillis();
        
        boolean hasFineLocationPermissions     = (context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        boolean hasCoarseLocationPermissions   = (context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

        // Checking the type first keeps a missing or foreign value away from the cast;
        // FINE_AND_COARSE matches no case and leaves both permission flags unchanged.
        if (extras != null && extras.containsKey("location_config") && extras.get("location_config") instanceof LocationConfig){
            LocationConfig locationConfig = (LocationConfig) extras.getSerializable("location_config");

            switch (locationConfig){
                case COARSE_ONLY:
                    hasFineLocationPermissions = false;
                    break;
                case FINE_ONLY:
                    hasCoarseLocationPermissions = false;
                    break;
            }

        }

        // Also reached when the config removes the only granted permission, e.g. COARSE_ONLY with
        // only the fine permission granted.
        if (!hasFineLocationPermissions && !hasCoarseLocationPermissions){
            throw new Exception("No location permissions");
        }

        // GPS is added before network, and either entry may be null when that provider has no
        // cached fix; the list is never empty because at least one permission passed the check
        // above.
        List<Location> lastKnownLocations = new ArrayList<Location>();

        if (hasFineLocationPermissions) {
            lastKnownLocations.add(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
        if (hasCoarseLocationPermissions){
            lastKnownLocations.add(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }

        
        Location lastKnownLocation = null;
        switch (lastKnownLocations.size()) {
            case 1:
                lastKnownLocation = lastKnownLocations.get(0);
                break;
            case 2:
                lastKnownLocation = JSALocationUtil.chooseBetterLocation(lastKnownLocations.get(0), lastKnownLocations.get(1));
                break;
        }

        // Fast path: a fix within 256 m and under 5 minutes old, e.g. 100 m taken 2 minutes ago,
        // completes at once and no updates are requested.
        if (lastKnownLocation != null && lastKnownLocation.getAccuracy() <= goodAccuracy && time - lastKnownLocation.getTime() < maxFixAge) {
            lastLocation = lastKnownLocation;
            onLocationComplete();

            // no need to continue with location updates since we have a very recent fix
            if (terminator != null) {
                terminator.terminate();
            }
        } else {
            // keep the cached location if it is within the fallback accuracy and max stale age
            if (lastKnownLocation != null && lastKnownLocation.getAccuracy() <= fallbackAccuracy && time - lastKnownLocation.getTime() < maxStaleAge) {
                lastLocation = lastKnownLocation;
            }
        
            // Listener callbacks arrive on this handler's looper; the base version builds a new
            // Handler on the current thread, which needs that thread to have a Looper.
            Handler handlerToUse = createHandler(handler);
            
            // Timeout path: the first tick ends the search with whatever lastLocation holds at
            // that moment.
            ticker = new JSATickerRunnable(handlerToUse, tickerInterval) {
                @Override
                public final void onTick() {
                    
                    ticker.stop();
                    
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    locationManager.removeUpdates(locationListener);

                    onLocationComplete();

                    if (terminator != null) {
                        terminator.terminate();
                    }
                }

            };
            
            // Kept in a field so the tick, cancel and the listener itself can pass it to
            // removeUpdates.
            locationListener = new LocationListener(context);
            if (hasCoarseLocationPermissions) {
                // Zero minimum time and distance ask for every update the provider produces; both
                // providers report to the same listener.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, handlerToUse.getLooper());
            }
            if (hasFineLocationPermissions) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, handlerToUse.getLooper());
            }
            

            // Started after the requests are in place, so the timeout counts from when listening
            // begins.
            ticker.start();
        }

        return null;
    }
    
    public final Location getLastLocation() {
        return lastLocation;
    }
    
    protected Handler createHandler(Handler handler) {
        return new Handler();
    }
    
    /**
     * Stops any live updates and finishes with the current lastLocation; locationListener is null
     * when updates were never requested.
     */
    public final Void cancel(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        
        onLocationComplete();
        
        if (terminator != null) {
            terminator.terminate();
        }

        return null;
    }

    /**
     * Called from each finishing path: the fast path, a good update, the timeout and cancel.
     */
    protected abstract void onLocationComplete();
    
    /**
     * Inner class, so it reads and writes the outer job's lastLocation, ticker and terminator; the
     * private constructor lets only the job create it.
     */
    public class LocationListener implements android.location.LocationListener {

        private Context context;

        private LocationListener(Context context) {
            this.context = context;
        }

        @Override
        public void onLocationChanged(Location location) {
            
            // don't pay attention to bad fixes
            if (location.getAccuracy() > fallbackAccuracy) {
                return;
            }
            
            // A fix between 256 m and 1024 m, e.g. 500 m, is merged here and listening continues.
            lastLocation = JSALocationUtil.chooseBetterLocation(lastLocation, location);

            // don't do anything else if the fix is only accurate to fallback
            if (location.getAccuracy() > goodAccuracy) {
                return;
            }

            // A fix of 256 m or better ends the search: updates stop, completion runs, and the
            // ticker is stopped so the timeout cannot complete a second time.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            locationManager.removeUpdates(locationListener);
            
            onLocationComplete();

            if (terminator != null) {
                terminator.terminate();
            }
            
            ticker.stop();
            
        }

        /**
         * Provider changes are ignored; the ticker still bounds how long listening lasts.
         */
        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }
    }
    
    /**
     * Blocking variant, built only inside this class because its constructor is private.
     */
    static class SynchronousGetUserLocationJob extends JSAGetUserLocationJob {
        
        /**
         * Read under this object's monitor; true from the start of fetchLocation until
         * onLocationComplete.
         */
        private boolean waiting;
        
        private SynchronousGetUserLocationJob() {
            
        }
        
        @Override
        public final Object execute(Context context, Bundle extras, Handler handler) throws Exception {
            return fetchLocation(context, extras, handler);
        }

        @Override
        public final Object onError(Context context, Exception e) {
            return super.cancel(context);
        }
        
        @Override
        public final Void fetchLocation(Context context, Bundle extras, Handler handler) throws Exception {
            
            // 5 second timeout when waiting synchronously
            tickerInterval = 5000;

            // Set before calling super so that a fast-path completion inside that call clears it
            // and the waiter does not block.
            waiting = true;
            
            return super.fetchLocation(context, extras, handler);
        }
        
        /**
         * Synchronized so notify holds the monitor that awaitLocation waits on.
         */
        @Override
        protected final synchronized void onLocationComplete() {
            waiting = false;
            notify();
        }
        
        @Override
        protected final Handler createHandler(Handler handler) {
            return handler;
        }
    }
    
    /**
     * Background job that runs the location search and returns the Location itself as its result,
     * blocking until the search finishes.
     */
    public static class SynchronousJob extends JSABackgroundJob.SimpleAsynchronousBackgroundJob {
        @Override
        public final Object execute(Context context, Bundle extras, Handler handler, JSAStoppableProcess setWaitFunction) throws Exception {
            return awaitLocation(context, extras, handler, setWaitFunction);
        }
        
        private Location awaitLocation(Context context, Bundle extras, Handler handler, JSAStoppableProcess setWaitFunction) throws Exception {
            SynchronousGetUserLocationJob locationFetcher = new SynchronousGetUserLocationJob();
            
            // Sharing the terminator sends the inner job's terminate calls to this job's
            // terminator.
            locationFetcher.terminator = terminator;

            JSABackgroundJob.Helper.runJob(locationFetcher, context, extras, handler, setWaitFunction);
            
            synchronized (locationFetcher) {
                // Looping on the flag means a spurious wakeup does not end the wait; an interrupt
                // is logged and waiting resumes.
                while (locationFetcher.waiting) {
                    try {
                        locationFetcher.wait();
                    } catch (InterruptedException e) {
                        JSALogUtil.logException("error waiting on get user location job", e);
                    }
                }
            }
            
            if (locationFetcher.terminator != null){
                locationFetcher.terminator.terminate();
            }
            
            // Null when the 5 second timeout passed with no cached fallback and no accepted
            // update.
            return locationFetcher.getLastLocation();
        }
    }


}
