/*
 * Activity that takes its JDDActivityContainer from the injected qualified provider in onCreate
 * and, on the first onStart only, passes the container to JDDActivity.drainLifecycleCallbacks.
 */
package nz.co.braranex.android.daggerdrawer.compat.app;

import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Provider;

import nz.co.braranex.android.compat.ui.JDHDaggerAppCompatActivity;
import nz.co.braranex.android.daggerdrawer.app.JDDActivity;
import nz.co.braranex.android.daggerdrawer.app.JDDActivityContainer;
import nz.co.braranex.android.daggerdrawer.qualifiers.InjectActivityContainer;

public class JDDAppCompatActivity extends JDHDaggerAppCompatActivity {

    @Inject
    @InjectActivityContainer
    Provider<JDDActivityContainer> mActivityContainerProvider;

    private JDDActivityContainer activityContainer;
    private boolean containerAttached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider must already be injected here, because it is read straight after
        // super.onCreate.
        activityContainer = mActivityContainerProvider.get();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // containerAttached is never reset, so later restarts of the same activity skip the drain.
        if(!containerAttached){
            containerAttached = true;
            JDDActivity.drainLifecycleCallbacks(activityContainer);
        }
    }
}
