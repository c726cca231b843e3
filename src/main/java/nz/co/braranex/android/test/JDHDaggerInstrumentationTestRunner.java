/*
 * Turns off analytics and logging on the app under test when its application is a
 * JDHDaggerApplication; any other application is left unchanged.
 */
package nz.co.braranex.android.test;

import android.content.Context;
import android.os.Bundle;
import android.test.InstrumentationTestRunner;

import nz.co.braranex.android.application.JDHDaggerApplication;

/**
 * Test runner that disables logging and event tracking on the JDHDaggerApplication
 */
@Deprecated
public class JDHDaggerInstrumentationTestRunner extends InstrumentationTestRunner {


    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        final Context targetContext = getTargetContext().getApplicationContext();
        if (targetContext instanceof JDHDaggerApplication) {
            final JDHDaggerApplication application = (JDHDaggerApplication) targetContext;
            application.analyticsEnabled = false;
            application.loggingEnabled = false;
        }
    }


}
