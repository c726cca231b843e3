package nz.co.jallavia.android.observable;

import rx.functions.Action1;

final class SharedPreferenceDrainAction implements Action1 {
  SubjectSubscriptionManager subscriptionManager;

  // Passes the manager's stored value to the given observer.
  @Override
  public void call(Object o) {
    // Throws ClassCastException if the argument is not a SubjectObserver.
    SubjectSubscriptionManager.SubjectObserver observer = (SubjectSubscriptionManager.SubjectObserver) o;
    // Read at call time, so the observer gets whatever terminal value the manager holds at that
    // moment.
    Object v = subscriptionManager.terminalValue;
    observer.drain(v);
  }
}
