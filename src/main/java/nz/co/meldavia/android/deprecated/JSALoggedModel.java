package nz.co.meldavia.android.deprecated;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.runnable.JSATickerRunnable;
import nz.co.meldavia.android.util.JSATimeUtil;

/**
 * This JSAModel subclass allows logging the Model. The first line of the output has the form:
 * <br/>In 5s, onEvent called 5 times with total handling duration of 20ms
 * <br/>followed by a line per listener and per property with its count.
 * Logging occurs every 5s.
 */
@Deprecated
public abstract class JSALoggedModel extends JSAModel {

    // Fast access data structures for logging
    protected boolean logEnabled;
    /**
     * Counts are keyed per listener and per property and reset after each logged interval.
     */
    protected final Map<JSAOnEventListener<JSAPropertyChangeEvent>, Integer> listenerCallCounts = new HashMap<>();
    protected final Map<String, Integer> propertyCallCounts = new HashMap<>();
    protected long handlingDurationMs;

    // Data structures used for logging
    protected final int intervalMs = 5000;
    protected final JSATickerRunnable ticker = new TickerRunnable(intervalMs);

    public JSALoggedModel() {
        super();
        // The ticker runs for the life of the object whether or not logEnabled is set; with
        // logging off each tick does nothing.
        ticker.start();
    }

    public class TickerRunnable extends JSATickerRunnable {
        public TickerRunnable(long intervalMillis) {
            super(intervalMillis);
        }

        @Override
        public final void onTick() {
            logStatistics();
        }
    }

    protected final void logStatistics() {

        synchronized (this) {
            // Nothing is logged or reset unless both maps hold entries, so counts carry over until
            // such a tick.
            if (logEnabled
                    && listenerCallCounts.size() != 0
                    && propertyCallCounts.size() != 0) {

                // Classes to log
                Set<JSAOnEventListener<JSAPropertyChangeEvent>> listeners = listenerCallCounts.keySet();
                Set<String> properties = propertyCallCounts.keySet();

                // String lines
                List<String> lines = new ArrayList<>(listeners.size() + 1);

                // Listener lines
                int totalCalls = 0;
                Integer propertyCount;
                for (JSAOnEventListener<JSAPropertyChangeEvent> listener : listeners) {
                    propertyCount = listenerCallCounts.get(listener);
                    lines.add(listener.getClass().getSimpleName() + " : " + propertyCount);
                    // The total sums listener counts only, not property counts.
                    totalCalls += propertyCount;
                }

                // Property lines
                for (String property : properties) {
                    lines.add(property + " : " + propertyCallCounts.get(property));
                }

                // Format time and add to lines
                String timeString = JSATimeUtil.formatDuration(intervalMs);
                // Inserted at index 0 so the summary comes first; "time" is singular only when
                // totalCalls is 1.
                lines.add(0, "In " + timeString + ", onEvent called " + totalCalls + " " + (totalCalls == 1 ? "time " : "times ") + "with total handling duration of " + handlingDurationMs + "ms");

                // Log each list item
                for (String line : lines) {
                    Log.v("JSALoggedModel", line);
                }

                // Clear data structures for next log
                listenerCallCounts.clear();
                propertyCallCounts.clear();
                handlingDurationMs = 0;

            }
        }

    }

}
