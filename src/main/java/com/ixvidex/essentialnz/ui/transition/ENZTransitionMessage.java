/*
 * Decides whether the support-ending banner should appear and what it says, from a fixed cutoff
 * day and the last dismissal time kept in SharedPreferences. Before the cutoff, dismiss stores the
 * current time and posts a dismissal event on the EventBus, and shouldShow then hides the banner
 * for 14 days. After the cutoff the banner always shows and dismiss does nothing.
 */
package com.ixvidex.essentialnz.ui.transition;

import android.content.SharedPreferences;

import com.ixvidex.essentialnz.event.ENZTransitionMessageDismissedEvent;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ENZTransitionMessage {
    private static final long DISMISS_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(14);

    private final SharedPreferences preferences;
    private final EventBus eventBus;

    public ENZTransitionMessage(SharedPreferences preferences, EventBus eventBus) {
        this.preferences = preferences;
        this.eventBus = eventBus;
    }

    public final boolean shouldShow() {
        boolean result = true;

        if (isStillSupported()) {
            // A stored value of -1 means the banner was never dismissed, so it shows. For example,
            // a dismissal 3 days ago leaves 3 days of millis, which is not over 14 days, so the
            // result is false.
            long lastDismissDate = preferences.getLong("shared_preferences_last_dismiss_date", -1L);
            if (lastDismissDate != -1) {
                long timeSinceDismiss = Calendar.getInstance().getTimeInMillis() - lastDismissDate;
                result = timeSinceDismiss > DISMISS_PERIOD_MILLIS;
            }
        }

        return result;
    }

    public static boolean isStillSupported() {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, and set changes only the year, month and day while
        // keeping the current time of day. The check therefore turns false as soon as the cutoff
        // day begins.
        cal.set(2018, 9, 31); // October 31 2018

        return Calendar.getInstance().before(cal);
    }

    public static String getMessage() {
        return isStillSupported() ? "This app will no longer be supported from 31 October 2018. Learn more>" : "This app is no longer supported. Learn more>";
    }

    public final void dismiss() {
        if (isStillSupported()) {
            // apply writes asynchronously. shouldShow reads the same key.
            preferences.edit().putLong("shared_preferences_last_dismiss_date", Calendar.getInstance().getTimeInMillis()).apply();

            // Notify that the message was dismissed
            eventBus.post(new ENZTransitionMessageDismissedEvent());
        }
    }
}
