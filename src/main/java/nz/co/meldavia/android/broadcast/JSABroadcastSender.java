/*
 * Sends an intent as an ordinary broadcast through the given context, throwing
 * NullPointerException with a message when the context is null.
 */
package nz.co.meldavia.android.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

@Deprecated
public abstract class JSABroadcastSender {

    public static void send(@NonNull Context context, @NonNull Intent intent) {

        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }

        context.sendBroadcast(intent);
    }


}
