/*
 * Error callback that wraps the received Throwable in OnErrorNotImplementedException and throws
 * it; a non-Throwable argument fails the cast instead.
 */
package nz.co.jallavia.android.pool;

import rx.exceptions.OnErrorNotImplementedException;
import rx.functions.Action1;

class ThrowingErrorAction implements Action1 {
    @Override
    public void call(Object o) {
        Throwable ex = (Throwable) o;
        throw new OnErrorNotImplementedException(ex);
    }
}
