/*
 * Exposes one SharedPreferences key as an observable that starts subscribers with the current
 * value and pushes later changes. create fills a typed worker with preferences, key and default,
 * and seeds the subscription manager's stored value with the worker's first read. It installs a
 * drain action that passes that stored value to each added observer, and registers a change
 * listener that reaches the observable only through a weak reference. On a matching change the
 * listener re-reads the key, replaces the stored value and pushes it to the current observers.
 * Each worker decides how a key is read and what stands in when it is absent.
 */
package nz.co.jallavia.android.observable;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Set;

import nz.co.meldavia.android.util.JSAStringUtil;

import rx.Notification;
import rx.Observable;

/**
 * A Shared Preference backed Rx Observable.
 *
 * @param <T> the preference value type
 */
public class JRXSharedPreferenceObservable<T> extends Observable<T> {
  /**
   * The listener holds this observable only weakly, so the observable can become unreachable while
   * its listener is still registered with the preferences; finalization is where the registration
   * is removed.
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    worker.preferences.unregisterOnSharedPreferenceChangeListener(changeListener);
  }

  private static final String TAG = JRXSharedPreferenceObservable.class.getSimpleName();

  /**
   * Protected constructor
   */
  protected JRXSharedPreferenceObservable() {
    super(null);
  }

  /**
   * The subscription manager is the OnSubscribe, so every subscription goes through it.
   */
  private JRXSharedPreferenceObservable(SubjectSubscriptionManager<T> subscriptionManager) {
    super(subscriptionManager);
  }

  /**
   * Each subscriber gets the current value, then every change of the key while this observable
   * is alive.
   */
  private static <T> JRXSharedPreferenceObservable<T> create(SharedPreferences preferences, String key, @Nullable T defaultValue, SharedPreferenceWorker<T> worker) {
    // These must be set before getValue below, which reads through them.
    worker.preferences = preferences;
    worker.key = key;
    worker.defaultValue = defaultValue;

    final SubjectSubscriptionManager<T> subscriptionManager = new SubjectSubscriptionManager<>();
    final SharedPreferenceDrainAction drainAction = new SharedPreferenceDrainAction();
    drainAction.subscriptionManager = subscriptionManager;
    // For example, createInteger with the key absent and default 5 stores onNext(5); with the key
    // holding 7 it stores onNext(7).
    subscriptionManager.terminalValue = Notification.createOnNext(worker.getValue());
    subscriptionManager.onAdded = drainAction;

    final JRXSharedPreferenceObservable<T> observable = new JRXSharedPreferenceObservable<>(subscriptionManager);
    // Kept on the observable so the listener, which has only a weak reference, can reach the
    // stored value, the observers and the key.
    observable.subscriptionManager = subscriptionManager;
    observable.worker = worker;
    observable.changeListener = new PreferenceChangeListener<>();
    observable.changeListener.observableRef = new WeakReference<>(observable);
    preferences.registerOnSharedPreferenceChangeListener(observable.changeListener);
    return observable;
  }

  public static JRXSharedPreferenceObservable<Boolean> createBoolean(SharedPreferences preferences, String key, @Nullable Boolean defaultValue) {
    return create(preferences, key, defaultValue, new BooleanWorker());
  }

  /**
   * enumClass is set before create because create reads the value at once, and EnumWorker needs
   * the class to parse it.
   */
  public static <E extends Enum<E>> JRXSharedPreferenceObservable<E> createEnum(SharedPreferences preferences, String key, Class<E> enumClass, @Nullable E defaultValue) {
    final EnumWorker<E> worker = new EnumWorker<>();
    worker.enumClass = enumClass;
    return create(preferences, key, defaultValue, worker);
  }

  public static JRXSharedPreferenceObservable<Float> createFloat(SharedPreferences preferences, String key, @Nullable Float defaultValue) {
    return create(preferences, key, defaultValue, new FloatWorker());
  }

  public static JRXSharedPreferenceObservable<Integer> createInteger(SharedPreferences preferences, String key, @Nullable Integer defaultValue) {
    return create(preferences, key, defaultValue, new IntegerWorker());
  }

  public static JRXSharedPreferenceObservable<Long> createLong(SharedPreferences preferences, String key, @Nullable Long defaultValue) {
    return create(preferences, key, defaultValue, new LongWorker());
  }

