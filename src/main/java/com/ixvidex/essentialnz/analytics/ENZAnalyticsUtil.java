/*
 * Reports app usage to Adobe mobile measurement and models the navigation breadcrumbs behind those
 * reports. AdobeAnalyticsTracker mostly works on the shared ADMS_Measurement instance. Each
 * tracking call sets numbered variables and names them in the link-track list. It then adds the
 * network and platform values through addCommonVariables and sends events or an app state. Because
 * addCommonVariables reads the list already on that instance, several methods reset the list or
 * clear vars first. Breadcrumb records one page's type, sections, name and listing; breadcrumbs go
 * to the injected data hub, and AnalyticsPageStack turns one section's breadcrumb list into a
 * colon-joined page path, optionally shortened.
 */
package com.ixvidex.essentialnz.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.adms.mediameasurement.ADMS_MediaMeasurement;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.library.model.ENZListing;
import com.ixvidex.essentialnz.library.model.ENZModel;
import com.ixvidex.essentialnz.utils.ENZUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;

public class ENZAnalyticsUtil {

    /**
     * AdobeAnalyticsTracker implements every operation here; the two breadcrumb operations go to
     * the data hub rather than to a measurement.
     */
    public interface AnalyticsTracker {
        void configure();
        void setupMediaTracking();
        void trackPageName(String pageName);
        void onActivityResumed(Activity activity);
        void endSession();
        void trackISitePhone(ENZListing listing);
        void trackListingPhone(ENZListing listing);
        void trackListingEmail(ENZListing listing);
        void trackListingWebsite(ENZListing listing);
        void trackListingFacebook(ENZListing listing);
        void trackListingTwitter(ENZListing listing);
        void trackListingYoutube(ENZListing listing);
        void trackTripAdvisorClick(ENZListing listing);
        void trackModelView(ENZModel model);
        void trackListingDetail(ENZListing listing);
        void trackFacebookLike(ENZModel model);
        void trackTweetShare(ENZModel model);
        void trackSearch(String query);
        void onAppLaunch();
        void startSession();
        void trackSignIn();
        void trackBreadcrumb(Breadcrumb newBreadcrumb);
        void clearBreadcrumb();
        void trackMapPopupSelected();
        void trackNearMeListView();
        void trackMapView();
        void trackAddToTrip(ENZModel model);
        void trackFilterDialogOpened();
    }

    public static class AdobeAnalyticsTracker implements AnalyticsTracker {

        /**
         * Package-visible so the inject adapter in this package can assign it; only
         * trackBreadcrumb and clearBreadcrumb read it.
         */
        @Inject
        ENZDataHub mDataHub;

        public AdobeAnalyticsTracker(Context context) {
            // Injection runs inside the constructor, so mDataHub is in place before any breadcrumb
            // call on this tracker.
            JDHInjectUtil.inject(context, this);
        }

        /** The measurement that trackPageView sends through; set by create. */
        private ADMS_Measurement mMeasurement;

        /** Returns a tracker that sends page views through the given, already prepared measurement. */
        public static AdobeAnalyticsTracker create(ADMS_Measurement measurement) {
            AdobeAnalyticsTracker tracker = new AdobeAnalyticsTracker(ENZApplication.getContext());
            tracker.mMeasurement = measurement;
            return tracker;
        }

        /** Tracks the screen as the app state, with the variables already set on the measurement. */
        public final void trackPageView(String screenName) {
            // mMeasurement is set only by create, so a tracker built with the plain constructor
            // has none and cannot use this method.
            mMeasurement.trackAppState(screenName);
        }

        @Override
        public final void configure() {
            // Configures the shared instance, obtained with the application context, that the
            // tracking methods below work on.
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(ENZApplication.getContext());
            boolean isDebug = ENZApplication.isDebugMode();
            String reportingSuiteId;
            String trackingServer;
            boolean autoTrackingNotif;
            boolean autoTrackingState;
            // Debug mode uses the development suite and server, with offline tracking off and
            // debug logging on; otherwise the production suite and server are used and both flags
            // are reversed.
            if (isDebug) {
                reportingSuiteId = "REPORT_SUITE_ID_DEVELOPMENT";
                trackingServer = "192.168.6.105:5555";
                autoTrackingState = false;
                autoTrackingNotif = true;
            } else {
                reportingSuiteId = "REPORT_SUITE_ID_PRODUCTION";
                trackingServer = "analytics-server.example";
                autoTrackingState = true;
                autoTrackingNotif = false;
            }
            measurement.setReportSuiteIDs(reportingSuiteId);
            measurement.setTrackingServer(trackingServer);
            measurement.setOfflineTrackingEnabled(autoTrackingState);
            measurement.setDebugLogging(autoTrackingNotif);
            // Runs after the suite, server and both flags have been set on the instance.
            measurement.configureMeasurement();
        }

