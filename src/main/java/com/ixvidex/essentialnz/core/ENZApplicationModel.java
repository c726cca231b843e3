/*
 * Application-wide settings model built on JSAModel. Typed getters and setters read and write the
 * default SharedPreferences of the stored context, using ENZConstants keys and a fixed default for
 * each. Two methods post EventBus events. Transient fields hold runtime state that Java
 * serialization leaves out: the event bus, context, last location and map asset list. The user and
 * analytics sub-models receive this model as their backing store.
 */
package com.ixvidex.essentialnz.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.analytics.model.ENZAnalyticsModel;
import com.ixvidex.essentialnz.core.model.ENZUserModel;
import com.ixvidex.essentialnz.event.ENZStaticContentUpdatedEvent;
import com.ixvidex.essentialnz.event.ENZUserLocationSetEvent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.model.JSAModel;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the data model for the application.
 *
 */
public class ENZApplicationModel extends JSAModel {

  private static final long serialVersionUID = 9214198926633263523L;

  @Inject transient EventBus mEventBus;

  /**
   * Used for default preferences and string resources; it is transient, so it is lost through
   * serialization.
   */
  private transient Context context;

  public transient Location lastLocation;
  // Cached list of maps bundled with the application
  public transient List<String> mapAssets = new ArrayList<String>();

  /**
   * Field initializers run after super(context) returns but before the constructor body. While
   * these sub-models are built, both context and mEventBus are therefore still null.
   */
  public final ENZUserModel mUserModel = new ENZUserModel(this);
  public final ENZAnalyticsModel mAnalyticsModel = new ENZAnalyticsModel(this);

  public ENZApplicationModel(Context context) {
    super(context);

    this.context = context;
    // Injection runs last. mEventBus stays null until it returns, so setLastLocation and
    // notifyStaticContentUpdated need a fully constructed model.
    JDHInjectUtil.inject(context, this);
  }

