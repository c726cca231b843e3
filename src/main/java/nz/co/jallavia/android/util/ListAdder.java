package nz.co.jallavia.android.util;

import java.util.List;

import rx.functions.Action1;

/**
 * An action that simply adds to a list.
 *
 * @param <T> the list element type
 */
final class ListAdder<T> implements Action1<T> {
    /**
     * this must be set before the first call. the list is used as given.
     */
    List<T> list;

    @Override
    public final void call(T t) {
        list.add(t);
    }
}
