/*
 * Callbacks that, when the operation succeeds, fails or is cancelled, remove the pack's ticket
 * from its master and cancel it. onComplete is inherited and does none of this.
 */
package nz.co.meldavia.android.ticket.callbacks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A JSATicketCallbacks for use in the
 * JSASimpleTicketMaster. It removes and cancels
 * the pack's ticket once the operation succeeds,
 * fails or is cancelled
 *
 * @param <T> the result type
 */
class JSARegistrationPackCallbacks<T> extends JSASimpleTicketCallbacks<T> {
    /**
     * This must be set before any callback runs; if it is null, each of the three callbacks
     * throws.
     */
    JSASimpleTicketMaster.RegistrationPackImpl pack;

    @Override
    public final void onSuccess(@Nullable T result) {

        // Locking on the master makes the lookup and the removal atomic. A ticket that is already
        // gone is skipped, so repeat callbacks cancel it at most once.
        synchronized (pack.master) {

            JSASimpleTicketMaster.TicketImpl impl = pack.master.tickets.get(pack.ticketId);
            if (impl != null) {
                pack.master.tickets.remove(pack.ticketId);
                // This sets the cancelled flag and drops the canceler.
                impl.cancel();
            }
        }
    }

    @Override
    public final void onFailure(@NonNull Throwable e) {
        synchronized (pack.master) {

            JSASimpleTicketMaster.TicketImpl impl = pack.master.tickets.get(pack.ticketId);
            if (impl != null) {
                pack.master.tickets.remove(pack.ticketId);
                impl.cancel();
            }
        }
    }

    @Override
    public final void onCancel() {
        synchronized (pack.master) {
            JSASimpleTicketMaster.TicketImpl impl = pack.master.tickets.get(pack.ticketId);
            if (impl != null) {
                pack.master.tickets.remove(pack.ticketId);
                impl.cancel();
            }
        }
    }
}
