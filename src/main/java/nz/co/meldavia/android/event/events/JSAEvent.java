package nz.co.meldavia.android.event.events;

/**
 * Base class of the events raised to JSAOnEventListeners. Subclasses copy themselves through
 * clone().
 */
public abstract class JSAEvent implements Cloneable {

    public JSAEvent() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
