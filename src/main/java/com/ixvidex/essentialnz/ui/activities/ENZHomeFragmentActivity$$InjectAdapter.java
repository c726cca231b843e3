/*
 * Fills the injected fields of ENZHomeFragmentActivity. attach must run first, because it resolves
 * each binding by key through the Linker. injectMembers then reads those bindings and passes the
 * same object to the base activity's binding, so inherited fields are filled too.
 */
package com.ixvidex.essentialnz.ui.activities;

import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.ui.base.activities.ENZBaseMapFragmentActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import org.greenrobot.eventbus.EventBus;

/**
 * Dagger members injector for ENZHomeFragmentActivity.
 */
public final class ENZHomeFragmentActivity$$InjectAdapter extends Binding<ENZHomeFragmentActivity> implements MembersInjector<ENZHomeFragmentActivity> {
  private Binding<EventBus> eventBusBinding;
  private Binding<ENZLocationProvider> locationProviderBinding;
  private Binding<ENZBaseMapFragmentActivity> baseActivityBinding;

  public ENZHomeFragmentActivity$$InjectAdapter() {
    // Only a members key is given, with no provide key and no singleton flag, so this binding
    // injects an existing activity rather than building one.
    super(null, "members/com.ixvidex.essentialnz.ui.activities.ENZHomeFragmentActivity", false, ENZHomeFragmentActivity.class);
  }

  @Override
  public final void attach(Linker linker) {
    eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZHomeFragmentActivity.class, getClass().getClassLoader());
    locationProviderBinding = (Binding<ENZLocationProvider>) linker.requestBinding("com.ixvidex.essentialnz.location.ENZLocationProvider", ENZHomeFragmentActivity.class, getClass().getClassLoader());
    // The members/ key asks for the base class's injector, not for a provided instance of it.
    baseActivityBinding = (Binding<ENZBaseMapFragmentActivity>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.activities.ENZBaseMapFragmentActivity", ENZHomeFragmentActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void injectMembers(ENZHomeFragmentActivity object) {
    object.mEventBus = eventBusBinding.get();
    object.mLocationProvider = locationProviderBinding.get();
    // Delegating last fills the base class's fields after this class's own two fields.
    baseActivityBinding.injectMembers(object);
  }

}
