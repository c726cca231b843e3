/*
 * Holds shared timeouts, the SharedPreferences key names read and written by ENZApplicationModel,
 * and deep link path names.
 */
package com.ixvidex.essentialnz.core;

import java.util.concurrent.TimeUnit;

/**
 * Repository of global constants.
 */
public class ENZConstants {

  /**
   * SHORT_TIMEOUT is 10 seconds, stored as 10000 milliseconds; LONG_TIMEOUT below is 30000
   * milliseconds.
   */
  public static final long SHORT_TIMEOUT = TimeUnit.SECONDS.toMillis(10);
  public static final long LONG_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

  // events
  public static final String EVENT_BEAUTIFY_ACTIONBAR = "event_beautify_actionbar";

  /**
   * These string values are the keys actually saved on the device. Renaming one leaves existing
   * saved values under the old key, so reads fall back to their defaults.
   */
  public static final String PREF_IMAGES_NEED_CACHING = "pref_images_need_caching";
  public static final String PREF_LAST_CONTENT_UPDATE_CHECK_DATE = "pref_last_content_update_check_date";
  public static final String PREF_CONTENT_BUILD_ID = "pref_content_build_id";
  public static final String PREF_PREVIOUS_CONTENT_BUILD_ID = "pref_previous_content_build_id";
  public static final String PREF_APP_INSTALL_DATE = "pref_app_install_date";
  public static final String PREF_APP_INSTALL_VERSION = "pref_app_install_version";
  public static final String PREF_SHOULD_SHOW_OFFLINE_DIALOG = "pref_should_show_offline_dialog";
  public static final String PREF_SHOULD_SHOW_CONTENT_DIALOG = "pref_should_show_content_dialog";
  public static final String PREF_USE_KM = "pref_use_km";
  public static final String PREF_HAS_REQUESTED_LOCATION_PERMISSION = "has_requested_location_permission";
  public static final String PREF_DONT_SHOW_APP_UPDATE_DIALOG = "pref_dont_should_show_app_update_dialog";
  public static final String PREF_DONT_SHOW_APP_UPDATE_DIALOG_FOR_VERSION = "pref_dont_show_app_update_dialog_for_version";
  public static final String PREF_SHOULD_REMIND_LATER_APP_UPDATE_DIALOG = "pref_should_remind_later_app_update_dialog";
  public static final String PREF_REMIND_LATER_APP_UPDATE_DIALOG_FOR_VERSION = "pref_remind_later_app_update_dialog_for_version";
  public static final String PREF_REMIND_LATER_APP_UPDATE_DIALOG_DATE = "pref_remind_later_app_update_dialog_date";

  /**
   * The constants are lowercase, so name() returns the lowercase text exactly as written.
   */
  public enum DeepLinkPaths {
    top10, destinations, nearme, yourtrip, search, oid
  }

}