  @Override
  protected SharedPreferences getSharedPreferences() {
    // Every preference read and write in this class goes through the default preferences of the
    // stored context.
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public void setLastLocation(Location location) {
    lastLocation = location;
    // lastLocation is assigned before the event is posted, so subscribers that read it see the new
    // value.
    mEventBus.post(new ENZUserLocationSetEvent());
  }

  public boolean isBeautifyActionBarEnabled() {
    // An EVENT_ constant serves as the preference key here. It defaults to true, so the feature
    // stays on until disableBeautifyActionBar stores false.
    return getLegacyBooleanPreference(ENZConstants.EVENT_BEAUTIFY_ACTIONBAR, true);
  }

  public void disableBeautifyActionBar() {
    putPreference(ENZConstants.EVENT_BEAUTIFY_ACTIONBAR, false);
  }

  public boolean isImagesNeedCaching() {
    // Defaults to false until setImagesNeedCaching stores true.
    return getLegacyBooleanPreference(ENZConstants.PREF_IMAGES_NEED_CACHING, false);
  }

  public void setImagesNeedCaching(boolean needsCaching) {
    putPreference(ENZConstants.PREF_IMAGES_NEED_CACHING, needsCaching);
  }

  /**
   * @return the last content update check date.
   */
  public long getLastContentUpdateCheckDate() {
    // Returns -1 when no check date has been stored.
    return getPreference(ENZConstants.PREF_LAST_CONTENT_UPDATE_CHECK_DATE, -1L);
  }

  /**
   * Sets the content update check time.
   */
  public void setLastContentUpdateCheckDate(long updatedDate) {
    putPreference(ENZConstants.PREF_LAST_CONTENT_UPDATE_CHECK_DATE, updatedDate);
  }

  /**
   * @return The content build Id
   */
  public int getContentBuildId() {
    // Returns 0 when no build id has been stored; the previous build id below uses the same
    // default.
    return getPreference(ENZConstants.PREF_CONTENT_BUILD_ID, 0);
  }

  /**
   * Set the build Id for the device's content store
   */
  public void setContentBuildId(int buildId) {
    putPreference(ENZConstants.PREF_CONTENT_BUILD_ID, buildId);
  }

  public int getPreviousContentBuildId() {
    return getPreference(ENZConstants.PREF_PREVIOUS_CONTENT_BUILD_ID, 0);
  }

  public void setPreviousContentBuildId(int buildId) {
    putPreference(ENZConstants.PREF_PREVIOUS_CONTENT_BUILD_ID, buildId);
  }

  /**
   * @return the initial app install date.
   */
  public long getAppInstallDate() {
    // Returns -1 when no install date has been stored.
    return getPreference(ENZConstants.PREF_APP_INSTALL_DATE, -1L);
  }

  /**
   * Stores the initial app install date.
   */
  public void setAppInstallDate(long dateSeconds) {
    putPreference(ENZConstants.PREF_APP_INSTALL_DATE, dateSeconds);
  }

  /**
   * @return the initial app install version.
   */
  public int getAppInstallVersion() {
    // Returns 0 when no install version has been stored.
    return getPreference(ENZConstants.PREF_APP_INSTALL_VERSION, 0);
  }

  /**
   * Stores the initial app install version.
   */
  public void setAppInstallVersion(int version) {
    putPreference(ENZConstants.PREF_APP_INSTALL_VERSION, version);
  }

  public boolean shouldShowOfflineDialog() {
    // Returns true until suppressOfflineDialog stores false; the content dialog flag below follows
    // the same pattern.
    return getLegacyBooleanPreference(ENZConstants.PREF_SHOULD_SHOW_OFFLINE_DIALOG, true);
  }

  public void suppressOfflineDialog() {
    putPreference(ENZConstants.PREF_SHOULD_SHOW_OFFLINE_DIALOG, false);
  }

  public boolean shouldShowContentDialog() {
    return getLegacyBooleanPreference(ENZConstants.PREF_SHOULD_SHOW_CONTENT_DIALOG, true);
  }

  public void suppressContentDialog() {
    putPreference(ENZConstants.PREF_SHOULD_SHOW_CONTENT_DIALOG, false);
  }

  public boolean isAppUpdateDialogSuppressed() {
    // This flag has the opposite sense: it defaults to false, and suppressAppUpdateDialog stores
    // true.
    return getLegacyBooleanPreference(ENZConstants.PREF_DONT_SHOW_APP_UPDATE_DIALOG, false);
  }

  public void suppressAppUpdateDialog() {
    putPreference(ENZConstants.PREF_DONT_SHOW_APP_UPDATE_DIALOG, true);
  }

  public int getSuppressedAppUpdateVersion() {
    // Returns -1 when no suppressed version has been stored; the remind-later version uses the
    // same default.
    return getPreference(ENZConstants.PREF_DONT_SHOW_APP_UPDATE_DIALOG_FOR_VERSION, -1);
  }

  public void setSuppressedAppUpdateVersion(int version) {
    putPreference(ENZConstants.PREF_DONT_SHOW_APP_UPDATE_DIALOG_FOR_VERSION, version);
  }

  public boolean shouldRemindLaterAppUpdateDialog() {
    // Defaults to false; setRemindLaterAppUpdateDialog can only set it to true.
    return getLegacyBooleanPreference(ENZConstants.PREF_SHOULD_REMIND_LATER_APP_UPDATE_DIALOG, false);
  }

  public void setRemindLaterAppUpdateDialog() {
    putPreference(ENZConstants.PREF_SHOULD_REMIND_LATER_APP_UPDATE_DIALOG, true);
  }

  public int getRemindLaterAppUpdateVersion() {
    return getPreference(ENZConstants.PREF_REMIND_LATER_APP_UPDATE_DIALOG_FOR_VERSION, -1);
  }

  public void setRemindLaterAppUpdateVersion(int version) {
    putPreference(ENZConstants.PREF_REMIND_LATER_APP_UPDATE_DIALOG_FOR_VERSION, version);
  }

  public long getRemindLaterAppUpdateDate() {
    // Returns -1 when no remind-later date has been stored.
    return getPreference(ENZConstants.PREF_REMIND_LATER_APP_UPDATE_DIALOG_DATE, -1L);
  }

  public void setRemindLaterAppUpdateDate(long dateSeconds) {
    putPreference(ENZConstants.PREF_REMIND_LATER_APP_UPDATE_DIALOG_DATE, dateSeconds);
  }

  public void notifyStaticContentUpdated() {
    mEventBus.post(new ENZStaticContentUpdatedEvent());
  }

  public void setDistanceUnit(String distanceUnit) {
    // Stores the unit text itself, not a boolean, under PREF_USE_KM.
    putPreference(ENZConstants.PREF_USE_KM, distanceUnit);
  }

  @NonNull
  public String getDistanceUnit() {
    // When nothing is stored, the default is the text of R.string.kilometers. This needs the
    // context held by this model.
    return getPreference(ENZConstants.PREF_USE_KM, context.getString(R.string.kilometers));
  }

  public void markLocationPermissionRequested() {
    putPreference(ENZConstants.PREF_HAS_REQUESTED_LOCATION_PERMISSION, true);
  }

  public boolean hasRequestedLocationPermission() {
    // Defaults to false until markLocationPermissionRequested stores true.
    return getPreference(ENZConstants.PREF_HAS_REQUESTED_LOCATION_PERMISSION, false);
  }
}
