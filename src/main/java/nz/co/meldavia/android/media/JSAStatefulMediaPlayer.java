package nz.co.meldavia.android.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import nz.co.meldavia.android.log.JSAAndroidLogger;
import nz.co.meldavia.android.log.JSALogger;

/**
 * <p>
 * JSAStatefulMediaPlayer is a {@link MediaPlayer} which tracks its own state through the life cycle
 * of the underlying {@link MediaPlayer} methods and which does not crash if the user attempts to
 * call any of its methods when the underlying {@link MediaPlayer} is in an invalid state.
 * Such calls are logged and ignored.
 * </p>
 *
 * <p>
 * The {@link MediaPlayer.OnCompletionListener} callback is suppressed while looping is
 * <code>true</code>. Buffering update callbacks are only passed on when the reported
 * percentage changes.
 * </p>
 *
 * @see MediaPlayer
 */
@SuppressWarnings({
    "FieldCanBeLocal", "UnusedDeclaration", "ClassCanBeStatic",
    "InnerClassFieldHidesOuterClassField", "RefusedBequest"
})
public class JSAStatefulMediaPlayer extends MediaPlayer
{
    public interface OnLoopingCompletionListener
    {
    }

    public interface OnBufferingChangeListener
    {
    }

    /**
     * The states through which JSAStatefulMediaPlayer can transition.
     */
    public enum State
    {
        /**
         * Base state
         */
        IDLE,

        /**
         * After setDataSource is called
         */
        INITIALIZED,

        /**
         * After prepareAsync is called
         */
        PREPARING,

        /**
         * After onPrepared is called
         */
        PREPARED,

        /**
         * After start is called
         */
        STARTED,

        /**
         * After pause is called
         */
        PAUSED,

        /**
         * After stop is called
         */
        STOPPED,

        /**
         * After onCompletion is called
         */
        PLAYBACK_COMPLETED,

        /**
         * After release is called
         */
        END,

        /**
         * After onError is called
         */
        ERROR
    }

    // Records which setDataSource overload supplied the current source. It is null before any
    // source is set and after reset or release.
    public enum DataSourceOrigin
    {
        /**
         * Set by both setDataSource overloads that take a Context and a Uri.
         */
        URI,
        /**
         * Set by both FileDescriptor overloads, with or without offset and length.
         */
        FILE_DESCRIPTOR,
        /**
         * Set by setDataSource(String), whether the string is a path or a URL.
         */
        STRING
    }

    public interface OnStateChangeListener
    {
    }

    /**
     * The handler used to dispatch events.
     */
    final private Handler handler;

    /**
     * Whether state changes are logged verbosely.
     */
    final boolean verbose;

    /**
     * The logger.
     */
    final JSALogger logger;

    /**
     * The MediaPlayer instance that has been set as the next MediaPlayer
     */
    private MediaPlayer nextPlayer;

    /**
     * The MediaPlayer.OnCompletionListener.
     */
    private OnCompletionListener completionListener;

    /**
     * The onErrorListener
     */
    private OnErrorListener errorListener;

    /**
     * The onPreparedListener.
     */
    private OnPreparedListener preparedListener;

    /**
     * The onBufferingUpdateListener.
     */
    private OnBufferingUpdateListener bufferingUpdateListener;

    /**
     * The current buffering update percentage.
     */
    private int lastBufferingPercent;

    /**
     * The onInfoListener.
     */
    private OnInfoListener infoListener;

    /**
     * The state of this instance.
     */
    private State state = State.IDLE;

    /**
     * The state prior to onError being called.
     */
    private State stateBeforeError;

    /**
     * The means by which a data source has been made available
     *
     * @see DataSourceOrigin
     */
    private DataSourceOrigin dataSourceOrigin;

    /**
     * The buffering state of the underlying {@link MediaPlayer} instance.
     */
    private boolean buffering;

    /**
     * The step size for {@link OnBufferingUpdateListener}.
     */
    private int bufferingStep = 1;

    /**
     * @param verbose boolean (if true, log level set to verbose)
     * @param logger the {@link JSALogger} instance to use
     */
    private JSAStatefulMediaPlayer (final boolean verbose, @NonNull final JSALogger logger)
    {
        super();

        // The internal listeners are registered through super because the setters below are
        // overridden to only store the caller's listener. Registering them through this would give
        // the platform no callbacks, and the tracked state would never follow onPrepared, onError
        // or onCompletion.
        super.setOnErrorListener (new InternalOnErrorListener());
        super.setOnCompletionListener (new InternalOnCompletionListener());
        super.setOnPreparedListener (new InternalOnPreparedListener());
        super.setOnBufferingUpdateListener (new InternalOnBufferingUpdateListener());
        super.setOnInfoListener (new InternalOnInfoListener());

        this.verbose = verbose;
        this.logger = logger;

        // logState reads verbose and logger, so it must run after both are assigned. handler is
        // not assigned yet, but logState does not use it.
        if (verbose)
            logState();

        // Prefer the Looper of the calling thread
        if (Looper.myLooper() != null)
            handler = new Handler (Looper.myLooper());
        else
        {
            // Creation must have occurred on a non-Looper thread, so use the main thread.
            handler = new Handler (Looper.getMainLooper());
        }
    }

    /**
     * Convenience constructor which creates a {@link JSAStatefulMediaPlayer} that
     * dispatches its events in the {@link android.os.Looper} associated with the thread that
     * instantiated this class, with non-verbose logging.
     *
     * If called on a non-Looper thread, the main Looper is used.
     *
     * @see #JSAStatefulMediaPlayer (boolean)
     */
    public JSAStatefulMediaPlayer()
    {
        this (false);
    }

    /**
     * Alternate <code>MediaPlayer</code> constructor which creates and assigns a
     * {@link JSAAndroidLogger} to the new instance.
     * @param verbose controls logging level
     *
     * @see JSALogger
     */
    public JSAStatefulMediaPlayer (final boolean verbose)
    {
        this (verbose, new JSAAndroidLogger());
    }

