package nz.co.meldavia.android.app;

import android.os.Bundle;
import android.app.Activity;

/**
 * Base Activity of the library: hands the intent that creates it to a JSAApplication, which tracks
 * main launches.
 */
public abstract class JSAActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getApplication() instanceof JSAApplication && getIntent() != null) {
            JSAApplication.Trojan.forwardIntent((JSAApplication) getApplication(), getIntent());
        }
    }
}