        @Override
        public final void setupMediaTracking() {
            ADMS_MediaMeasurement measurement = ADMS_MediaMeasurement.sharedInstance();
            // Maps each media context-data key to the variables or events it fills; one value can
            // name several, comma-separated, as the media name fills both eVar2 and prop2.
            Hashtable<String, Object> customVariables = new Hashtable<String, Object>();
            customVariables.put("a.media.name", "eVar2,prop2");
            customVariables.put("a.media.segment", "eVar3");
            customVariables.put("a.contentType", "eVar1");
            customVariables.put("a.media.timePlayed", "event3");
            customVariables.put("a.media.view", "event1");
            customVariables.put("a.media.segmentView", "event2");
            customVariables.put("a.media.complete", "event7");
            measurement.contextDataMapping = customVariables;
            measurement.trackMilestones = "25,50,75";
            measurement.segmentByMilestones = true;
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            // Pairs with endSession, which calls stopActivity on the same shared instance.
            ADMS_Measurement.sharedInstance().startActivity(activity);
        }

        /** Sends an app state hit with the variables set so far, opening the measurement session. */
        @Override
        public final void startSession() {
            ADMS_Measurement.sharedInstance().trackAppState("");
        }

        @Override
        public final void endSession() {
            // Counterpart to the startActivity call in onActivityResumed.
            ADMS_Measurement.sharedInstance().stopActivity();
        }

        @Override
        public final void trackMapPopupSelected() {
            // Each of these five event methods adds the common variables first and then sends its
            // single event name.
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            // Drops any list an earlier call left on the shared instance; without this,
            // addCommonVariables would keep that old list in front of the four common names.
            measurement.setLinkTrackVars(null);
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event14");
        }

        @Override
        public final void trackNearMeListView() {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setLinkTrackVars(null);
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event9");
        }

        @Override
        public final void trackMapView() {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setLinkTrackVars(null);
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event8");
        }

        @Override
        public final void trackAddToTrip(ENZModel model) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setLinkTrackVars(null);
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event58");
        }

        @Override
        public final void trackFilterDialogOpened() {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setLinkTrackVars(null);
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event15");
        }

        @Override
        public final void trackISitePhone(ENZListing listing) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            // The label and id are read straight from listing, so listing must be non-null.
            measurement.setEvar(8, listing.getLabel());
            measurement.setEvar(15, listing.id);
            measurement.setEvar(38, "App iSite Phone/Fax");
            // Replaces any earlier list. addCommonVariables then turns it into "eVar8, eVar15,
            // eVar38,eVar64,prop64,eVar14,prop14".
            measurement.setLinkTrackVars("eVar8, eVar15, eVar38");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            // Three events go in one hit, and only the first changes across the listing actions:
            // phone 19, email 7, website and TripAdvisor 6, and the three social links 36.
            measurement.trackEvents("event19,event43,event32");

