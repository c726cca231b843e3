/*
 * Checks broadcast handlers that register a receiver for named actions. The shared receiver
 * records each delivery as "action value". send broadcasts through the library sender and idles
 * the main looper, so delivery finishes before the next step. One test shows that only listed
 * actions pass and that nothing arrives after unregister. The other shows a one-shot handler
 * stopping once shouldStop returns true.
 */
package nz.co.meldavia.android.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSABroadcastHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();
    private final JSABroadcastReceiver receiver = new JSABroadcastReceiver() {
        @Override
        public void onReceive(String action, Intent intent) {
            got.add(action + " " + intent.getStringExtra("v"));
        }
    };

    private void send(String action, String value) {
        JSABroadcastSender.send(context, new Intent(action).putExtra("v", value));
        // Delivery is queued on the main looper; without this idle, nothing would be recorded
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handlerForwardsItsActionsUntilUnregistered() {
        JSABroadcastHandler handler = new JSALoggedBroadcastHandler(context, receiver, "test.A", "test.B");
        send("test.A", "1");
        send("test.C", "2");
        send("test.B", "3");
        handler.unregister();
        send("test.A", "4");

        // test.C is not a registered action, and "test.A 4" was sent after unregister, so neither
        // appears.
        assertEquals(Arrays.asList("test.A 1", "test.B 3"), got);
    }

    @Test
    public void oneShotHandlerUnregistersOnceItShouldStop() {
        final int[] seen = new int[1];
        new JSAOneShotBroadcastHandler(context, "test.A") {
            @Override
            protected boolean shouldStop() {
                // Returns true on the second call. The third broadcast then finds the handler
                // unregistered, so seen stays at 2.
                return ++seen[0] == 2;
            }
        };
        send("test.A", "1");
        send("test.A", "2");
        send("test.A", "3");

        assertEquals(2, seen[0]);
    }
}
