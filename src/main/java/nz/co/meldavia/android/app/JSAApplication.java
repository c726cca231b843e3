package nz.co.meldavia.android.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nz.co.meldavia.android.background.JSABackgroundJobIntentService;
import nz.co.meldavia.android.broadcast.JSABroadcastReceiver;
import nz.co.meldavia.android.broadcast.JSALoggedBroadcastHandler;
import nz.co.meldavia.android.model.JSAModel;
import nz.co.meldavia.android.model.JSAModelBaseSerialize;
import nz.co.meldavia.android.test.VisibleForTesting;
import nz.co.meldavia.android.util.JSAApplicationUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSAPreferenceUtil;

/**
 * A base application that creates the model, optionally loads it, and tracks the application version.
 */
public abstract class JSAApplication extends Application implements JSABroadcastReceiver
{
    /**
     * Created in onCreate; it stays null until then.
     */
    private JSALoggedBroadcastHandler broadcastHandler;

    /**
     * Read by onReceive; an action with no entry is ignored.
     */
    private final Map<String, List<JSABroadcastReceiver>> receiversByAction = new HashMap<String, List<JSABroadcastReceiver>>();

    /**
     * The model returned by {@link #createModel()}.
     */
    private JSAModel model;

    /**
     * Its changedProperties are what a main launch keeps on the model.
     */
    private final JSAModel.SimpleEventDispatchListener dispatchListener = new JSAModel.SimpleEventDispatchListener();

    /**
     * Cached result of {@link #isDebuggable()}; null until it has been computed.
     */
    private Boolean debuggable;

    /**
     * Id of the current model load; load listeners with another id are no longer valid.
     */
    private volatile int currentLoad = -1;
    /**
     * Source of the ids handed out to model loads.
     */
    private int loadCounter = 0;

