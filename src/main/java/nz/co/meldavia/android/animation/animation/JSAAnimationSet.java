package nz.co.meldavia.android.animation.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import java.util.List;

/**
 * An {@link AnimationSet} that exposes its listener to subclasses and tracks its own started and ended state.
 */
public class JSAAnimationSet extends AnimationSet
{
    /**
     * Kept alongside the superclass copy so that getTransformation can call the start and end
     * callbacks itself.
     */
    protected AnimationListener listener;
    @Override
    public void setAnimationListener(AnimationListener listener)
    {
        super.setAnimationListener(listener);
        this.listener = listener;
    }

    /**
     * Set only by getTransformation, and once set it is never cleared.
     */
    private boolean started;
    @Override
    public boolean hasStarted()
    {
        return started;
    }

    private boolean ended;
    @Override
    public boolean hasEnded()
    {
        return ended;
    }

    /**
     * Reused for every child on every frame to avoid allocating, so it must be cleared before each
     * use.
     */
    private final Transformation scratchTransformation = new Transformation();

    @Override
    public boolean getTransformation(long currentTime, Transformation t)
    {
        final List<Animation> animations = getAnimations();
        final int count = animations.size();

        t.clear();

        boolean ended = true;
        boolean started = false;
        boolean more = false;

        // Children are walked from last to first and composed into t in that order.
        for (int i = count - 1; i >= 0; --i)
        {
            final Animation a = animations.get(i);
            // An unstarted child is treated as starting now.
            final long startTime = (a.getStartTime() == -1L ? currentTime : a.getStartTime()) + a.getStartOffset();
            final long endTime = a.getDuration() + startTime;
            // Only compose the child when it is running or filling before/after its active period.
            final boolean applies = currentTime < startTime && a.getFillBefore()
                    || currentTime >= startTime && currentTime <= endTime
                    || currentTime > endTime && a.getFillAfter();

            scratchTransformation.clear();
            // Every child is advanced even when it does not apply, so that its own started and
            // ended state stays current.
            more = a.getTransformation(currentTime, scratchTransformation) || more;
            if (applies)
            {
                t.compose(scratchTransformation);
            }

            started = started || a.hasStarted();
            // The set ends only once every child has ended; an empty set counts as ended and not
            // started.
            ended = a.hasEnded() && ended;
        }

        if (started && !this.started)
        {
            if (listener != null)
            {
                listener.onAnimationStart(this);
            }
            this.started = true;
        }
        // Tracks any change of the ended state, including a change back to not ended; the end
        // callback fires only on a change to ended, so it can run more than once.
        if (ended != this.ended)
        {
            if (ended && listener != null)
            {
                listener.onAnimationEnd(this);
            }
            this.ended = ended;
        }
        return more;
    }

    /**
     * Constructor to use when building an AnimationSet from code
     *
     * @see AnimationSet#AnimationSet(boolean)
     */
    protected JSAAnimationSet()
    {
        // false: children keep their own interpolators rather than sharing the set's.
        super(false);
    }
}
