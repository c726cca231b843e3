/*
 * Activity base that takes a JDDActivityContainer from an injected provider in onCreate. On its
 * first start only, it passes the container to drainLifecycleCallbacks so that waiting callbacks
 * are told it is ready.
 */
package nz.co.braranex.android.daggerdrawer.app;

import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Provider;

import nz.co.braranex.android.daggerdrawer.qualifiers.InjectActivityContainer;
import nz.co.braranex.android.ui.JDHDaggerActivity;

public class JDDActivity extends JDHDaggerActivity {

    @Inject
    @InjectActivityContainer
    Provider<JDDActivityContainer> mActivityContainerProvider;

    private JDDActivityContainer activityContainer;
    private boolean containerAdded;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContainer = mActivityContainerProvider.get();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // containerAdded makes every later onStart, such as after returning from the background,
        // skip the drain.
        if (!containerAdded) {
            containerAdded = true;
            drainLifecycleCallbacks(activityContainer);
        }
    }

    public static void drainLifecycleCallbacks(JDDActivityContainer activityContainer) {
        // Nothing runs when the container reports it is initialized; otherwise each callback is
        // removed before its onContainerReady is called.
        if (!activityContainer.isInitialized()) {
            for (JDDActivityContainer.ActivityContainerLifecycleCallbacks lifecycleCallbacks : activityContainer.getLifecycleCallbacks()) {
                activityContainer.removeLifecycleCallbacks(lifecycleCallbacks);
                lifecycleCallbacks.onContainerReady();
            }
        }
    }

}
