/*
 * Creates a stateful media player on the running thread, whose Looper then dispatches its events,
 * stores it in players[0], then unlocks.
 */
package nz.co.meldavia.android.media;

import nz.co.meldavia.android.util.JSAThreadUtil;

final class PlayerCreator implements Runnable
{
    JSAStatefulMediaPlayer[] players;
    boolean verbose;
    JSAThreadUtil.BinaryLock lock;

    @Override
    public final void run()
    {
        players[0] = new JSAStatefulMediaPlayer (this.verbose);
        lock.unlock();
    }
}
