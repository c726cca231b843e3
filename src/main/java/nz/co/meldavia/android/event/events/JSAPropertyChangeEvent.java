/*
 * Event that carries a named property and its new value; its identity is the name alone. equals
 * and hashCode ignore the value, and equals also matches a plain String against the name. clone
 * gives a copy with its own name string and, when the value is Cloneable, a cloned value.
 */
package nz.co.meldavia.android.event.events;

import nz.co.meldavia.android.util.JSAObjectUtil;

public class JSAPropertyChangeEvent extends JSAEvent {

    public String name;
    private Object value;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    public JSAPropertyChangeEvent(String name, Object value) {
        // A null name is rejected because equals and hashCode call methods on it.
        if (name == null) {
            throw new IllegalArgumentException();
        }
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    private JSAPropertyChangeEvent deepCopy() {
        JSAPropertyChangeEvent event;
        try {
            event = (JSAPropertyChangeEvent) super.clone();

            if (event.name != null) {
                event.name = new String(event.name);
            }
            if (event.value != null) {
                // Values that are not Cloneable, and Cloneable ones for which invokeClone returns
                // null, stay shared between the original and the copy.
                if (event.value instanceof Cloneable) {
                    Cloneable clonableObject = (Cloneable) event.value;
                    Object clone = JSAObjectUtil.invokeClone(clonableObject);
                    if (clone != null)
                        event.value = clone;
                }
            }
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException from super.clone becomes an unchecked
            // IllegalStateException.
            throw new IllegalStateException();
        }

        return event;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (o instanceof JSAPropertyChangeEvent) {
            JSAPropertyChangeEvent event = (JSAPropertyChangeEvent) o;
            // So events named "size" with values 1 and 2 are equal.
            return event.name.equals(name);
        } else if (o instanceof String) {
            String name = (String) o;
            return name.equals(this.name);
        } else {
            equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name + " " + value;
    }
}
