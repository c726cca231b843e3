/*
 * Collection helpers: a null-safe emptiness test, a delimiter join, and a null-passing map with
 * functional callback types.
 */
package com.ixvidex.essentialnz.library.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ENZArrayUtil {

    public static <T> boolean isEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    public interface IndexOfFunction<T> {
    }

    public interface FilterFunction<T> {
    }

    public interface FindFunction<T> {

    }

    public interface GenerationFunction<T> {

    }

    public interface MapFunction<S, T> {
        T apply(S object);
    }

    public interface MapIndexedFunction<S, T> {

    }

    /**
     * Copies the collection to a list to index it, so the delimiter goes only between elements.
     * For example [a, b, c] with ", " gives "a, b, c", and an empty collection gives "".
     * StringBuilder.append writes a null element as "null".
     */
    public static <T> String join(Collection<T> collection, String delimiter) {
        StringBuilder sb = new StringBuilder();
        List<T> list = new ArrayList<>(collection);
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() - 1)
                sb.append(delimiter);
        }
        return sb.toString();
    }

    /**
     * Returns null for a null input, otherwise a new list in the collection's iteration order with
     * one result per element.
     */
    public static<S, T> ArrayList<T> map(Collection<? extends S> collection, MapFunction<S, T> function) {
        if (collection == null)
            return null;

        ArrayList<T> transformed = new ArrayList<>();
        for (S object : collection) {
            transformed.add(function.apply(object));
        }
        return transformed;
    }
}
