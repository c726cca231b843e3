/*
 * Supplies small function objects for JSAArrayUtil's MapFunction, FilterFunction, IndexOfFunction
 * and FindFunction interfaces: mappers that turn items into strings, numbers, map values or tuple
 * parts; filters that keep non-null items, positive numbers, or items in or out of a collection;
 * and matchers that pick maps by a key's value. Those needing a setting take a key, value or
 * collection in their constructor and keep it for every later call. Their no-arg constructors
 * leave that setting null.
 */
package nz.co.meldavia.android.util;

import java.util.Collection;
import java.util.Map;

import nz.co.meldavia.android.tuple.JSATriple;
import nz.co.meldavia.android.tuple.JSATuple;

/**
 * Provides function objects that can be used to filter data from lists.
 *
 *
 */
public class JSAFilterUtil {

    /**
     * Maps object "o" by calling "o.toString()" on it
     */
    public static final class ObjectToStringMapFunction<T> implements JSAArrayUtil.MapFunction<T, String> {
        @Override
        public String apply(T o) {
            // A null item throws NullPointerException here; ObjectToLogStringMapFunction is the
            // variant that accepts null.
            return o.toString();
        }
    }

    /**
     * Maps object "o" by calling "o.toString()" on it, or to "null" if it is null
     */
    public static final class ObjectToLogStringMapFunction<T> implements JSAArrayUtil.MapFunction<T, String> {
        @Override
        public String apply(T o) {
            String logString;
            // Null becomes the four-letter text "null" rather than throwing, so a list such as [1,
            // null] maps to ["1", "null"].
            if (o == null) {
                logString = "null";
            } else {
                logString = o.toString();
            }
            return logString;
        }
    }

    public static final class StringToIntegerMapFunction implements JSAArrayUtil.MapFunction<String, Integer> {
        @Override
        public Integer apply(String strInt) {
            // Integer.parseInt throws NumberFormatException for null, decimal or out-of-range
            // text: "42" gives 42, while "4.2" and "3000000000" both throw.
            return Integer.parseInt(strInt);
        }
    }

    public static final class StringToDoubleMapFunction implements JSAArrayUtil.MapFunction<String, Double> {
        @Override
        public Double apply(String text) {
            // Double.parseDouble trims surrounding whitespace, so " 2.5 " gives 2.5. Null throws
            // NullPointerException and non-numeric text throws NumberFormatException.
            return Double.parseDouble(text);
        }
    }

    public static final class MapItemMapFunction<S,T> implements JSAArrayUtil.MapFunction<Map<S,T>,T> {
        /**
         * Set only by the one-argument constructor. With the no-arg constructor it stays null and
         * every lookup uses the null key.
         */
        private S key;
        public MapItemMapFunction() {
        }
        public MapItemMapFunction(S key) {
            this.key = key;
        }
        @Override
        public T apply(Map<S,T> o) {
            // Returns null both when the key is absent and when it maps to null, so callers cannot
            // tell those cases apart.
            return o.get(key);
        }
    }

    public static class FirstTupleItemMapFunction<S,T> implements JSAArrayUtil.MapFunction<JSATuple<S,T>,S> {
        @Override
        public S apply(JSATuple<S,T> tuple) {
            // A null tuple throws NullPointerException, as in the other tuple and triple getters
            // below.
            return tuple.getFirst();
        }
    }

    public static class SecondTupleItemMapFunction<S,T> implements JSAArrayUtil.MapFunction<JSATuple<S,T>,T> {
        @Override
        public T apply(JSATuple<S,T> tuple) {
            return tuple.getSecond();
        }
    }

    public static class FirstTripleItemMapFunction<S,T,U> implements JSAArrayUtil.MapFunction<JSATriple<S,T,U>,S> {
        @Override
        public S apply(JSATriple<S,T,U> tuple) {
            return tuple.getFirst();
        }
    }

    public static class SecondTripleItemMapFunction<S,T,U> implements JSAArrayUtil.MapFunction<JSATriple<S,T,U>,T> {
        @Override
        public T apply(JSATriple<S,T,U> tuple) {
            return tuple.getSecond();
        }
    }

    public static class ThirdTripleItemMapFunction<S,T,U> implements JSAArrayUtil.MapFunction<JSATriple<S,T,U>,U> {
        @Override
        public U apply(JSATriple<S,T,U> tuple) {
            return tuple.getThird();
        }
    }

    public static class NonNullFilterFunction<T> implements JSAArrayUtil.FilterFunction<T> {
        @Override
        public boolean test(T item) {
            return item != null;
        }
    }

    /**
     * Filters for objects where ".doubleValue() > 0" is true
     *
     * @param <T>
     *      Object child of Number (int, ...)
     */
    public static class PositiveFilterFunction<T extends Number> implements JSAArrayUtil.FilterFunction<T> {
        @Override
        public boolean test(T item) {
            // Null is rejected instead of throwing. For example -3 and 0 fail, 0.5 passes, and NaN
            // fails because any comparison with NaN is false.
            return item != null && item.doubleValue() > 0;
        }
    }

    /**
     * Includes objects from the "included" collection
     */
    public static class IncludeFilterFunction<T> implements JSAArrayUtil.FilterFunction<T> {
        /**
         * Null when built with the no-arg constructor, in which case test throws
         * NullPointerException.
         */
        private Collection<T> included;
        public IncludeFilterFunction() {
        }
        public IncludeFilterFunction(Collection<T> included) {
            this.included = included;
        }
        @Override
        public boolean test(T item) {
            // Membership follows the collection's own contains: hashed for a HashSet, a linear
            // equals scan for a List.
            return included.contains(item);
        }
    }

    /**
     * Excludes objects from the "excluded" collection
     */
    public static class ExcludeFilterFunction<T> implements JSAArrayUtil.FilterFunction<T> {
        private Collection<T> excluded;
        public ExcludeFilterFunction() {
        }
        public ExcludeFilterFunction(Collection<T> excluded) {
            this.excluded = excluded;
        }
        @Override
        public boolean test(T item) {
            // The exact inverse of IncludeFilterFunction, with the same null-collection behaviour.
            return !excluded.contains(item);
        }
    }

    /**
     * Returns the collection index of the item whose mapValue equals the given value.
     */
    public static final class MapItemIndexOfFunction<S,T> implements JSAArrayUtil.IndexOfFunction<Map<S,T>> {
        private S key;
        private T value;
        public MapItemIndexOfFunction() {
        }
        public MapItemIndexOfFunction(S key, T value) {
            this.key = key;
            this.value = value;
        }
        @Override
        public boolean test(Map<S,T> map) {
            // get returns null for an absent key as well as for a null-mapped key, so a missing
            // key is compared as if it held null.
            T mapValue = map.get(key);
            return JSAObjectUtil.areEqual(mapValue, value);
        }
    }

    /**
     * Returns the first item whose mapValue equals the given value.
     */
    public static final class MapItemFindFunction<S,T> implements JSAArrayUtil.FindFunction<Map<S,T>> {
        private S key;
        private T value;
        public MapItemFindFunction() {
        }
        public MapItemFindFunction(S key, T value) {
            this.key = key;
            this.value = value;
        }
        @Override
        public boolean test(Map<S,T> map) {
            // Same test as MapItemIndexOfFunction. It differs only in the interface it serves,
            // where a match yields the item instead of its index.
            T mapValue = map.get(key);
            return JSAObjectUtil.areEqual(mapValue, value);
        }
    }
}