  /**
   * getStringSet exists only from API level 11.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static JRXSharedPreferenceObservable<Set<String>> createStringSet(SharedPreferences preferences, String key, @Nullable Set<String> defaultValue) {
    return create(preferences, key, defaultValue, new StringSetWorker());
  }

  public static JRXSharedPreferenceObservable<String> createString(SharedPreferences preferences, String key, @Nullable String defaultValue) {
    return create(preferences, key, defaultValue, new StringWorker());
  }

  static final class PreferenceChangeListener<T> implements SharedPreferences.OnSharedPreferenceChangeListener {
    private WeakReference<JRXSharedPreferenceObservable<T>> observableRef;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
      // A collected observable means there is no one left to notify, so the change is dropped.
      JRXSharedPreferenceObservable<T> obsv = observableRef.get();
      if (obsv == null) return;

      // Only changes to this observable's key, or a clear reported with a null key, are forwarded.
      // Every current observer gets the value read fresh, which is the default if the key is gone.
      if (s == null || s.equals(obsv.worker.key)) {
        T value = obsv.worker.getValue();
        // Kept as the value that later subscribers start with.
        obsv.subscriptionManager.terminalValue = Notification.createOnNext(value);
        // Loops over the manager's observer array as it is at this moment.
        SubjectSubscriptionManager.SubjectObserver<T>[] observers = obsv.subscriptionManager.state.observers;
        for (SubjectSubscriptionManager.SubjectObserver<T> observer: observers)
          observer.onNext(value);
      }
    }
  }

  /**
   * getValue hands the configured default to readValue, and each subclass returns that default
   * when it finds the key absent.
   */
  abstract static class SharedPreferenceWorker<T> {
    protected SharedPreferences preferences;
    protected String key;
    protected T defaultValue;

    @Nullable
    public final T getValue() {
      return readValue(defaultValue);
    }

    /**
     * Separates an absent key from a stored value, which the primitive getters cannot do because
     * they require a non-null fallback.
     */
    public final boolean hasKey() { return preferences.contains(key); }

    @Nullable
    abstract T readValue(@Nullable T defValue);
  }

  static final class BooleanWorker extends SharedPreferenceWorker<Boolean> {
    @Override
    @Nullable
    final Boolean readValue(@Nullable Boolean defaultValue) {
      Boolean val;

      // contains and the typed read run under one monitor on the preferences object, shared by
      // every worker using that instance. If the key is absent with a null default, the result is
      // null, which getBoolean alone could not return.
      synchronized (preferences) {
        val = defaultValue;
        if (hasKey())
          val = preferences.getBoolean(key, false);
      }

      return val;
    }
  }

  static final class EnumWorker<E extends Enum<E>> extends SharedPreferenceWorker<E> {
    private Class<E> enumClass;

    @Nullable
    final E readValue(@Nullable E defaultValue) {
      E val;

      synchronized (preferences) {
        val = defaultValue;
        if (hasKey()) {
          // The enum is stored by name. A present key holding no string gives null rather than the
          // default; otherwise the string is parsed against enumClass.
          String valstr = preferences.getString(key, null);
          if (valstr != null)
            val = JSAStringUtil.parseEnum(valstr, enumClass);
          else
            val = null;
        }
      }

      return val;
    }
  }

  static final class FloatWorker extends SharedPreferenceWorker<Float> {
    @Override
    @Nullable
    final Float readValue(@Nullable Float defaultValue) {
      Float val;

      synchronized (preferences) {
        val = defaultValue;
        if (hasKey())
          val = preferences.getFloat(key, 0);
      }

      return val;
    }
  }

  static final class IntegerWorker extends SharedPreferenceWorker<Integer> {
    @Override
    @Nullable
    final Integer readValue(@Nullable Integer defaultValue) {
      Integer val;

      // Same pattern as the boolean case: the default stays unless contains reports the key.
      synchronized (preferences) {
        val	=	defaultValue;
        if (hasKey())
          val	=	preferences.getInt(key, 0);
      }

      return val;
    }
  }

  static final class LongWorker extends SharedPreferenceWorker<Long> {
    @Override
    @Nullable
    final Long readValue(@Nullable Long defaultValue) {
      Long val;

      synchronized (preferences) {
        val	=	defaultValue;
        if (hasKey())
          val	=	preferences.getLong(key, 0);
      }

      return val;
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  static final class StringSetWorker extends SharedPreferenceWorker<Set<String>> {
    @Override
    @Nullable
    final Set<String> readValue(@Nullable Set<String> defaultValue) {
      // Relies on getStringSet returning the default when the key is absent, with no hasKey check
      // and no lock.
      return preferences.getStringSet(key, defaultValue);
    }
  }

  static final class StringWorker extends SharedPreferenceWorker<String> {
    @Nullable
    final String readValue(@Nullable String defaultValue) {
      // Relies on getString returning the default when the key is absent.
      return preferences.getString(key, defaultValue);
    }
  }

  /**
   * These three fields are set only by create; the listener reads subscriptionManager and worker
   * through its weak reference.
   */
  private PreferenceChangeListener<T> changeListener;
  private SubjectSubscriptionManager<T> subscriptionManager;
  private SharedPreferenceWorker<T> worker;

}
