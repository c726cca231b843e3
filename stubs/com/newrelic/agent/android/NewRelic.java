// Stand-in for the New Relic Android agent (com.newrelic.agent.android:android-agent): the
// performance monitoring service is not here, so starting the agent only logs it.
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

public final class NewRelic {
    private final String mApplicationToken;

    private NewRelic(String applicationToken) {
        mApplicationToken = applicationToken;
    }

    public static NewRelic withApplicationToken(String applicationToken) {
        return new NewRelic(applicationToken);
    }

    public void start(Context context) {
        Log.i("NewRelic", "agent started for " + context.getPackageName() + " (token " + mApplicationToken.length() + " chars)");
    }
}
