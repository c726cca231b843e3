package nz.co.meldavia.android.background;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the service of the given instance, passing the bundle if there is one
 */
final class ServiceStarter implements Runnable {

    Context context;
    JSABackgroundJobIntentService service;
    Bundle bundle;

    @Override
    public final void run() {
        // Only the runtime class of the given instance is used. The "bundle" extra key matches
        // start().
        Intent intent = new Intent(context, service.getClass());

        if ( bundle != null ) intent.putExtra("bundle",bundle);

        context.startService(intent);
    }
}
