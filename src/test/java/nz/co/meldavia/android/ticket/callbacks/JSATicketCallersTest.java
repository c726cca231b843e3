/*
 * Tests how ticket callers deliver outcomes to JSASimpleTicketCallbacks subclasses. In the first
 * test, a JSACallbackTicketCaller wraps JSARegistrationPackCallbacks, which removes its ticket
 * from a JSASimpleTicketMaster when an outcome arrives. The other tests cover
 * JSARecursiveTicketCaller, which delivers on the callbacks' handler and passes outcomes on to
 * added callers. The tests wire master, pack and ticket together by hand through their
 * package-visible fields.
 */
package nz.co.meldavia.android.ticket.callbacks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.meldavia.android.ticket.JSATicketCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSATicketCallersTest {

    /** Records each outcome with the thread it arrived on. */
    static class Recorder extends JSASimpleTicketCallbacks<String> {
        final List<String> got = new ArrayList<>();

        Recorder(Handler handler) {
            super(handler);
        }

        @Override
        public void onSuccess(@Nullable String result) {
            got.add(result + " on " + Thread.currentThread().getName());
        }

        @Override
        public void onCancel() {
            got.add("cancel");
        }
    }

    @Test
    public void registrationPackReleasesTheMastersTicketOnTheFirstOutcome() {
        JSASimpleTicketMaster master = new JSASimpleTicketMaster();
        JSASimpleTicketMaster.TicketImpl<String> ticket = new JSASimpleTicketMaster.TicketImpl<>();
        // The ticket is registered first, so that its release shows up as the master's map
        // shrinking from one entry to zero.
        master.tickets.put(ticket.getId(), ticket);
        JSASimpleTicketMaster.RegistrationPackImpl<String> pack = master.new RegistrationPackImpl<>();
        pack.master = master;
        pack.ticketId = ticket.getId();
        JSARegistrationPackCallbacks<String> release = new JSARegistrationPackCallbacks<>();
        release.pack = pack;
        Recorder recorder = new Recorder(null);

        JSATicketCaller<String> caller = new JSACallbackTicketCaller<>(release);
        caller.succeed("kauri", recorder);
        // Success passed through the release callbacks removed the ticket from the master.
        assertEquals(0, master.tickets.size());

        // The ticket is put back, and a fresh pack points at id 99, which the master does not
        // hold, so the cancel below has nothing to remove.
        master.tickets.put(ticket.getId(), ticket);
        release.pack = master.new RegistrationPackImpl<>();
        release.pack.master = master;
        release.pack.ticketId = 99;
        caller.cancel(recorder);

        // The count stays at 1 because only id 99 was released.
        assertEquals(1, master.tickets.size());
        // Both outcomes reached the recorder on the test thread, success first.
        assertEquals(Arrays.asList("kauri on " + Thread.currentThread().getName(), "cancel"), recorder.got);
    }

    @Test
    public void recursiveCallerDeliversOnceOnTheCallbacksHandler() throws Exception {
        // The recorder's handler is on the main looper, while succeed is called from a separate
        // worker thread.
        final Recorder recorder = new Recorder(new Handler(Looper.getMainLooper()));
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                new JSARecursiveTicketCaller<String>().succeed("rimu", recorder);
            }
        }, "worker");
        worker.start();
        // join makes sure succeed has returned before the check. Nothing has been delivered yet,
        // because the delivery waits on the main looper, which has not run.
        worker.join();
        assertEquals(0, recorder.got.size());

        // Running the main looper's queue delivers the single queued success.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("rimu on " + Looper.getMainLooper().getThread().getName()), recorder.got);
    }

    @Test
    public void recursiveCallerTellsEachAddedCallbacksThenTheCallsOwnOnce() {
        Recorder first = new Recorder(null);
        Recorder second = new Recorder(null);
        Recorder own = new Recorder(null);
        // addCaller returns the caller itself, so added callbacks can be chained.
        JSARecursiveTicketCaller<String> caller = new JSARecursiveTicketCaller<String>().addCaller(first).addCaller(second);

        caller.succeed("totara", own);
        // Cancel passes null as the call's own callbacks, so only the two added recorders hear it,
        // and own keeps just the success.
        caller.cancel(null);

        String thread = Thread.currentThread().getName();
        assertEquals(Arrays.asList("totara on " + thread, "cancel"), first.got);
        assertEquals(Arrays.asList("totara on " + thread, "cancel"), second.got);
        assertEquals(Arrays.asList("totara on " + thread), own.got);
    }
}
