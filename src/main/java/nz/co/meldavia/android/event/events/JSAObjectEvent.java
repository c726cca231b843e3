package nz.co.meldavia.android.event.events;

public class JSAObjectEvent extends JSAEvent {

    private Object value;
    private Object tag;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * This is a shallow copy: value and tag are shared with the original.
     */
    private JSAObjectEvent copy() {
        JSAObjectEvent event;
        try {
            event = (JSAObjectEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException();
        }

        return event;
    }

    /**
     * Only value is compared and tag is ignored. A non-event argument is compared against value
     * directly. A null value equals only another event whose value is null.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (o instanceof JSAObjectEvent) {
            JSAObjectEvent event = (JSAObjectEvent) o;
            return event.value == null ? value == null : event.value.equals(value);
        } else if (o == null) {
            return false;
        } else {
            equal = o.equals(value);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int hash = value != null ? value.hashCode() : 0;
        if (tag != null) {
            hash += tag.hashCode();
        }
        return hash;
    }
}
