/*
 * Holds three values fixed at construction, with null-safe equality and hashing over all three in
 * order. Serialization succeeds only when each held value is itself serializable.
 */
package nz.co.meldavia.android.tuple;

import java.io.Serializable;

import nz.co.meldavia.android.util.JSAObjectUtil;

/**
 * An immutable triple of values.
 */
public class JSATriple<A, B, C> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final A first;
    private final B second;
    private final C third;

    public JSATriple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null. Type arguments are erased, so triples with
        // different declared types but equal contents compare equal.
        if (!(o instanceof JSATriple)) return false;
        JSATriple<?, ?, ?> triple = (JSATriple<?, ?, ?>) o;
        // areEqual treats two nulls as equal and compares arrays by content.
        return JSAObjectUtil.areEqual(first, triple.first) && JSAObjectUtil.areEqual(second, triple.second)
                && JSAObjectUtil.areEqual(third, triple.third);
    }

    @Override
    public int hashCode() {
        // A null element contributes 0. For example, element hashes 1, 2 and 3 give (1*31+2)*31+3
        // = 1026.
        int hash = first != null ? first.hashCode() : 0;
        hash = hash * 31 + (second != null ? second.hashCode() : 0);
        return hash * 31 + (third != null ? third.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
