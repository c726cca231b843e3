package nz.co.meldavia.android.ticket;

/**
 * Hands out and keeps track of {@link JSATicket}s for pending operations.
 */
public interface JSATicketMaster {

    /**
     * Something that registers an operation with a master.
     *
     * @param <T> the result type
     */
    interface Registrant<T> {
    }

    /**
     * What a master keeps for a registered operation.
     *
     * @param <T> the result type
     */
    interface RegistrationPack<T> {
    }

    /**
     * Cancels the operation behind a ticket.
     */
    interface Canceler {
    }
}