    /**
     * Sets the current state of this JSAStatefulMediaPlayer instance.
     *
     * @param state the State assigned to this JSAStatefulMediaPlayer
     *
     * @throws IllegalArgumentException if the state parameter is null
     *
     * @see State
     */
    private void setState (@NonNull final State state)
    {
        // The check is explicit because @NonNull is only an annotation and does not stop a null at
        // run time.
        if (state == null)
            throw new IllegalArgumentException ("state cannot be null");

        synchronized (this)
        {
            // Setting the same state again neither logs nor posts anything.
            if (state != this.state)
            {
                final State oldState = this.state;
                this.state = state;
                // Logged while the lock is held, so the log lines follow the order of the
                // transitions.
                logState();

                // dispatch on handler to avoid any dependencies on the caller's thread

                postOnHandler (new Runnable()
                {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void run()
                    {
                    }
                });
            }
        }
    }

    /**
     * Sets the state associated with the mechanism used to supply the current data source to
     * this instance.
     *
     * @param origin one of the {@link DataSourceOrigin} enumerations
     */
    private void setDataSourceOrigin (DataSourceOrigin origin)
    {
        synchronized (this)
        {
            // Null clears the origin; reset and release both pass null.
            if (origin != dataSourceOrigin)
                dataSourceOrigin = origin;
        }
    }

    /**
     * Attaches an auxiliary effect to the audio track. Calling this method when the current
     * state of this JSAStatefulMediaPlayer instance is idle, preparing, error or end is logged
     * and ignored.
     *
     * <i>This method overrides {@link MediaPlayer#attachAuxEffect(int)}.</i>
     *
     * @param effectId the id of the auxiliary effect
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#attachAuxEffect} method
     * throws it
     */
    @Override
    @TargetApi(9)
    public void attachAuxEffect (final int effectId)
    {
        synchronized (this)
        {
            // Rejected in IDLE, PREPARING, ERROR and END. INITIALIZED and STOPPED still reach the
            // platform.
            if (!canAttachAuxEffect())
                logger.warn ("JSAStatefulMediaPlayer", "can't attach aux effect in state: " + state + ". ignoring.");
            else
            {
                try
                {
                    super.attachAuxEffect (effectId);
                }
                catch (final IllegalStateException ex)
                {
                    // Each guarded call logs the platform's IllegalStateException with the tracked
                    // state and then rethrows it. The guard only filters out states this class
                    // already knows are invalid.
                    logger.error ("JSAStatefulMediaPlayer", "error calling attachAuxEffect in state: " + state);
                    throw ex;
                }
            }
        }
    }

    /**
     * Returns the current playback position of this JSAStatefulMediaPlayer instance. When the
     * current state of this JSAStatefulMediaPlayer instance is idle, preparing, error or end,
     * zero is returned.
     *
     * <i>This method overrides {@link MediaPlayer#getCurrentPosition()}.</i>
     *
     * @return the current position in milliseconds
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#getCurrentPosition()}
     * method throws it
     */
    @Override
    public int getCurrentPosition()
    {
        synchronized (this)
        {
            int position = 0;

            // Returns 0 instead of throwing in IDLE, PREPARING, ERROR or END. A 0 result therefore
            // cannot tell an unready player from position zero.
            if (!canGetCurrentPosition())
            {
                if (logger != null)
                    logger.warn ("JSAStatefulMediaPlayer", "can't get current position in state: " + state + ". returning zero.");
            }
            else
            {
                try
                {
                    position = super.getCurrentPosition();
                }
                catch (final IllegalStateException ex)
                {
                    if (logger != null)
                        logger.error ("JSAStatefulMediaPlayer", "error calling getCurrentPosition in state: " + state);
                    throw ex;
                }
            }
            return position;
        }
    }

    /**
     * Returns the duration of the the underlying MediaPlayer object. This method is not meaningful
     * unless this instance is in the following states:
     *
     *   <ul>
     *     <li>PREPARED</li>
     *     <li>STARTED</li>
     *     <li>STOPPED</li>
     *     <li>PAUSED</li>
     *     <li>PLAYBACK_COMPLETED</li>
     *   </ul>
     *
     * <i>This method overrides {@link MediaPlayer#getDuration()}.</i>
     *
     * @return the duration (0 if not in a defined state, or if unavailable).
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#getDuration()} method
     * throws it
     */
    @Override
    public int getDuration()
    {
        synchronized (this)
        {
            int duration = 0;

            // A 0 result may mean a rejected state or a real zero duration. The warning log is the
            // only way to tell them apart.
            if (!canGetDuration())
            {
                logger.warn ("JSAStatefulMediaPlayer", "can't get video duration in state: " + state + ". returning zero.");
            }
            else
            {
                try
                {
                    duration = super.getDuration();
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling getDuration in state: " + state);
                    throw ex;
                }
            }
            return duration;
        }
    }

    /**
     * Returns the height of the video, or zero if there is no video. This state is only
     * meaningful in the following states:
     *
     *   <ul>
     *     <li>PREPARED</li>
     *     <li>STARTED</li>
     *     <li>STOPPED</li>
     *     <li>PAUSED</li>
     *     <li>PLAYBACK_COMPLETED</li>
     *   </ul>
     *
     * <i>This method overrides {@link MediaPlayer#getVideoHeight()}.</i>
     *
     * @return the height of the video, or zero if there is no video.
     */
    @Override
    public int getVideoHeight()
    {
        synchronized (this)
        {
            int height = 0;

            // Height and width share canGetVideoSize, so both return 0 in the same states.
            if (!canGetVideoSize())
            {
                logger.warn ("JSAStatefulMediaPlayer", "can't get video height in state: " + state + ". returning zero.");
            }
            else
            {
                try
                {
                    height = super.getVideoHeight();
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling getVideoHeight in state: " + state);
                    throw ex;
                }
            }
            return height;
        }
    }

