/*
 * Models one of three event kinds: a value, an error or completion, each built by an overload of
 * a(). Completion uses one shared instance. toString, hashCode and equals take in the kind, plus
 * the value or throwable only when it is present for that kind.
 */
package rx;

/**
 * Represents an immutable notification from an {@link Observable} or to an {@link Observer}.
 *
 * @param <T> The value type associated with OnNext notifications
 */
public final class Notification<T> {
    /**
     * Carries no value, so the single instance can be cast to any T.
     */
    private static final Notification<Void> d = new Notification<Void>(Kind.OnCompleted, null, null);


    public static <T> Notification<T> a(T t) {
        return new Notification<T>(Kind.OnNext, t, null);
    }

    /**
     * Overload resolution sends an argument typed as Throwable here rather than to a(T).
     */
    public static <T> Notification<T> a(Throwable e) {
        return new Notification<T>(Kind.OnError, null, e);
    }

    @SuppressWarnings("unchecked")
    public static <T> Notification<T> a() {
        return (Notification<T>) d;
    }

    public static enum Kind {OnNext, OnError, OnCompleted}

    ;

    public final Kind a;
    public final T c;
    public final Throwable b;

    private Notification(Kind kind, T value, Throwable throwable) {
        this.c = value;
        this.b = throwable;
        this.a = kind;
    }

    /**
     * A null value counts as no payload, so OnNext(null) prints, hashes and compares by kind
     * alone.
     */
    private boolean e() {
        return d() && c != null;
    }

    private boolean f() {
        return b() && b != null;
    }

    public final boolean b() {
        return a == Kind.OnError;
    }

    public final boolean c() {
        return a == Kind.OnCompleted;
    }

    public final boolean d() {
        return a == Kind.OnNext;
    }

    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder("[").append(super.toString()).append(" ").append(a);
        if (e()) {
            str.append(" ").append(c);
        }
        if (f()) {
            str.append(" ").append(b.getMessage());
        }
        str.append("]");
        return str.toString();
    }

    @Override
    public final int hashCode() {
        // For an OnNext whose value hashes to 5, the result is the kind's hash times 31 plus 5.
        int hash = a.hashCode();
        if (e()) {
            hash = hash * 31 + c.hashCode();
        }
        if (f()) {
            hash = hash * 31 + b.hashCode();
        }
        return hash;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        final Notification<T> other = (Notification<T>) obj;
        if (other.a != a) {
            return false;
        }
        // if get here kind are ==
        if (e()) {
            if (!(c.equals(other.c))) {
                return false;
            }
        }
        if (f()) {
            if (!(b.equals(other.b))) {
                return false;
            }
        }
        // With no payload here, the other must lack one too; OnNext(null) therefore differs from
        // OnNext("x") because other.e() is true.
        if (!(e() || f())) {
            if (other.e()) {
                return false;
            }
            if (other.f()) {
                return false;
            }
        }
        return true;
    }
}
