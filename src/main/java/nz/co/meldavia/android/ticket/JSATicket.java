package nz.co.meldavia.android.ticket;

/**
 * A ticket handed out by a {@link JSATicketMaster} for a pending operation.
 *
 * @param <T> the result type of the operation
 */
public interface JSATicket<T> {

    /**
     * @return the identifier of the ticket within its master
     */
    long getId();
}
