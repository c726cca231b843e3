/*
 * Keeps per-listener and per-property event counts plus a total handling duration, and prints them
 * to the verbose log at a fixed period. The context constructor creates the maps, sets a 5000 ms
 * period and starts a TickerRunnable. Each tick calls logEventCounts, which under the object lock
 * prints a summary line followed by one line per listener and per property, then clears the
 * counts. logEventCounts only reads and resets these fields.
 */
package nz.co.meldavia.android.model;

import android.content.Context;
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
 * 
 * Optional log statements for model implementations.
 * 
 */
public abstract class JSALoggedModel extends JSAModel {
	
	// ========================================================================
	// Fields
	// ========================================================================
	
	private static final long serialVersionUID = 9050360337025251390L;
	
	/**
	 * The tick period in milliseconds; it is read once, when the TickerRunnable is constructed, so
	 * changing it later does not change the running timer.
	 */
	protected int mLogFrequency;
	/**
	 * Transient: the timer is not saved with the model.
	 */
	protected transient JSATickerRunnable mTimer;
	/**
	 * logEventCounts prints nothing unless this is true.
	 */
	protected boolean mLogging;
	protected Map<JSAOnEventListener<JSAPropertyChangeEvent>, Integer> mListenerEventCountMap;
	protected Map<String, Integer> mPropertyEventCountMap;
	/**
	 * Summed handling time in milliseconds, reported in the summary and reset to zero after each
	 * report.
	 */
	protected long mDispatchDuration;
	
	// ========================================================================
	// Methods
	// ========================================================================
	
	protected final void logEventCounts() {
		synchronized (this) {
			// Nothing is printed, and nothing is cleared, when either map is empty, so counts
			// carry over to the next tick in that case.
			if (mLogging && mListenerEventCountMap.size() != 0 && mPropertyEventCountMap.size() != 0) {
				final Set<JSAOnEventListener<JSAPropertyChangeEvent>> mListenerKeys = mListenerEventCountMap.keySet();
				final Set<String> mPropertyKeys = mPropertyEventCountMap.keySet();
				final List<String> lines = new ArrayList <String>(mListenerKeys.size() + 1);
				
				// Example: two listeners with counts 3 and 2 give a total of 5, printed as
				// "onEvent called 5 times"; a total of exactly 1 prints "time".
				int totalEventCount = 0;
				for (JSAOnEventListener<JSAPropertyChangeEvent> listener : mListenerKeys) {
					final Integer listenerEventCount = mListenerEventCountMap.get(listener);
					lines.add(listener.getClass().getSimpleName() + " : " + listenerEventCount);
					totalEventCount += listenerEventCount;
				}
				
				for (String propertyName : mPropertyKeys) {
					lines.add(propertyName + " : " + mPropertyEventCountMap.get(propertyName));
				}
				
				final String summary = "In "
						+ JSATimeUtil.formatDuration(mLogFrequency)
						+ ", onEvent called "
						+ totalEventCount
						+ " "
						+ (totalEventCount == 1 ? "time " : "times ")
						+ "with total handling duration of "
						+ mDispatchDuration
						+ "ms";
				
				// The summary is inserted at index 0 so it is logged before the per-listener and
				// per-property lines.
				lines.add(0, summary);
				
				for (String line : lines) {
					Log.v(JSALoggedModel.class.getSimpleName(), line);
				}
				
				// The counts are reset only after logging, inside the same lock, so each report
				// covers exactly one period.
				mListenerEventCountMap.clear();
				mPropertyEventCountMap.clear();
				mDispatchDuration = 0;
			}
		}
	}
	
	// ========================================================================
	// Inner Classes
	// ========================================================================
	
	/**
	 * 
	 * Periodically report the property events.
	 * 
	 */
	public class TickerRunnable extends JSATickerRunnable {
		
		// ========================================================================
		// Fields
		// ========================================================================
		
		JSALoggedModel model;
		
		// ========================================================================
		// Constructors
		// ========================================================================
		
		protected TickerRunnable() {
			// This constructor leaves model null, so onTick can only work on an instance made by
			// the model constructor.
			super(0L);
		}
		
		protected TickerRunnable(JSALoggedModel model) {
			// The ticker's period is taken from the model's mLogFrequency at construction time.
			super(model.mLogFrequency);
			this.model = model;
		}
		
		// ========================================================================
		// Methods
		// ========================================================================
		
		@Override
		public final void onTick() {
			model.logEventCounts();
		}
		
	}
	
	protected JSALoggedModel() {
		super(null);
	}
	
	/**
	 * Starts the timer that reports the counts every 5s.
	 */
	protected JSALoggedModel(Context context) {
		super(context);
		// The maps must exist before the timer starts, because the first tick reads them.
		mListenerEventCountMap = new HashMap<JSAOnEventListener<JSAPropertyChangeEvent>, Integer>();
		mPropertyEventCountMap = new HashMap<String, Integer>();
		mLogFrequency = 5000;
		mTimer = new TickerRunnable(this);
		mTimer.start();
	}
	
}