            // Runs after the hit is sent; all eight listing-action methods end with this call.
            ENZUtil.logReferralEvent();
        }

        @Override
        public final void trackListingPhone(ENZListing listing) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setEvar(8, listing.getLabel());
            measurement.setEvar(15, listing.id);
            // Only this eVar38 text tells this call apart from trackISitePhone, since both send
            // the same variables and events.
            measurement.setEvar(38, "App Listing Phone/Fax");
            measurement.setLinkTrackVars("eVar8, eVar15, eVar38");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event19,event43,event32");

            ENZUtil.logReferralEvent();
        }

        @Override
        public final void trackListingEmail(ENZListing listing) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setEvar(8, listing.getLabel());
            measurement.setEvar(15, listing.id);
            measurement.setEvar(38, "App Listing email");
            measurement.setLinkTrackVars("eVar8, eVar15, eVar38");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event7,event43,event32");

            ENZUtil.logReferralEvent();
        }

        @Override
        public final void trackListingWebsite(ENZListing listing) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setEvar(8, listing.getLabel());
            measurement.setEvar(15, listing.id);
            measurement.setEvar(38, "App Listing Website");
            measurement.setLinkTrackVars("eVar8, eVar15, eVar38");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event6,event43,event32");

            ENZUtil.logReferralEvent();
        }

        @Override
        public final void trackListingFacebook(ENZListing listing) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setEvar(8, listing.getLabel());
            measurement.setEvar(15, listing.id);
            // Facebook, Twitter and YouTube send the same event list, so this eVar38 text is what
            // tells them apart.
            measurement.setEvar(38, "App Listing Facebook");
            measurement.setLinkTrackVars("eVar8, eVar15, eVar38");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event36,event43,event32");

            ENZUtil.logReferralEvent();
        }

        @Override
        public final void trackListingTwitter(ENZListing listing) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setEvar(8, listing.getLabel());
            measurement.setEvar(15, listing.id);
            measurement.setEvar(38, "App Listing Twitter");
            measurement.setLinkTrackVars("eVar8, eVar15, eVar38");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event36,event43,event32");

            ENZUtil.logReferralEvent();
        }

        @Override
        public final void trackListingYoutube(ENZListing listing) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setEvar(8, listing.getLabel());
            measurement.setEvar(15, listing.id);
            measurement.setEvar(38, "App Listing Youtube");
            measurement.setLinkTrackVars("eVar8, eVar15, eVar38");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event36,event43,event32");

            ENZUtil.logReferralEvent();
        }

        @Override
        public final void trackTripAdvisorClick(ENZListing listing) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setEvar(8, listing.getLabel());
            measurement.setEvar(15, listing.id);
            // Shares the website event list, so only this eVar38 text separates a TripAdvisor
            // click from a website click.
            measurement.setEvar(38, "App Listing TripAdvisor");
            measurement.setLinkTrackVars("eVar8, eVar15, eVar38");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event6,event43,event32");

            ENZUtil.logReferralEvent();
        }

        @Override
        public final void trackModelView(ENZModel model) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            // A null label or id is replaced by an empty string before it is set.
            measurement.setEvar(8, model.label != null ? model.label : "");
            measurement.setEvar(15, model.id != null ? model.id : "");
            // eVar38 is not in this list, even if an earlier listing action set it on the shared
            // instance.
            measurement.setLinkTrackVars("eVar8, eVar15");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event44");
        }

        @Override
        public final void trackListingDetail(ENZListing listing) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            // Same null handling as trackModelView, but the label is read through getLabel().
            measurement.setEvar(8, listing.getLabel() != null ? listing.getLabel() : "");
            measurement.setEvar(15, listing.id != null ? listing.id : "");
            measurement.setLinkTrackVars("eVar8, eVar15");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event40");
        }

        @Override
        public final void trackPageName(String pageName) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            // The page name becomes the app state, and the hit is then sent with an empty state
            // name, as startSession does.
            measurement.setAppState(pageName);
            measurement.trackAppState("");
        }

        @Override
        public final void trackFacebookLike(ENZModel model) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setEvar(8, model.getLabel());
            // Facebook Like and Tweet Share both send eVar55 and event55; they differ in this text
            // and in their first event, 28 against 27.
            measurement.setEvar(55, "Facebook Like");
            measurement.setLinkTrackVars("eVar8, eVar55");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event28,event55");
        }

        @Override
        public final void trackTweetShare(ENZModel model) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            measurement.setEvar(8, model.getLabel());
            measurement.setEvar(55, "Tweet Share");
            measurement.setLinkTrackVars("eVar8, eVar55");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event27,event55");
        }

        @Override
        public final void trackSearch(String query) {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            // The query fills both eVar6 and prop8, and both are named in the link list.
            measurement.setEvar(6, query);
            measurement.setProp(8, query);
            measurement.setLinkTrackVars("eVar6, prop8");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackEvents("event1");
        }

        @Override
        public final void onAppLaunch() {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            // Clears the variables earlier calls left on the shared instance, so this hit is built
            // only from eVar10 and the common values.
            measurement.clearVars();
            // The same string is used as eVar10 and as the app state name sent.
            String apsInfo = "Essential NZ:android:2.3.15";
            measurement.setEvar(10, apsInfo);
            measurement.setLinkTrackVars("eVar10");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackAppState(apsInfo);
        }

        @Override
        public final void trackSignIn() {
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
            // Same clear-then-set pattern as onAppLaunch, with "sign in" as both eVar10 and the
            // state name.
            measurement.clearVars();
            measurement.setEvar(10, "sign in");
            measurement.setLinkTrackVars("eVar10");
            measurement = AdobeAnalyticsTracker.addCommonVariables(measurement);
            measurement.trackAppState("sign in");
        }

        @Override
        public final void trackBreadcrumb(Breadcrumb newBreadcrumb) {
            // Only stores the breadcrumb in the data hub; nothing is sent to the measurement here.
            mDataHub.leaveBreadcrumb(newBreadcrumb);
        }

        @Override
        public final void clearBreadcrumb() {
            // Passing null to the hub is how the current breadcrumb is cleared.
            mDataHub.leaveBreadcrumb(null);
        }

        /**
         * Adds the connection state (64) and platform (14) values and appends their names to the
         * link track vars. The same instance is returned. The connection state is read again on every
         * call.
         */
        public static ADMS_Measurement addCommonVariables(ADMS_Measurement measurement) {
            String onlineOrOfflineVal = JSANetworkUtil.isConnected(ENZApplication.getContext()) ? "online" : "offline";
            measurement.setEvar(64, onlineOrOfflineVal);
            measurement.setProp(64, onlineOrOfflineVal);
            measurement.setEvar(14, "Android App");
            measurement.setProp(14, "Android App");
            String currentEvars = measurement.getLinkTrackVars();
            String[] registers;
            // Any existing list is kept in front. For example, "eVar8, eVar15" gives
            // "eVar8, eVar15,eVar64,prop64,eVar14,prop14". A second call on the same list appends
            // the four names again.
            if (currentEvars != null) {
                registers = new String[]{currentEvars, "eVar64", "prop64", "eVar14", "prop14"};
            } else {
                registers = new String[]{"eVar64", "prop64", "eVar14", "prop14"};
            }
            measurement.setLinkTrackVars(JSAArrayUtil.joinArray(registers, ","));
            return measurement;
        }
    }

    /**
     * mType is the short code that starts both a Breadcrumb's toString and a page-stack path;
     * mName is a readable label, and it is null for NONE.
     */
    public enum TrackablePageType {
        NONE("", null),
        SECTION("s", "Section"),
        SUBSECTION("ss", "Subsection"),
        TOPIC_INTERSECTION("ti", "Topic Intersection"),
        FEATURE("f", "Feature"),
        LISTING("l", "Listing"),
        TOPIC_HUB("th", "Topic Hub"),
        ITINERARY("i", "Itinerary");

        public final String mType;
        public final String mName;

        TrackablePageType(String type, String name) {
            this.mType = type;
            this.mName = name;
        }
    }

    /**
     * Identifies a listing for analytics by its id alone; equality and hashing look only at mId,
     * and two null ids are equal.
     */
    public static class AnalyticsListing implements Parcelable, Serializable {
        public static final Parcelable.Creator<AnalyticsListing> CREATOR = new Parcelable.Creator<AnalyticsListing>() {
            @Override
            public AnalyticsListing createFromParcel(Parcel in) {
                return new AnalyticsListing(in);
            }

            @Override
            public AnalyticsListing[] newArray(int size) {
                return new AnalyticsListing[size];
            }
        };
        private static final long serialVersionUID = 9125683130652268153L;
        public final String mId;

        /**
         * Copies only the id, so the listing must be non-null.
         */
        public AnalyticsListing(ENZListing listing) {
            this.mId = listing.id;
        }

        /**
         * Reads the single string that writeToParcel writes.
         */
        protected AnalyticsListing(Parcel in) {
            this.mId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mId);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Example: a null mId gives 31*1+0 = 31; otherwise the result is 31 plus
            // mId.hashCode().
            result = prime * result + ((mId == null) ? 0 : mId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof AnalyticsListing))
                return false;
            AnalyticsListing other = (AnalyticsListing) obj;
            if (mId == null) {
                if (other.mId != null)
                    return false;
            } else if (!mId.equals(other.mId))
                return false;
            return true;
        }

    }

    /**
     * One navigation step, made of a page type, up to three section levels, a page name and an
     * optional listing. All six fields are parcelled and take part in equality and hashing.
     */
    public static class Breadcrumb implements Parcelable, Serializable {
        public static final Parcelable.Creator<Breadcrumb> CREATOR
                = new Parcelable.Creator<Breadcrumb>() {
            public Breadcrumb createFromParcel(Parcel in) {
                return new Breadcrumb(in);
            }

            @Override
            public Breadcrumb[] newArray(int size) {
                return new Breadcrumb[size];
            }
        };

        private static final long serialVersionUID = 5020537697814558762L;
        public String mSection;
        public String mSubSection;
        public String mSubSubSection;
        public String mPageName;
        public TrackablePageType mPageType;
        public AnalyticsListing mListing;

        /**
         * These static accessors are used by AnalyticsPageStack, and each one needs a non-null
         * breadcrumb.
         */
        public static String getSection(Breadcrumb breadcrumb) {
            return breadcrumb.mSection;
        }

        public static TrackablePageType getPageType(Breadcrumb breadcrumb) {
            return breadcrumb.mPageType;
        }

        public static AnalyticsListing getListing(Breadcrumb breadcrumb) {
            return breadcrumb.mListing;
        }

        public Breadcrumb() {

        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; changing one order
         * without the other would swap field values.
         */
        protected Breadcrumb(Parcel in) {
            mSection = in.readString();
            mSubSection = in.readString();
            mSubSubSection = in.readString();
            mPageName = in.readString();
            // The page type travels as its enum name, and valueOf throws if the string is not a
            // constant name.
            mPageType = TrackablePageType.valueOf(in.readString());
            // Passes AnalyticsListing's class loader so the listing class can be found while
            // unparcelling.
            mListing = in.readParcelable(AnalyticsListing.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mSection);
            dest.writeString(mSubSection);
            dest.writeString(mSubSubSection);
            dest.writeString(mPageName);
            // Writes the enum name, so mPageType must be set before the breadcrumb is parcelled.
            dest.writeString(mPageType.name());
            dest.writeParcelable(mListing, flags);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mListing == null) ? 0 : mListing.hashCode());
            result = prime * result + ((mPageName == null) ? 0 : mPageName.hashCode());
            result = prime * result + ((mPageType == null) ? 0 : mPageType.hashCode());
            result = prime * result + ((mSection == null) ? 0 : mSection.hashCode());
            result = prime * result + ((mSubSection == null) ? 0 : mSubSection.hashCode());
            result = prime * result + ((mSubSubSection == null) ? 0 : mSubSubSection.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof Breadcrumb))
                return false;
            Breadcrumb other = (Breadcrumb) obj;
            if (mListing == null) {
                if (other.mListing != null)
                    return false;
            } else if (!mListing.equals(other.mListing))
                return false;
            if (mPageName == null) {
                if (other.mPageName != null)
                    return false;
            } else if (!mPageName.equals(other.mPageName))
                return false;
            // Enum constants compare by identity, and two null page types count as equal.
            if (mPageType != other.mPageType)
                return false;
            if (mSection == null) {
                if (other.mSection != null)
                    return false;
            } else if (!mSection.equals(other.mSection))
                return false;
            if (mSubSection == null) {
                if (other.mSubSection != null)
                    return false;
            } else if (!mSubSection.equals(other.mSubSection))
                return false;
            if (mSubSubSection == null) {
                if (other.mSubSubSection != null)
                    return false;
            } else if (!mSubSubSection.equals(other.mSubSubSection))
                return false;
            return true;
        }

        @Override
        public String toString() {
            // The capacity of six matches the six possible pieces.
            List<String> pathPieces = new ArrayList<String>(6);

            // Null fields are skipped rather than added as empty pieces. Example: SECTION with
            // section "walks" and page name "p" gives "s:walks:p".
            if (mPageType != null) {
                pathPieces.add(mPageType.mType);
            }
            if (mSection != null) {
                pathPieces.add(mSection);
            }
            if (mSubSection != null) {
                pathPieces.add(mSubSection);
            }
            if (mSubSubSection != null) {
                pathPieces.add(mSubSubSection);
            }
            if (mPageName != null) {
                pathPieces.add(mPageName);
            }
            if (mListing != null) {
                pathPieces.add(mListing.mId);
            }
            return JSAArrayUtil.joinCollection(pathPieces, ":");
        }
    }

    /**
     * Keeps one ordered breadcrumb list per key and builds the page path from the list stored
     * under mLastSection.
     */
    public static class AnalyticsPageStack implements Serializable {
        private static final long serialVersionUID = 7924017959990567392L;

        /**
         * Public and filled by callers, who also set mLastSection to choose which list the paths
         * are built from.
         */
        public final Map<String, List<Breadcrumb>> mPagesStack = new HashMap<String, List<Breadcrumb>>();

        public static Breadcrumb getFirstBreadcrumb(List<Breadcrumb> breadcrumbs) {
            // Returns null for a null or empty list instead of throwing.
            return JSAArrayUtil.isNullOrEmpty(breadcrumbs) ? null : breadcrumbs.get(0);
        }

        public static Breadcrumb getLastBreadcrumb(List<Breadcrumb> breadcrumbs) {
            return JSAArrayUtil.isNullOrEmpty(breadcrumbs) ? null : breadcrumbs.get(breadcrumbs.size() - 1);
        }

        /**
         * Key into mPagesStack; a missing key or an empty list makes getPath and getShortPath
         * throw IllegalStateException.
         */
        public String mLastSection;

        public final String getPath() {
            return this.buildPath(false);
        }

        public final String getShortPath() {
            return this.buildPath(true);
        }

        /**
         * The path is the last breadcrumb's type code, then each breadcrumb's section, sub-section
         * and sub-sub-section pieces in list order, then the last page name. Every breadcrumb in
         * the list must have a page type.
         */
        private String buildPath(boolean useShortener) {
            List<Breadcrumb> breadcrumbs = mPagesStack.get(mLastSection);
            if (JSAArrayUtil.isNullOrEmpty(breadcrumbs)) {
                throw new IllegalStateException();
            }
            List<String> pieces = new ArrayList<>();

            Breadcrumb lastBreadcrumb = AnalyticsPageStack.getLastBreadcrumb(breadcrumbs);

            // The path starts with the type code of the last breadcrumb, not the first.
            String pageTypeAsString = Breadcrumb.getPageType(lastBreadcrumb).mType;
            pieces.add(pageTypeAsString);

            String prevSubSection = null;
            for (Breadcrumb breadcrumb : breadcrumbs) {

                if (Breadcrumb.getSection(breadcrumb) != null) {
                    pieces.add(Breadcrumb.getSection(breadcrumb));
                }

                // Listing and feature pages add their sub-section only when the breadcrumb just
                // before them had "near-me" or "search" as its section, or as its sub-section if
                // it had no section. Other page types add their sub-section whenever it is set.
                if (Breadcrumb.getPageType(breadcrumb).equals(TrackablePageType.LISTING) ||
                        Breadcrumb.getPageType(breadcrumb).equals(TrackablePageType.FEATURE)) {
                    if ((prevSubSection != null &&
                            (prevSubSection.equals("near-me") || prevSubSection.equals("search")))) {
                        if ((breadcrumb.mSubSection != null)) {
                            pieces.add(breadcrumb.mSubSection);
                        }
                    }
                } else if ((breadcrumb.mSubSection != null)) {
                    pieces.add(breadcrumb.mSubSection);
                }

                if ((breadcrumb.mSubSection != null) && breadcrumb.mSubSection.equals("near-me")) {
                    // the sub-sub-section is left out under "near-me"
                } else if (breadcrumb.mSubSubSection != null) {
                    pieces.add(breadcrumb.mSubSubSection);
                }

                // Holds this breadcrumb's section, or its sub-section when there is no section,
                // for the next breadcrumb's listing rule. Example: [SUBSECTION with sub "near-me"
                // and sub-sub "x", LISTING with sub "y" and name "p"] gives "l:near-me:y:p", and
                // "x" is dropped under near-me.
                prevSubSection = Breadcrumb.getSection(breadcrumb);
                if (prevSubSection == null) {
                    prevSubSection = breadcrumb.mSubSection;
                }
            }


            // Index 0 (the page type code) is never shortened. Later items are compared with the
            // item before them, which may itself have been shortened already. Example: ["s",
            // "walks", "walks+tramps"] becomes ["s", "walks", "+tramps"]. Only the leading
            // occurrence of the previous item is removed.
            if (useShortener && pieces.size() > 1) {
                for (int i = 1; i < pieces.size(); i++) {
                    String item = pieces.get(i);
                    if (item.contains("+")) {
                        String prevItem = pieces.get(i - 1);
                        // An item that equals the previous item becomes an empty piece; for
                        // example, "walks+tramps" after "walks+tramps" becomes "".
                        if (item.startsWith(prevItem)) {
                            pieces.set(i, item.substring(prevItem.length()));
                        }
                    }
                }
            }

            // The page name is added after shortening, so it is never shortened.
            if (lastBreadcrumb.mPageName != null) {
                pieces.add(lastBreadcrumb.mPageName);
            }

            return JSAArrayUtil.joinCollection(pieces, ":");
        }

        /**
         * Returns the shortened form, the same as getShortPath, or an empty string when there are
         * no breadcrumbs for mLastSection.
         */
        @Override
        public String toString() {
            List<Breadcrumb> breadcrumbs = mPagesStack.get(mLastSection);
            return JSAArrayUtil.isNullOrEmpty(breadcrumbs) ? "" : buildPath(true);
        }
    }
}
