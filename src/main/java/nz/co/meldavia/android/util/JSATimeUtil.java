package nz.co.meldavia.android.util;

/**
 * Time formatting helpers.
 */
public final class JSATimeUtil {

    private JSATimeUtil() {
    }

    /**
     * A duration in milliseconds as e.g. "1h 2m 3s"; zero parts are left out, and a duration under
     * a second gives "0s".
     */
    public static String formatDuration(long millis) {
        return formatDuration(millis, false);
    }

    /**
     * A duration in milliseconds as e.g. "1h 2m 3s", with "456ms" appended when showMillis is set.
     */
    public static String formatDuration(long millis, boolean showMillis) {
        final StringBuilder builder = new StringBuilder();
        final long abs = Math.abs(millis);
        final long hours = abs / 3600000L;
        final long minutes = (abs / 60000L) % 60;
        final long seconds = (abs / 1000L) % 60;
        final long ms = abs % 1000L;
        if (hours > 0) builder.append(hours).append("h ");
        if (minutes > 0) builder.append(minutes).append("m ");
        if (seconds > 0) builder.append(seconds).append("s ");
        if (showMillis && ms > 0) builder.append(ms).append("ms ");
        if (builder.length() == 0) builder.append(showMillis ? "0ms" : "0s");
        if (millis < 0) builder.insert(0, '-');
        return builder.toString().trim();
    }
}