    /**
     * Returns the width of the video, or zero if there is no video. This state is only meaningful
     * in the following states:
     *
     *   <ul>
     *     <li>PREPARED</li>
     *     <li>STARTED</li>
     *     <li>STOPPED</li>
     *     <li>PAUSED</li>
     *     <li>PLAYBACK_COMPLETED</li>
     *   </ul>
     *
     * <i>This method overrides {@link MediaPlayer#getVideoWidth()}.</i>
     *
     * @return the width of the video, or 0 if there is no video.
     */
    @Override
    public int getVideoWidth()
    {
        synchronized (this)
        {
            int width = 0;

            if (!canGetVideoSize())
            {
                logger.warn ("JSAStatefulMediaPlayer", "can't get video width in state: " + state + ". returning zero.");
            }
            else
            {
                try
                {
                    width = super.getVideoWidth();
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling getVideoWidth in state: " + state);
                    throw ex;
                }
            }
            return width;
        }
    }

    /**
     * Checks whether the underlying MediaPlayer is currently playing.
     *
     * <i>This method overrides {@link MediaPlayer#isPlaying()}.</i>
     *
     * @return true it it is currently playing.
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#isPlaying()} method throws
     * it.
     */
    @Override
    public boolean isPlaying()
    {
        synchronized (this)
        {
            boolean isPlaying = false;

            // Returns false without touching the platform in IDLE, ERROR and END. INITIALIZED,
            // PREPARING and STOPPED still call through and may throw.
            if (state == JSAStatefulMediaPlayer.State.IDLE ||
                state == JSAStatefulMediaPlayer.State.ERROR ||
                state == JSAStatefulMediaPlayer.State.END)
                return isPlaying;

            try
            {
                isPlaying = super.isPlaying();
            }
            catch (final IllegalStateException ex)
            {
                if (logger != null)
                    logger.error ("JSAStatefulMediaPlayer", "error calling isPlaying in state: " + state);

                throw ex;
            }
            return isPlaying;
        }
    }

    /**
     * Pauses the underlying {@link MediaPlayer} instance. Playback can be resumed
     * by calling {@link #start()}.
     *
     * <i>This method overrides {@link MediaPlayer#pause()}.</i>
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#pause()} method throws it.
     */
    @Override
    public void pause() throws IllegalStateException
    {
        synchronized (this)
        {
            // A rejected pause returns from inside the lock, so the buffering flag is left as it
            // is.
            if (!canPause())
            {
                logger.warn ("JSAStatefulMediaPlayer", "can't pause in state: " + state + ". ignoring.");
                return;
            }
            else
            {
                try
                {
                    super.pause();
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling pause in state: " + state);
                    throw ex;
                }
                // The state changes only after super.pause succeeds. A thrown exception leaves it
                // unchanged.
                setState (JSAStatefulMediaPlayer.State.PAUSED);
            }
        }
        // Runs after the lock is released, so postOnHandler can run directly on the handler thread
        // instead of posting.
        clearBufferingFlag();
    }

    /**
     * Prepares the underlying {@link MediaPlayer} instance for playback synchronously.
     * This method must be called in the following states:
     *
     *   <ul>
     *     <li>STOPPED</li>
     *     <li>INITIALIZED</li>
     *   </ul>
     *
     * When this method completes successfully the state of this instance will be
     * {@link JSAStatefulMediaPlayer.State#PREPARED prepared}.
     *
     * <i>This method overrides {@link MediaPlayer#prepare()}, which may block.</i>
     *
     * @throws IOException if loading from the data source fails
     * @throws IllegalStateException if the underlying {@link MediaPlayer#prepare()} method throws it
     *
     * @see #prepareAsync()
     */
    @Override
    public void prepare() throws IOException, IllegalStateException
    {
        synchronized (this)
        {
            // prepare and prepareAsync share canPrepare, which accepts only INITIALIZED and
            // STOPPED.
            if (!canPrepare())
                logger.warn ("JSAStatefulMediaPlayer", "can't prepare in state: " + state + ". ignoring.");
            else
            {
                // Only IllegalStateException is logged. An IOException passes straight through and
                // leaves the state unchanged.
                try
                {
                    // The lock is held for the whole blocking prepare, so other calls on this
                    // instance wait until it returns.
                    super.prepare();
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling prepare in state: " + state);
                    throw ex;
                }
                // Set directly rather than through PREPARING. Any onPrepared that arrives
                // afterwards is dropped by InternalOnPreparedListener, because the state is no
                // longer PREPARING.
                setState (JSAStatefulMediaPlayer.State.PREPARED);
            }
        }
    }

    /**
     * Prepares the underlying {@link MediaPlayer} instance for playback asynchronously.
     * This method must be called in the following states:
     *
     *   <ul>
     *     <li>STOPPED</li>
     *     <li>INITIALIZED</li>
     *   </ul>
     *
     * When this method completes successfully the state of this instance will transition to
     * {@link JSAStatefulMediaPlayer.State#PREPARING PREPARING} and, in time, will
     * become {@link JSAStatefulMediaPlayer.State#PREPARED prepared}.
     *
     * <i>This method overrides {@link MediaPlayer#prepareAsync()}</i>
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#prepareAsync()} method
     * throws it
     *
     * @see #prepare()
     */
    @Override
    public void prepareAsync()
            throws IllegalStateException
    {
        synchronized (this)
        {
            if (!canPrepare())
                logger.warn ("JSAStatefulMediaPlayer", "can't prepare async in state: " + state + ". ignoring.");
            else
            {
                try
                {
                    super.prepareAsync();
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling prepareAsync in state: " + state);
                    throw ex;
                }
                // Set while the lock is still held. InternalOnPreparedListener takes the same
                // lock, so it cannot act before PREPARING is recorded.
                setState (JSAStatefulMediaPlayer.State.PREPARING);
            }
        }
    }

