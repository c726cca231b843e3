package nz.co.meldavia.android.util;

import android.location.Location;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Centralizes location-related calculations and devices
 *
 */
public class JSALocationUtil {

    /**
     * Convert microdegrees to Degrees format
     */
    public static double microdegreesToDegrees(int microdegrees) {
        // Floating division, so nothing is truncated: -36848461 gives -36.848461.
        return microdegrees / 1E6;
    }

    /**
     * Returns a new location object.
     */
    public static Location newLocation(double latitude, double longitude) {
        // Empty provider name, so two locations made here carry the same provider string.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Milliseconds, matching Location.getTime(): 120000.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Returns the better of the current Location fix and a new Location reading
     * @param currentBestLocation
     *      The current Location fix, to which you want to compare the new one
     * @param newLocation
     *      The new Location that you want to evaluate
     */
    public static Location chooseBetterLocation(Location currentBestLocation, Location newLocation) {
        // Two null arguments give null.
        Location bestLocation;
        if (newLocation != null) {
            if (currentBestLocation == null) {
                // A new location is always better than no location
                bestLocation = newLocation;
            }
            else {
                // Check whether the new location fix is newer or older
                long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
                // A delta of exactly 120000 ms is neither significantly newer nor older, so it
                // falls through to the accuracy checks.
                boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
                boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
                boolean isNewer = timeDelta > 0;

                if (isSignificantlyNewer) {
                    // If it's been more than two minutes since the current location, use the new location
                    bestLocation = newLocation;
                }
                else if (isSignificantlyOlder) {
                    // If the new location is more than two minutes older, it must be worse
                    bestLocation = currentBestLocation;
                }
                else {
                    // Check whether the new location fix is more or less accurate
                    int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
                    // getAccuracy is a radius in metres, so larger is worse. The cast truncates
                    // toward zero: 10.4 against 10.0 gives 0, neither more nor less accurate.
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    // More than 200 metres worse, after truncation.
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                    // Check if the old and new location are from the same provider
                    boolean isFromSameProvider = JSAObjectUtil.areEqual(newLocation.getProvider(), currentBestLocation.getProvider());

                    // Determine location quality using a combination of timeliness and accuracy
                    if (isMoreAccurate) {
                        // Branch order matters: a more accurate fix wins even if it is up to two
                        // minutes older.
                        bestLocation = newLocation;
                    }
                    else if (isNewer && !isLessAccurate) {
                        bestLocation = newLocation;
                    }
                    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                        // A newer fix up to 200 metres worse is still taken when the provider is
                        // the same.
                        bestLocation = newLocation;
                    }
                    else {
                        bestLocation = currentBestLocation;
                    }
                }
            }
        } else {
            // No new location, keep the current one
            bestLocation = currentBestLocation;
        }
        return bestLocation;
    }

    static final class ErrorPostingWebViewClient extends WebViewClient {
        Handler handler;

        @Override public final void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
            // Default handling runs first. handler must be set before any error arrives, as the
            // Runnable is posted to its thread.
            super.onReceivedError(view, errorCode, description, failingUrl);
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    static class EmptyRunnable implements Runnable {
        /**
         * run has no body, so posting this task changes nothing.
         */
        @Override
        public void run() {
        }
    }

    /**
     * Javascript interface for Street View camera angle callbacks.
     */
    static final class StreetViewCameraAngleJavascriptInterface {

    }

    public interface OnStreetViewCameraAngleListener {

    }

    static final class StreetViewPanoramaJavascriptInterface {

    }

    public interface OnStreetViewPanoramaListener {

    }
}
