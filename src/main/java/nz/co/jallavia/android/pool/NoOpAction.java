/*
 * Action1 that ignores its argument, for use as a do-nothing callback of any type.
 */
package nz.co.jallavia.android.pool;

import rx.functions.Action1;

class NoOpAction implements Action1<Object> {
    @Override
    public void call(Object t) {

    }
}