    /**
     * Releases the resources of the underlying {@link MediaPlayer} instance.
     *
     * Once this method is called no further calls to the underlying {@link MediaPlayer#release()}
     * method will be made.
     *
     * <i>This method overrides {@link MediaPlayer#release()}.</i>
     *
     * @see #stop()
     * @see #reset()
     */
    @Override
    public void release()
    {
        synchronized (this)
        {
            // A second release is a no-op, so the platform release runs at most once per instance.
            if (this.state == JSAStatefulMediaPlayer.State.END)
                return;

            try
            {
                super.release();
            }
            catch (final IllegalStateException ex)
            {
                logger.error ("JSAStatefulMediaPlayer", "error calling release in state: " + state);
                throw ex;
            }
            // END is set only after super.release succeeds. If it throws, a later release will try
            // again.
            setState (JSAStatefulMediaPlayer.State.END);
            setDataSourceOrigin (null);
        }
        // The buffering flag and percent are reset outside the lock, so the zero buffering update
        // is not run while the lock is held.
        clearBufferingFlag();
        resetBufferingPercent();
    }

    /**
     * Resets the underlying {@link MediaPlayer} instance to its uninitialized state.
     * After calling this method, you will have to initialize it again by setting the data source
     * and calling {@link #prepare()}.
     *
     * <i>This method overrides {@link MediaPlayer#reset()}.</i>
     */
    @Override
    public void reset()
    {
        synchronized (this)
        {
            // Reset is also ignored after release; END is final for this instance.
            if (this.state == JSAStatefulMediaPlayer.State.END)
                return;

            try
            {
                super.reset();
            }
            catch (final IllegalStateException ex)
            {
                logger.error ("JSAStatefulMediaPlayer", "error calling reset in state: " + state);
                throw ex;
            }
            // Back in IDLE, setDataSource and setAudioSessionId are accepted again.
            setState (JSAStatefulMediaPlayer.State.IDLE);
            setDataSourceOrigin (null);
        }
        clearBufferingFlag();
        resetBufferingPercent();
    }

    /**
     * Seeks to specified time position in underlying MediaPlayer instance.
     *
     * This method must be called in one of the following states:
     *
     *   <ul>
     *     <li>PREPARED</li>
     *     <li>STARTED</li>
     *     <li>PAUSED</li>
     *     <li>PLAYBACK_COMPLETED</li>
     *   </ul>
     *
     * <i>This method overrides {@link MediaPlayer#seekTo(int)}.</i>
     *
     * @param msec time position in milliseconds.
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#seekTo(int)} throws it
     */
    @Override
    public void seekTo (final int msec)
            throws IllegalStateException
    {
        synchronized (this)
        {
            // Seeking is refused in STOPPED, even though getCurrentPosition still works there.
            if (!canSeekTo())
                logger.warn ("JSAStatefulMediaPlayer", "can't seek in state: " + state + ". ignoring.");
            else
            {
                try
                {
                    super.seekTo (msec);
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling seekTo in state: " + state);
                    throw ex;
                }
            }
        }
    }

