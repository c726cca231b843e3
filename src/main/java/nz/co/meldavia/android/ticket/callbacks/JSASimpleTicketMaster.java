package nz.co.meldavia.android.ticket.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import java.util.concurrent.atomic.AtomicBoolean;

import nz.co.meldavia.android.ticket.JSATicket;
import nz.co.meldavia.android.ticket.JSATicketMaster;

/**
 *
 * A basic implementation for a {@link JSATicketMaster}.
 *
 */
@SuppressWarnings("WeakerAccess unused")
public class JSASimpleTicketMaster implements JSATicketMaster {

    /**
     * Collection of tickets
     */
    final LongSparseArray<TicketImpl<?>> tickets;
    /**
     * A handler on the main looper
     */
    private final Handler handler;

    /**
     * Constructs a new master
     */
    public JSASimpleTicketMaster() {
        // The main looper is used so the master can be built on threads that have no looper of
        // their own.
        this(new Handler(Looper.getMainLooper()));
    }

    /**
     * Constructs a new master
     *
     * @param handler The handler to use
     */
    private JSASimpleTicketMaster(@NonNull Handler handler) {
        tickets = new LongSparseArray<>();
        this.handler = handler;
    }

    /**
     * A simple implementation of a ticket used by this master
     */
    static class TicketImpl<T> implements JSATicket<T> {

        /**
         * The identifier for the ticket
         */
        private long id;

        /**
         * A state to indicate whether the ticket has been cancelled
         */
        private AtomicBoolean cancelled = new AtomicBoolean();

        /**
         * The canceler of the ticket, cleared when the ticket is cancelled
         */
        private Canceler canceler;

        @Override
        public final long getId() {
            return id;
        }

        /**
         * Cancels the ticket
         */
        final public void cancel() {
            // Cancelling twice is harmless; the flag stays true and the canceler stays cleared.
            cancelled.set(true);
            canceler = null;
        }

        @Override
        public String toString() {
            return "ticket: " + id;
        }

        @Override
        public boolean equals(Object object) {
            boolean find = false;

            // Equality is by id alone, so any JSATicket implementation with the same id is equal.
            if (object instanceof JSATicket) {
                JSATicket other = (JSATicket) object;
                find = (id == other.getId());
            }
            return find;
        }

        @Override
        public int hashCode() {
            // The long id is truncated: 1 and 4294967297 both hash to 1. Equal ids still give
            // equal hashes.
            return (int) id;
        }
    }

    /**
     * An implementation of the JSATicketMaster.RegistrationPack
     * for use in the JSASimpleTicketMaster
     *
     * @param <T> the result type
     */
    class RegistrationPackImpl<T> implements RegistrationPack<T> {
        /**
         * The ticket master which holds the ticket
         */
        JSASimpleTicketMaster master;
        /**
         * The id of the ticket in the master
         */
        long ticketId;
    }
}
