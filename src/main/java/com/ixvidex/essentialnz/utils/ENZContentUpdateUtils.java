/*
 * Decides whether content is stale by counting whole months from a parsed timestamp to now. Also
 * decides whether the store build is newer than the installed one.
 */
package com.ixvidex.essentialnz.utils;

import android.content.Context;

import com.ixvidex.essentialnz.hub.ENZNetworkHub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nz.co.meldavia.android.util.JSAApplicationUtil;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class ENZContentUpdateUtils {

    /**
     * The text must match the pattern, with English month names, or ParseException
     * is thrown. The result is true only after two or more whole months.
     */
    public static boolean isOutdatedDate(String date) throws ParseException {
        String dateFormat = "MMM, dd yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        Date d1 = sdf.parse(date);
        Date d2 = Calendar.getInstance().getTime();

        return monthsBetween(d1,d2) > 1;
    }

    /**
     * Uses the same pattern and English month names as isOutdatedDate, but counts as stale only
     * after seven or more whole months.
     */
    public static boolean isContentOutdated() throws ParseException {
        String hardCodedLastImportTime = "Oct, 08 2018 09:55:26";
        String diffDateFormat = "MMM, dd yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(diffDateFormat, Locale.ENGLISH);
        Date d1 = sdf.parse(hardCodedLastImportTime);
        Date d2 = Calendar.getInstance().getTime();

        return monthsBetween(d1,d2) > 6;
    }

    public static boolean isUpdateAvailable(Context context, ENZNetworkHub.ContentUpdateResponse response) {
        final int storeVersionCode = JSAApplicationUtil.getVersionCode(context);

        // A null response or null value counts as no update. Otherwise an update exists only when
        // the store build version is strictly above the installed version code.
        return response != null && response.value != null &&
                (response.value.store_build_version > storeVersionCode);
    }

    /**
     * Joda counts only complete months, and the result is negative when from is after to. For
     * example, day 15 of one month to day 14 two months later gives 1, and to day 15 gives 2.
     */
    private static int monthsBetween(Date from, Date to){
        DateTime start = new DateTime(from);
        DateTime end = new DateTime(to);
        return Months.monthsBetween(start, end).getMonths();
    }
}
