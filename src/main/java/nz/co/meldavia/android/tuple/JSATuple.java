/*
 * Holds two values fixed at construction, with null-safe equality and order-sensitive hashing.
 * Serialization succeeds only when both values are serializable.
 */
package nz.co.meldavia.android.tuple;

import java.io.Serializable;

import nz.co.meldavia.android.util.JSAObjectUtil;

/**
 * An immutable pair of values.
 */
public class JSATuple<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A first;
    private final B second;

    public JSATuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null, and erased type arguments are not compared.
        if (!(o instanceof JSATuple)) return false;
        JSATuple<?, ?> tuple = (JSATuple<?, ?>) o;
        return JSAObjectUtil.areEqual(first, tuple.first) && JSAObjectUtil.areEqual(second, tuple.second);
    }

    @Override
    public int hashCode() {
        // Order matters: hashes 1 and 2 give 1*31+2 = 33, while swapped they give 2*31+1 = 63.
        return (first != null ? first.hashCode() : 0) * 31 + (second != null ? second.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