    /**
     * {@inheritDoc}
     * Override {@link #onBaseContextAttached(android.content.Context)} instead.
     *
     * @param base The new base context for this wrapper.
     */
    @Override
    protected final void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);

        // Runs after the superclass call, so getBaseContext already returns base.
        onBaseContextAttached(base);
    }

    /**
     * Called after {@link #attachBaseContext(Context)} has finished.
     *
     * @param base The base passed into {@link #attachBaseContext(Context)}.
     */
    public void onBaseContextAttached(Context base)
    {

    }

    /**
     * {@inheritDoc}
     *
     * @see #onVersionUpgrade(int, int)
     * @see #onReady()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastHandler = new JSALoggedBroadcastHandler(this, this);

        model = createModel();
        // Checked before the model receives the listener, the load and the version runnable.
        if (model == null) throw new IllegalStateException("model must not be null");
        JSAModel.Trojan.addEventDispatchListener(model, dispatchListener);

        // Computes and caches the flag.
        isDebuggable();

        if (model == null) throw new IllegalArgumentException("model cannot be null");
        // Takes the next id (0 on the first load) and makes it current; a listener stays valid
        // only while currentLoad equals its id.
        currentLoad = loadCounter++;
        if (shouldLoadModel())
            JSAModel.Trojan.loadModelInto(model, new OnLoadModelIntoListener(currentLoad));

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final int currentApplicationVersion = JSAApplicationUtil.getVersionCode(getApplicationContext());

        // Track version if required
        if (shouldTrackVersion())
        {
            // -1 when no version is stored, so on a first tracked run any version above -1 counts
            // as an upgrade.
            final int versionOfPreviousRun = preferences.getInt("jsaapplication_current_application_version", -1);
            if (versionOfPreviousRun < currentApplicationVersion)
            {
                onVersionUpgrade(versionOfPreviousRun, currentApplicationVersion);
            }
        }
        // The version is stored whether or not tracking is on. It is posted through the model
        // rather than written here.
        final JSAPreferenceUtil.WriteSharedPreferenceRunable storeVersionRunnable = new JSAPreferenceUtil.WriteSharedPreferenceRunable(preferences, "jsaapplication_current_application_version", currentApplicationVersion);
        JSAModel.Trojan.postRunnable(model, storeVersionRunnable);

        if (shouldRunStartup())
        {
            // Called last, after the model exists and its load has started.
            onReady();
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>This should not be relied upon.</p>
     */
    @Override
    public void onTerminate()
    {
        // Null if onCreate never created the handler.
        if (broadcastHandler != null)
            broadcastHandler.unregister();

        super.onTerminate();
    }

    /**
     * Returns this application.
     * {@inheritDoc}
     */
    @Override
    public Context getApplicationContext()
    {
        // Returns this rather than the base context's application context.
        return this;
    }

    /**
     * Whether the application version stored in the default SharedPreferences should be compared with the
     * current one on creation.
     *
     * @return false by default.
     * @see #onVersionUpgrade(int, int)
     */
    public boolean shouldTrackVersion() {return false;}

    /**
     * Called from {@link #onCreate()} when the stored application version is lower than the current one.
     * <p>If {@link #shouldTrackVersion()} returns false, this is never called.</p>
     *
     * @param from The previously stored version, or -1 if none was stored.
     * @param to   The current version.
     * @see #shouldTrackVersion()
     */
    public void onVersionUpgrade(int from, int to)
    {
    }

    /**
     * Called at the end of {@link #onCreate()} when {@link #shouldRunStartup()} returns true.
     *
     * @see #shouldRunStartup()
     */
    public void onReady() {}

    /**
     * Handles an intent forwarded through {@link Trojan#forwardIntent(JSAApplication, Intent)}.
     */
    final void handleIntent(Intent intent)
    {
        // A null intent is rejected before any state changes.
        if (intent == null) throw new IllegalArgumentException();

        final boolean mainLaunch = (intent.getAction() != null) && intent.getAction().equals(Intent.ACTION_MAIN);
        // Runs only for ACTION_MAIN; the return value of onMainLaunch is ignored.
        if (mainLaunch && isDebuggable() && shouldLoadModel())
        {
            onMainLaunch();
        }

        // Only an ACTION_MAIN intent invalidates the running load.
        if (mainLaunch)
        {
            // Reset the current load and therefore invalidate old OnLoadModelIntoListener listeners.
            synchronized (model)
            {
                // -1 is never handed out as a load id, so every existing listener reports itself
                // invalid.
                currentLoad = -1;
                JSAModel.Trojan.retainProperties(model, dispatchListener.changedProperties);
            }
        }
    }

    /**
     * Called from {@link #handleIntent(Intent)} for an ACTION_MAIN intent when {@link #isDebuggable()} and {@link #shouldLoadModel()} are both true.
     *
     * @return false by default.
     */
    public boolean onMainLaunch()
    {
        return false;
    }

    /**
     * Whether the model should be loaded when the application is created.
     *
     * @return true by default.
     */
    @VisibleForTesting
    public boolean shouldLoadModel()
    {
        return true;
    }

    /**
     * Whether {@link #onReady()} should be called at the end of {@link #onCreate()}.
     *
     * @return true by default.
     */
    @VisibleForTesting
    public boolean shouldRunStartup()
    {
        return true;
    }

    /**
     * Returns whether the application is debuggable, cached, computing it from the base context on first use.
     * Returns false while there is no base context.
     */
    public final boolean isDebuggable()
    {
        try
        {
            // Unboxing a null debuggable throws NullPointerException, and that is what starts the
            // first computation.
            return debuggable;
        }
        catch (final NullPointerException exception)
        {
            if (getBaseContext() == null)
            {
                // Nothing is cached here, so a later call made once a base context exists still
                // computes the flag.
                return false;
            }
            else
            {
                debuggable = JSAApplicationUtil.isDebuggable(getBaseContext());
                return debuggable;
            }
        }
    }

    /**
     * Passes the broadcast on to every receiver registered for {@code action}.
     *
     * @param action The broadcast action.
     * @param intent The intent corresponding to the action.
     * @see nz.co.meldavia.android.broadcast.JSALoggedBroadcastHandler JSALoggedBroadcastHandler
     */
    @Override
    public final void onReceive(String action, Intent intent)
    {
        final List<JSABroadcastReceiver> broadcastReceiverList = receiversByAction.get(action);
        // An absent or empty list means no receiver is called.
        if (broadcastReceiverList != null && broadcastReceiverList.size() != 0)
        {
            for (final JSABroadcastReceiver receiver :
                    broadcastReceiverList)
            {
                // Receivers run in list order on the calling thread.
                receiver.onReceive(action, intent);
            }
        }

    }

    /**
     * Registers the receiver for broadcasts with the action; call it from {@link #onCreate()} on, after super.onCreate().
     */
    public final synchronized void addReceiver(String action, JSABroadcastReceiver receiver)
    {
        List<JSABroadcastReceiver> receivers = receiversByAction.get(action);
        if (receivers == null)
        {
            receiversByAction.put(action, receivers = new ArrayList<JSABroadcastReceiver>());
            // A handler's actions are fixed when it is made, so it is made again with the new one.
            broadcastHandler.unregister();
            broadcastHandler = new JSALoggedBroadcastHandler(this, this, receiversByAction.keySet().toArray(new String[0]));
        }
        receivers.add(receiver);
    }

    /**
     * Starts a {@link JSABackgroundJobIntentService JSABackgroundJobIntentService} when a broadcast is received.
     */
    public final class StartServiceBroadcastReceiver implements JSABroadcastReceiver
    {
        /**
         * onReceive needs both serviceClass and application to be set.
         */
        private Class<? extends JSABackgroundJobIntentService> serviceClass;
        JSAApplication application;

        public StartServiceBroadcastReceiver(Class<? extends JSABackgroundJobIntentService> serviceClass)
        {
            this.serviceClass = serviceClass;
            this.application = JSAApplication.this;
        }

        @Override
        public final void onReceive(String action, Intent intent)
        {
            JSABackgroundJobIntentService.start(application.getApplicationContext(), serviceClass);
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the application.
     */
    private final Handler handler = new Handler();

    /**
     * Creates the model; called from {@link #onCreate()}.
     *
     * @return the model; must not be null.
     */
    public abstract JSAModel createModel();

    /**
     * Gives code outside the package access to the package-private handleIntent.
     */
    public static class Trojan
    {
        public static void forwardIntent(JSAApplication application, Intent intent)
        {
            application.handleIntent(intent);
        }
    }

    /**
     * Listens to a model load started in {@link #onCreate()}; it stays valid while its load id is the current one.
     */
    class OnLoadModelIntoListener implements JSAModelBaseSerialize.OnLoadModelIntoListener
    {
        /**
         * Collects every key reported as loaded; a repeated key is stored once.
         */
        private final Set<String> loadedKeys = new HashSet<String>();
        private final int loadId;

        public OnLoadModelIntoListener(int loadId)
        {
            this.loadId = loadId;
        }

        @Override
        public final void onLoadError(Exception exception, boolean fileExists)
        {
            // An unreadable model file is only logged (a missing one is a first run); currentLoad
            // and the model are left as they are.
            if (fileExists)
            {
                JSALogUtil.logExceptionForClass("error loading model", exception, JSAApplication.class, getClass());
            }
        }

        @Override
        public final boolean shouldLoad()
        {
            // Reads the field at call time, so this turns false once a newer load starts or a main
            // launch resets the id to -1.
            return JSAApplication.this.currentLoad == loadId;
        }

        @Override
        public final void recordProperty(String key)
        {
            loadedKeys.add(key);
        }

        @Override
        public final Set<String> getChangedProperties()
        {
            // Returns the live set, so later keys show up in it.
            return loadedKeys;
        }
    }
}
