package nz.co.meldavia.android.service;

/**
 * A running process that a job can poll to learn whether it should stop.
 */
public interface JSAStoppableProcess {

    /**
     * @return true once the process has been stopped, e.g. its task was cancelled or its
     * subscriber unsubscribed.
     */
    boolean isStopped();
}