    /**
     * Sets the <code>AudioSession</code> id to be used by the {@link MediaPlayer}
     * instance.
     *
     * This method must be called when the state of this instance is
     * {@link State#IDLE}; calls in any other state are logged and ignored.
     *
     * <i>This method overrides {@link MediaPlayer#setAudioSessionId(int)}.</i>
     *
     * @param sessionId the session id to use for this {@link MediaPlayer} instance.
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#setAudioSessionId(int)}
     * method throws it.
     *
     * @see android.media.audiofx.AudioEffect
     */
    @TargetApi(9)
    @Override
    public void setAudioSessionId (int sessionId)
            throws IllegalArgumentException, IllegalStateException
    {
        synchronized (this)
        {
            // Only IDLE is accepted. Once a data source is set, the session id cannot change until
            // reset.
            if (!canSetAudioSessionId())
                logger.warn ("JSAStatefulMediaPlayer", "can't set session id in state: " + state + ". ignoring.");
            else
            {
                try
                {
                    super.setAudioSessionId (sessionId);
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling setAudioSessionId in state: " +
                                  state);
                    throw ex;
                }
            }
        }
    }

    /**
     * Sets the audio stream type used by the underlying MediaPlayer instance.
     *
     * Calling this method does not change the state of this MediaPlayer object. However,
     * this method will log a warning and ignore the method call if the object is in any of
     * these states:
     *
     *   <ul>
     *     <li>ERROR</li>
     *     <li>END</li>
     *   </ul>
     *
     * <i>This method overrides {@link MediaPlayer#setAudioStreamType(int)}.</i>
     *
     * @param streamType an int value from {@link android.media.AudioManager AudioManager}
     * (see {@link android.media.AudioManager#STREAM_VOICE_CALL},
     * {@link android.media.AudioManager#STREAM_RING},
     * {@link android.media.AudioManager#STREAM_MUSIC},
     * {@link android.media.AudioManager#STREAM_ALARM},
     * {@link android.media.AudioManager#STREAM_NOTIFICATION},
     * and {@link android.media.AudioManager#STREAM_DTMF}).
     *
     * @throws IllegalStateException if the underlying setAudioStreamType method throw it.
     */
    @Override
    public void setAudioStreamType (final int streamType)
    {
        synchronized (this)
        {
            if (!canSetAudioStreamType())
                logger.warn ("JSAStatefulMediaPlayer", "can't set audio stream type in state: " +
                             state + ". ignoring.");
            else
            {
                try
                {
                    super.setAudioStreamType (streamType);
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling setAudioStreamType in state: " +
                                  state);
                    throw ex;
                }
            }
        }
    }

    /* JSAStatefulMediaPlayer.setDataSource(...) overrides MediaPlayer.setDataSource(...) */

    /**
     * Sets the data source from a content URI. The call is ignored unless this instance is in
     * the {@link State#IDLE} state.
     *
     * <i>This method overrides {@link MediaPlayer#setDataSource(Context, Uri)}.</i>
     *
     * @param context the Context to use when resolving the Uri
     *
     * @param uri the Content URI of the data you want to play
     *
     * @throws IllegalStateException if the underlying method throws it
     *
     * @see #setAudioStreamType(int)
     */
    @Override
    public void setDataSource (Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
    {
        synchronized (this)
        {
            // Calls outside IDLE are dropped without any log, unlike the other guarded methods.
            if (this.state == JSAStatefulMediaPlayer.State.IDLE)
            {
                try
                {
                    // Only IllegalStateException is caught. IOException, SecurityException and
                    // IllegalArgumentException propagate and leave the state IDLE.
                    super.setDataSource (context, uri);
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling setDataSource in state: " +
                                  state + " with uri: " + uri);
                    throw ex;
                }
                // State and origin change only after the platform has accepted the source.
                setState (JSAStatefulMediaPlayer.State.INITIALIZED);
                setDataSourceOrigin (DataSourceOrigin.URI);
            }
        }
    }

    // Same rules as the two-argument form; the headers are passed to the platform unchanged.
    @Override
    @TargetApi(14)
    public void setDataSource (Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
    {
        synchronized (this)
        {
            if (this.state == JSAStatefulMediaPlayer.State.IDLE)
            {
                try
                {
                    super.setDataSource (context, uri, headers);
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling setDataSource in state: " +
                                  state + " with uri: " + uri);
                    throw ex;
                }
                setState (JSAStatefulMediaPlayer.State.INITIALIZED);
                setDataSourceOrigin (DataSourceOrigin.URI);
            }
        }
    }

    @Override
    public void setDataSource (FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException
    {
        synchronized (this)
        {
            if (this.state == JSAStatefulMediaPlayer.State.IDLE)
            {
                try
                {
                    super.setDataSource (fd);
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling setDataSource in state: " +
                                  state + " with file descriptor: " + fd);
                    throw ex;
                }
                setState (JSAStatefulMediaPlayer.State.INITIALIZED);
                // Both FileDescriptor overloads record the same origin.
                setDataSourceOrigin (DataSourceOrigin.FILE_DESCRIPTOR);
            }
        }
    }

    @Override
    public void setDataSource (FileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException
    {
        synchronized (this)
        {
            if (this.state == JSAStatefulMediaPlayer.State.IDLE)
            {
                try
                {
                    super.setDataSource (fd, offset, length);
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling setDataSource in state: " +
                                  state + " with file descriptor: " + fd);
                    throw ex;
                }
                setState (JSAStatefulMediaPlayer.State.INITIALIZED);
                setDataSourceOrigin (DataSourceOrigin.FILE_DESCRIPTOR);
            }
        }
    }

    @Override
    public void setDataSource (String path)
            throws IOException, IllegalArgumentException, IllegalStateException
    {
        synchronized (this)
        {
            if (this.state == State.IDLE)
            {
                try
                {
                    super.setDataSource (path);
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling setDataSource in state: " +
                                  state + " with path: " + path);
                    throw ex;
                }
                setState (State.INITIALIZED);
                // A string source is recorded as STRING, separate from URI, even when it holds a
                // URL.
                setDataSourceOrigin (DataSourceOrigin.STRING);
            }
        }
    }

    /* JSAStatefulMediaPlayer.setLooping(...) overrides MediaPlayer.setLooping(...) */

    /**
     * Overrides the method {@link MediaPlayer#setLooping(boolean)} which behaves differently.
     * When looping is turned on, a previously set "next" {@link MediaPlayer} is replaced by
     * <code>null</code>. The "next" {@link MediaPlayer} can be reset by a
     * subsequent call to {@link #setNextMediaPlayer(MediaPlayer)}.
     *
     * <i>This method overrides {@link MediaPlayer#setLooping(boolean)}.</i>
     *
     * @param looping whether to turn looping on or off
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#setLooping(boolean)} throws
     * it
     *
     * @see #setNextMediaPlayer(MediaPlayer)
     */
    @Override
    public void setLooping (final boolean looping)
    {
        synchronized (this)
        {
            if (!canSetLooping())
            {
                logger.warn ("JSAStatefulMediaPlayer", "can't set looping in state: " + state + ". ignoring.");
            }
            else
            {
                try
                {
                    // From API 16, looping goes through applyNextMediaPlayer so that looping and a
                    // non-null next player are never both set. overrideNext false makes looping
                    // win, which clears a stored next player.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        applyNextMediaPlayer (nextPlayer, looping, false);
                    else
                    {
                        // Below API 16 there is no next player, so looping is applied directly.
                        super.setLooping (looping);
                    }
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling setLooping in state: " +
                                  state);
                    throw ex;
                }
            }
        }
    }

    // The five listener setters only store the caller's listener. The platform keeps calling the
    // internal listeners, which update state first and then forward. The fields are read without
    // the lock, so a change applies from the next callback on.
    @Override
    public void setOnCompletionListener (OnCompletionListener listener)
    {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener (OnErrorListener listener)
    {
        errorListener = listener;
    }

    @Override
    public void setOnPreparedListener (OnPreparedListener listener)
    {
        preparedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener (OnBufferingUpdateListener listener)
    {
        bufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener (OnInfoListener listener)
    {
        infoListener = listener;
    }

    /**
     * Sets the volume on this JSAStatefulMediaPlayer instance. Calling it does not change the
     * state of this JSAStatefulMediaPlayer instance.
     * This method ignores requests when the current state of this JSAStatefulMediaPlayer
     * instance is ERROR or END.
     *
     * <i>This method overrides {@link MediaPlayer#setVolume(float, float)}.</i>
     *
     * @param leftVolume left volume scalar
     * @param rightVolume right volume scalar
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#setVolume(float, float)}
     * throws it
     */
    @Override
    public void setVolume (final float leftVolume, final float rightVolume)
    {
        synchronized (this)
        {
            if (!canSetVolume())
                logger.warn ("JSAStatefulMediaPlayer", "can't set volume in state: " + state + ". ignoring.");
            else
            {
                try
                {
                    super.setVolume (leftVolume, rightVolume);
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling setVolume in state: " + state);
                    throw ex;
                }
            }
        }
    }

    /**
     * Starts playback of the media in the data source associated with this JSAStatefulMediaPlayer
     * instance. This method must be called in one of the following states:
     *
     *   <ul>
     *     <li>PREPARED</li>
     *     <li>STARTED</li>
     *     <li>PAUSED</li>
     *     <li>PLAYBACK_COMPLETED</li>
     *   </ul>
     *
     * <i>This method overrides {@link MediaPlayer#start()}.</i>
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#start()} method throws it
     */
    @Override
    public void start() throws IllegalStateException
    {
        synchronized (this)
        {
            // Starting while already STARTED is accepted and still clears the buffering flag.
            if (!canStart())
            {
                logger.warn ("JSAStatefulMediaPlayer", "can't start in state: " + state + ". ignoring.");
                // A rejected start returns inside the lock and leaves the buffering flag
                // untouched.
                return;
            }
            else
            {
                try
                {
                    super.start();
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling start in state: " + state);
                    throw ex;
                }
                setState (State.STARTED);
            }
        }
        clearBufferingFlag();
    }

    /**
     * Stops playback of the media of the underlying {@link MediaPlayer} instance which must be in one
     * of the following states:
     *
     *   <ul>
     *     <li>PREPARED</li>
     *     <li>STARTED</li>
     *     <li>STOPPED</li>
     *     <li>PAUSED</li>
     *     <li>PLAYBACK_COMPLETED</li>
     *   </ul>
     *
     * Once stopped the media cannot be started again until it has been prepared with
     * <code>prepare()</code> or <code>prepareAsync()</code>.
     *
     * Use {@link #release()} to free the resources.
     *
     * <i>This method overrides {@link MediaPlayer#stop()}</i>.
     *
     * @throws IllegalStateException if the underlying {@link MediaPlayer#stop()} method throws it.
     *
     * @see MediaPlayer#prepareAsync()
     */
    @Override
    public void stop() throws IllegalStateException
    {
        synchronized (this)
        {
            // A stop while STOPPED is accepted and passed to the platform.
            if (!canStop())
            {
                logger.warn ("JSAStatefulMediaPlayer", "can't stop in state: " + state + ". ignoring.");
                return;
            }
            else
            {
                try
                {
                    super.stop();
                }
                catch (final IllegalStateException ex)
                {
                    logger.error ("JSAStatefulMediaPlayer", "error calling stop in state: " + state);
                    throw ex;
                }

                setState (JSAStatefulMediaPlayer.State.STOPPED);
            }
        }
        // Unlike pause and start, stop also sets the buffering percent back to 0 and sends a 0
        // update to the listener.
        clearBufferingFlag();
        resetBufferingPercent();
    }

    /**
     * Sets a reference to the next underlying MediaPlayer instance or <code>null</code> to cancel
     * a previous call. If this instance is looping and a non-null "next" {@link MediaPlayer}
     * is given, looping is turned off.
     *
     * @param player the reference for the next <code>MediaPlayer</code> object or
     * <code>null</code> to cancel a previous call.
     *
     * @throws IllegalStateException if the underlying {@link
     * MediaPlayer#setNextMediaPlayer(MediaPlayer)} method throws it.
     *
     * @see #setLooping(boolean)
     */
    @TargetApi(16)
    @Override
    public void setNextMediaPlayer (MediaPlayer player)
    {
        synchronized (this)
        {
            // The state is checked here and again inside applyNextMediaPlayer. The current
            // platform looping flag is passed with overrideNext true, so a non-null player turns
            // looping off.
            if (!canSetNextMediaPlayer())
                logger.warn ("JSAStatefulMediaPlayer", "can't set next media player in state: " + state + ". ignoring.");
            else
                applyNextMediaPlayer (player, isLooping(), true);
        }
    }

    /**
     * Applies the next media player and the looping flag together, since a non-null next
     * media player and looping exclude each other. <code>overrideNext</code> decides which
     * of the two wins.
     */
    @TargetApi(16)
    private void applyNextMediaPlayer (@Nullable final MediaPlayer player, boolean looping, boolean overrideNext)
    {
        // Given a non-null player while looping: with overrideNext false the next player is
        // dropped (nullNext); with true, looping is dropped (overrideLooping). With a null player
        // or looping false, both flags are false and the request is applied as given.
        final boolean nullNext = (player != null && looping && !overrideNext);
        final boolean overrideLooping = (player != null && looping && overrideNext);

        if (nullNext)
            logger.warn ("JSAStatefulMediaPlayer", "non-null next media player and looping " +
                         "were requested. next media player now requested null.");
        else if (overrideLooping)
            logger.warn ("JSAStatefulMediaPlayer", "non-null next media player and looping " +
                         "were requested. looping now requested false.");

        final MediaPlayer actualNextPlayer = nullNext ? null : player;
        final boolean actualLooping = overrideLooping ? false : looping;

        // Reentrant, because both callers already hold this lock.
        synchronized (this)
        {
            try
            {
                // A refused next player does not stop the looping part below from being applied.
                if (!canSetNextMediaPlayer())
                    logger.warn ("JSAStatefulMediaPlayer", "can't set next media player " +
                            "in state: " + state + ". ignoring.");
                else if (actualNextPlayer != nextPlayer)
                {
                    // Compared by identity, so an unchanged next player skips the platform call.
                    // nextPlayer is updated only after the platform accepts the new one.
                    super.setNextMediaPlayer (actualNextPlayer);
                    nextPlayer = actualNextPlayer;
                }

                // In IDLE and PLAYBACK_COMPLETED, looping is still applied even though the next
                // player was refused.
                if (!canSetLooping())
                    logger.warn ("JSAStatefulMediaPlayer", "can't set looping in state: " + state + ". ignoring.");
                else
                {
                    super.setLooping (actualLooping);
                }
            }
            catch (final IllegalStateException ex)
            {
                // One catch covers both platform calls, so the log names setNextMediaPlayer even
                // when setLooping threw.
                logger.error ("JSAStatefulMediaPlayer", "error calling setNextMediaPlayer in state: " + state +
                        " with next: " + player + ", looping: " + looping + " and next override: " +
                        overrideNext);
                throw ex;
            }
        }
    }

    /**
     * Checks whether it is safe to call {@link #attachAuxEffect (int)}.
     *
     * @return true if it is valid to call {@link #attachAuxEffect (int)}
     */
    private synchronized boolean canAttachAuxEffect()
    {
        // The guards are synchronized on this. The lock is reentrant, so calling them inside the
        // public methods' synchronized blocks does not block.
        return this.state != JSAStatefulMediaPlayer.State.IDLE &&
                this.state != JSAStatefulMediaPlayer.State.PREPARING &&
                this.state != JSAStatefulMediaPlayer.State.ERROR &&
                this.state != JSAStatefulMediaPlayer.State.END;
    }

    /**
     * Checks whether it is safe to call {@link #getCurrentPosition ()}.
     *
     * @return true if it is valid to call {@link #getCurrentPosition ()}
     */
    private synchronized boolean canGetCurrentPosition()
    {
        return this.state != JSAStatefulMediaPlayer.State.IDLE &&
                this.state != JSAStatefulMediaPlayer.State.PREPARING &&
                this.state != JSAStatefulMediaPlayer.State.ERROR &&
                this.state != JSAStatefulMediaPlayer.State.END;
    }

    /**
     * Checks whether it is safe to call {@link #getDuration()}.
     *
     * @return true if it is valid to call {@link #getDuration()}
     */
    private synchronized boolean canGetDuration()
    {
        return this.state == JSAStatefulMediaPlayer.State.PREPARED ||
                this.state == JSAStatefulMediaPlayer.State.STARTED ||
                this.state == JSAStatefulMediaPlayer.State.STOPPED ||
                this.state == JSAStatefulMediaPlayer.State.PAUSED ||
                this.state == JSAStatefulMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    private synchronized boolean canGetVideoSize()
    {
        return this.state == JSAStatefulMediaPlayer.State.PREPARED ||
                this.state == JSAStatefulMediaPlayer.State.STARTED ||
                this.state == JSAStatefulMediaPlayer.State.STOPPED ||
                this.state == JSAStatefulMediaPlayer.State.PAUSED ||
                this.state == JSAStatefulMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    private synchronized boolean canSetLooping()
    {
        // Allowed from IDLE onwards, before any source is prepared; only ERROR and END refuse it.
        return this.state != JSAStatefulMediaPlayer.State.ERROR &&
                this.state != JSAStatefulMediaPlayer.State.END;
    }

    private synchronized boolean canPause()
    {
        // PAUSED is accepted, so a repeated pause is passed to the platform rather than ignored.
        return this.state == JSAStatefulMediaPlayer.State.STARTED ||
                this.state == JSAStatefulMediaPlayer.State.PAUSED;
    }

    private synchronized boolean canPrepare()
    {
        return this.state == JSAStatefulMediaPlayer.State.INITIALIZED ||
                this.state == JSAStatefulMediaPlayer.State.STOPPED;
    }

    private synchronized boolean canSeekTo()
    {
        return this.state == JSAStatefulMediaPlayer.State.PREPARED ||
                this.state == JSAStatefulMediaPlayer.State.STARTED ||
                this.state == JSAStatefulMediaPlayer.State.PAUSED ||
                this.state == JSAStatefulMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    private synchronized boolean canSetAudioSessionId()
    {
        return this.state == JSAStatefulMediaPlayer.State.IDLE;
    }

    private synchronized boolean canSetAudioStreamType()
    {
        return this.state != JSAStatefulMediaPlayer.State.ERROR &&
                this.state != JSAStatefulMediaPlayer.State.END;
    }

    private synchronized boolean canSetVolume()
    {
        return this.state != JSAStatefulMediaPlayer.State.ERROR &&
                this.state != JSAStatefulMediaPlayer.State.END;
    }

    private synchronized boolean canStart()
    {
        return this.state == JSAStatefulMediaPlayer.State.PREPARED ||
                this.state == JSAStatefulMediaPlayer.State.STARTED ||
                this.state == JSAStatefulMediaPlayer.State.PAUSED ||
                this.state == JSAStatefulMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    private synchronized boolean canStop()
    {
        return this.state == JSAStatefulMediaPlayer.State.PREPARED ||
                this.state == JSAStatefulMediaPlayer.State.STARTED ||
                this.state == JSAStatefulMediaPlayer.State.STOPPED ||
                this.state == JSAStatefulMediaPlayer.State.PAUSED ||
                this.state == JSAStatefulMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    @TargetApi(16)
    private synchronized boolean canSetNextMediaPlayer()
    {
        // Unlike most guards, this one lets INITIALIZED, PREPARING and ERROR through.
        return this.state != JSAStatefulMediaPlayer.State.IDLE &&
                this.state != JSAStatefulMediaPlayer.State.END &&
                this.state != JSAStatefulMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    /**
     * Logs the current state of this JSAStatefulMediaPlayer instance when verbose.
     */
    private void logState()
    {
        if (verbose)
        {
            // identityHashCode separates instances even when toString is overridden.
            logger.verbose ("JSAStatefulMediaPlayer", this + " " + state.toString() + " - " +
                            System.identityHashCode (this));
        }
    }

    /**
     * Called by the underlying MediaPlayer when an error is encountered.
     */
    class InternalOnErrorListener implements MediaPlayer.OnErrorListener
    {
        @Override
        public boolean onError (final MediaPlayer player, final int what, final int extra)
        {
            synchronized (JSAStatefulMediaPlayer.this)
            {
                // After release, errors are reported as handled (true) and never reach the
                // caller's listener.
                if (state == JSAStatefulMediaPlayer.State.END)
                    return true;    // Discard error events once the object is ended.

                // Remember the state before the error was received
                stateBeforeError = state;
                // stateBeforeError is captured before ERROR is set, so it holds the last state
                // before the error.
                setState (JSAStatefulMediaPlayer.State.ERROR);
            }

            // Read once into a local and invoked outside the lock, so the lock is not held while
            // the caller's listener runs.
            final OnErrorListener listener = errorListener;
            boolean handled = false;

            // With no listener, false is returned, which tells the platform the error was not
            // handled.
            if (listener == null)
                return handled;

            handled = listener.onError (player, what, extra);

            if (stateBeforeError != null)
                stateBeforeError = null;

            if (verbose)
            {
                logger.verbose ("JSAStatefulMediaPlayer", JSAStatefulMediaPlayer.this +
                                " error " + what + " " + extra + " - " +
                                System.identityHashCode (JSAStatefulMediaPlayer.this));
            }
            return handled;
        }
    }

    /**
     * Called by the underlying MediaPlayer when info is available. The buffering start and end
     * notifications are used to track the buffering state of the underlying MediaPlayer instance.
     */
    class InternalOnInfoListener implements MediaPlayer.OnInfoListener
    {

        @Override
        public boolean onInfo (final MediaPlayer mp, final int what, final int extra)
        {
            boolean handled = true;

            synchronized (JSAStatefulMediaPlayer.this)
            {
                // Only BUFFERING_START and BUFFERING_END change the flag. Every info code is still
                // forwarded.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                {
                    buffering = true;
                }
                else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                {
                    buffering = false;
                }
            }

            final OnInfoListener listener = infoListener;

            // With no listener, the info event is reported as not handled.
            if (listener == null)
                return false;

            handled = listener.onInfo (mp, what, extra);
            return handled;
        }
    }

    /**
     * Called to indicate the progress of the buffering of network resources being played into
     * this underlying MediaPlayer.
     */
    class InternalOnBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener
    {
        @Override
        public void onBufferingUpdate (final MediaPlayer mp, final int percent)
        {
            final boolean invoke;

            synchronized (JSAStatefulMediaPlayer.this)
            {
                // A callback fires only when the percent moves into a new bucket of bufferingStep.
                // With a step of 1, every change fires. With a step of 5, going from 12 to 14
                // stays in bucket 2 and is dropped, while 14 to 15 enters bucket 3 and fires.
                // bufferingStep must stay above zero, or the division throws.
                invoke = lastBufferingPercent / bufferingStep != percent / bufferingStep;
                // Stored even when no callback fires, so the next comparison uses the latest
                // value.
                lastBufferingPercent = percent;
            }

            final OnBufferingUpdateListener listener = bufferingUpdateListener;

            if (invoke && listener != null)
            {
                listener.onBufferingUpdate (mp, percent);
            }
        }
    }

    /**
     * Called when a MediaPlayer instance has been prepared and is ready for playback.
     */
    class InternalOnPreparedListener implements OnPreparedListener
    {
        @Override
        public void onPrepared (final MediaPlayer mp)
        {
            synchronized (JSAStatefulMediaPlayer.this)
            {
                // Only a PREPARING player moves to PREPARED. A callback that arrives after reset,
                // release, an error or a synchronous prepare is dropped without telling the
                // listener.
                if (!state.equals (State.PREPARING))
                    return;     // Discard prepared events once the state changes

                setState (State.PREPARED);
            }

            final OnPreparedListener listener = preparedListener;

            if (listener != null)
                listener.onPrepared (mp);
        }
    }

    /**
     * Called when the end of a media source being played into this underlying MediaPlayer has been
     * reached.
     */
    class InternalOnCompletionListener implements OnCompletionListener
    {
        @Override
        public void onCompletion (final MediaPlayer mp)
        {
            final boolean invoke;

            synchronized (JSAStatefulMediaPlayer.this)
            {
                if (state == JSAStatefulMediaPlayer.State.END)
                    return;     // Discard complete events once the player is released

                // isLooping asks the platform. While looping, the state stays as it was and the
                // listener is not called.
                invoke = !isLooping();

                if (invoke && state != JSAStatefulMediaPlayer.State.ERROR)
                    setState (JSAStatefulMediaPlayer.State.PLAYBACK_COMPLETED);
            }

            if (!invoke)
                return;

            final OnCompletionListener listener = completionListener;

            if (listener != null)
                listener.onCompletion (mp);
        }
    }

    /**
     * Clears this instance's buffering flag.
     */
    private void clearBufferingFlag()
    {
        synchronized (this)
        {
            // A no-op when not buffering, so repeated calls post nothing.
            if (!buffering)
                return;

            buffering = false;
        }

        // dispatch on handler to avoid any dependencies on the caller's thread

        postOnHandler (new Runnable()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void run()
            {
            }
        });
    }

    /**
     * Resets this instance's buffering percentage and invokes the {@link OnBufferingUpdateListener}.
     */
    private void resetBufferingPercent()
    {
        synchronized (this)
        {
            // Skips the zero update when the percent is already 0, so the listener is not told
            // twice.
            if (lastBufferingPercent == 0)
                return;

            // Set under the lock before posting, so a buffering update that arrives meanwhile is
            // compared against 0.
            lastBufferingPercent = 0;
        }
        postOnHandler (new Runnable()
        {
            @Override
            public void run()
            {
                // The listener is read when the runnable runs, not when it was posted.
                final OnBufferingUpdateListener listener = bufferingUpdateListener;

                if (listener != null)
                    listener.onBufferingUpdate (JSAStatefulMediaPlayer.this, 0);
            }
        });
    }

    /**
     * Runs a {@link Runnable} directly when called on the {@link Handler}'s thread without
     * holding this instance's lock; otherwise posts it to the {@link Handler}.
     *
     * @param operation the {@link Runnable} to run
     */
    private void postOnHandler (Runnable operation)
    {
        // Runs inline only on the handler's own thread and only when this lock is not held.
        // Otherwise the runnable is queued, so it never runs while this thread holds the lock and
        // never on a thread other than the handler's.
        final boolean ownsLock = Thread.holdsLock (this);

        if (handler.getLooper() == Looper.myLooper() && !ownsLock)
            operation.run();
        else
            handler.post (operation);
    }
}
