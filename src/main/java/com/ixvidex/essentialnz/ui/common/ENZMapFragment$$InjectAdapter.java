/*
 * Lets Dagger build and fill an ENZMapFragment. attach resolves bindings for the three injected
 * fields and for the base class's members; get then creates a fragment and injects it.
 * injectMembers fills the fields and delegates to the base-class members binding. attach must run
 * before get or injectMembers, since both read the binding fields it sets.
 */
package com.ixvidex.essentialnz.ui.common;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * Dagger Binding for {@link ENZMapFragment}.
 */
public final class ENZMapFragment$$InjectAdapter extends Binding<ENZMapFragment>
    implements Provider<ENZMapFragment>, MembersInjector<ENZMapFragment> {
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<ENZLocationProvider> locationProviderBinding;
  private Binding<EventBus> eventBusBinding;
  private Binding<ENZBaseNavigationFragment> navigationFragmentBinding;

  public ENZMapFragment$$InjectAdapter() {
    // The first key is the key for providing the fragment, the second is its members key, and
    // false means each get call returns a new fragment rather than a shared one.
    super("com.ixvidex.essentialnz.ui.common.ENZMapFragment", "members/com.ixvidex.essentialnz.ui.common.ENZMapFragment", false, ENZMapFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZMapFragment.class, getClass().getClassLoader());
    locationProviderBinding = (Binding<ENZLocationProvider>) linker.requestBinding("com.ixvidex.essentialnz.location.ENZLocationProvider", ENZMapFragment.class, getClass().getClassLoader());
    eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZMapFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for the base fragment's field injection, not for a way to
    // construct it.
    navigationFragmentBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZMapFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Creates the {@link ENZMapFragment} and then immediately injects it.
   *
   * @return The new, injected {@link ENZMapFragment}.
   */
  @Override
  public ENZMapFragment get() {
    ENZMapFragment result = new ENZMapFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ENZMapFragment object) {
    // Each field gets a fresh get from its binding; whether the same instance comes back each time
    // is decided by that binding.
    object.mApplicationModel = applicationModelBinding.get();
    object.mLocationProvider = locationProviderBinding.get();
    object.mEventBus = eventBusBinding.get();
    // Called last, so the base-class fields are filled after this class's own three fields.
    navigationFragmentBinding.injectMembers(object);
  }
}
