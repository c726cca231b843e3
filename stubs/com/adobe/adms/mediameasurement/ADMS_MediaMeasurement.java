// Stand-in for Adobe's ADMS media measurement (admsAppLibrary 3.x, a vendor jar that no registry
// serves): the settings for tracking media playback, kept as they are set. The app plays no tracked
// media, so nothing here sends.
package com.adobe.adms.mediameasurement;

import java.util.Hashtable;

public final class ADMS_MediaMeasurement {
    private static ADMS_MediaMeasurement sInstance;

    /** Which variables and events each media context value is reported into. */
    public Hashtable<String, Object> contextDataMapping = new Hashtable<>();
    /** Playback percentages, comma-separated, at which a milestone is tracked. */
    public String trackMilestones;
    public boolean segmentByMilestones;

    private ADMS_MediaMeasurement() {
    }

    public static synchronized ADMS_MediaMeasurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_MediaMeasurement();
        }
        return sInstance;
    }
}
