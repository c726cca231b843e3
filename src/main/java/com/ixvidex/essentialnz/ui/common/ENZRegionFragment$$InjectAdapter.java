/*
 * Supplies ENZRegionFragment instances and field injection to a Dagger 1 object graph. attach must
 * run before get or injectMembers, because it fills the five binding fields by asking the linker
 * for each key. get builds a fragment with the no-argument constructor and passes it to
 * injectMembers. injectMembers sets the event bus, data hub, application model and location
 * provider fields, then hands the same object to the superclass's members binding so
 * ENZBaseNavigationFragment's own fields are filled too.
 */
package com.ixvidex.essentialnz.ui.common;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ENZRegionFragment$$InjectAdapter extends Binding<ENZRegionFragment> implements Provider<ENZRegionFragment>, MembersInjector<ENZRegionFragment> {
  private Binding<EventBus> eventBusBinding;
  private Binding<ENZDataHub> dataHubBinding;
  private Binding<ENZApplicationModel> appModelBinding;
  private Binding<ENZLocationProvider> locationBinding;
  private Binding<ENZBaseNavigationFragment> navigationBinding;

  public ENZRegionFragment$$InjectAdapter() {
    // The first key is for providing instances, the second for members injection only; false marks
    // the binding as not a singleton.
    super("com.ixvidex.essentialnz.ui.common.ENZRegionFragment", "members/com.ixvidex.essentialnz.ui.common.ENZRegionFragment", false, ENZRegionFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZRegionFragment.class, getClass().getClassLoader());
    dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZRegionFragment.class, getClass().getClassLoader());
    appModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZRegionFragment.class, getClass().getClassLoader());
    locationBinding = (Binding<ENZLocationProvider>) linker.requestBinding("com.ixvidex.essentialnz.location.ENZLocationProvider", ENZRegionFragment.class, getClass().getClassLoader());
    // Requested under the members/ key, so only the superclass's field injection is bound, not its
    // construction.
    navigationBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZRegionFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public ENZRegionFragment get() {
    ENZRegionFragment result = new ENZRegionFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ENZRegionFragment object) {
    object.mEventBus = eventBusBinding.get();
    object.mDataHub = dataHubBinding.get();
    object.mApplicationModel = appModelBinding.get();
    object.mLocationProvider = locationBinding.get();
    // The superclass's fields are injected after this class's four fields.
    navigationBinding.injectMembers(object);
  }
}
