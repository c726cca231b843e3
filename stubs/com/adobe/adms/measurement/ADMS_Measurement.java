// Stand-in for Adobe's ADMS AppMeasurement library (admsAppLibrary 3.x, a vendor jar that no
// registry serves; the analytics service is not here). It keeps the variables it is set (eVarN,
// propN, events, channel, server, appState, linkTrackVars) and, for every tracking call, records the
// call with what it would send. getTrackedCalls() reads the record: each entry is an ordered map
// with "call" (trackAppState, trackEvents, startActivity, stopActivity) and the variables sent.
package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ADMS_Measurement {
    private static ADMS_Measurement sInstance;
    private static final List<Map<String, String>> sTracked = new ArrayList<>();

    private final Map<String, String> mVars = new LinkedHashMap<>();
    private String mReportSuiteIDs;
    private String mTrackingServer;
    private boolean mOfflineTrackingEnabled;
    private boolean mDebugLogging;
    private String mConfigured = "(not configured)";

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    /** Every tracking call so far, oldest first. */
    public static List<Map<String, String>> getTrackedCalls() {
        synchronized (sTracked) {
            return Collections.unmodifiableList(new ArrayList<>(sTracked));
        }
    }

    public synchronized void setReportSuiteIDs(String reportSuiteIDs) {
        mReportSuiteIDs = reportSuiteIDs;
    }

    public synchronized void setTrackingServer(String trackingServer) {
        mTrackingServer = trackingServer;
    }

    public synchronized void setOfflineTrackingEnabled(boolean enabled) {
        mOfflineTrackingEnabled = enabled;
    }

    public synchronized void setDebugLogging(boolean enabled) {
        mDebugLogging = enabled;
    }

    /** Applies the report suite and tracking server set before; hits name them from then on. */
    public synchronized void configureMeasurement() {
        mConfigured = mReportSuiteIDs + " at " + mTrackingServer;
    }

    public synchronized void setEvar(int number, String value) {
        setVar("eVar" + number, value);
    }

    public synchronized void setProp(int number, String value) {
        setVar("prop" + number, value);
    }

    public synchronized void setEvents(String events) {
        setVar("events", events);
    }

    public synchronized void setChannel(String channel) {
        setVar("channel", channel);
    }

    public synchronized void setServer(String server) {
        setVar("server", server);
    }

    public synchronized void setAppState(String appState) {
        setVar("appState", appState);
    }

    public synchronized void setLinkTrackVars(String linkTrackVars) {
        setVar("linkTrackVars", linkTrackVars);
    }

    public synchronized String getLinkTrackVars() {
        return mVars.get("linkTrackVars");
    }

    public synchronized void clearVars() {
        mVars.clear();
    }

    /** A null value unsets the variable. */
    private void setVar(String name, String value) {
        if (value == null) {
            mVars.remove(name);
        } else {
            mVars.put(name, value);
        }
    }

    /** An empty state tracks the app state set before. */
    public synchronized void trackAppState(String appState) {
        if (appState != null && appState.length() > 0) {
            setAppState(appState);
        }
        record("trackAppState", mVars);
    }

    /** The events are sent with the variables set, without changing the events variable. */
    public synchronized void trackEvents(String events) {
        Map<String, String> sent = new LinkedHashMap<>(mVars);
        sent.put("events", events);
        record("trackEvents", sent);
    }

    public synchronized void startActivity(Context context) {
        record("startActivity", Collections.singletonMap("activity", context.getClass().getName()));
    }

    public synchronized void stopActivity() {
        record("stopActivity", Collections.<String, String>emptyMap());
    }

    private void record(String call, Map<String, String> vars) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("call", call);
        entry.putAll(vars);
        synchronized (sTracked) {
            sTracked.add(Collections.unmodifiableMap(entry));
        }
        if (mDebugLogging) {
            Log.d("ADMS_Measurement", "hit for " + mConfigured + (mOfflineTrackingEnabled ? " (queued offline)" : "") + ": " + entry);
        }
    }
}
