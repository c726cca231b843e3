package nz.co.jallavia.android.observable;

import rx.functions.Action1;

final class ValueDrainAction implements Action1 {
  SubjectSubscriptionManager subscriptionManager;

  // Passes the manager's stored value to the given observer.
  @Override
  public void call(Object o) {
    // Throws ClassCastException if the argument is not a SubjectObserver.
    SubjectSubscriptionManager.SubjectObserver observer = (SubjectSubscriptionManager.SubjectObserver) o;
    // Read at call time, so the observer gets the terminal value held at that moment.
    Object v = subscriptionManager.terminalValue;
    observer.drain(v);
  }
}
