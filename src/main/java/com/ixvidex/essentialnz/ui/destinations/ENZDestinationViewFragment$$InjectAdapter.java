/*
 * Lets Dagger create and inject ENZDestinationViewFragment. attach looks up bindings for the event
 * bus, the data hub and the application model, plus the members binding of
 * ENZBaseNavigationFragment. injectMembers fills the fragment's three fields from those bindings
 * and then passes the object on for base-class injection. get builds a fresh fragment and injects
 * it, so attach must have run before either method is called.
 */
package com.ixvidex.essentialnz.ui.destinations;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ENZDestinationViewFragment$$InjectAdapter extends Binding<ENZDestinationViewFragment>
        implements Provider<ENZDestinationViewFragment>, MembersInjector<ENZDestinationViewFragment> {
  private Binding<EventBus> eventBus;
  private Binding<ENZDataHub> dataHub;
  private Binding<ENZApplicationModel> applicationModel;
  private Binding<ENZBaseNavigationFragment> supertype;

  public ENZDestinationViewFragment$$InjectAdapter() {
    // Registers under both the fragment's provider key and its members/ key, so this one object
    // serves plain construction and member injection alike.
    super("com.ixvidex.essentialnz.ui.destinations.ENZDestinationViewFragment", "members/com.ixvidex.essentialnz.ui.destinations.ENZDestinationViewFragment", false, ENZDestinationViewFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    eventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZDestinationViewFragment.class, getClass().getClassLoader());
    dataHub = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZDestinationViewFragment.class, getClass().getClassLoader());
    applicationModel = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZDestinationViewFragment.class, getClass().getClassLoader());
    supertype = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZDestinationViewFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void injectMembers(ENZDestinationViewFragment object) {
    object.mEventBus = eventBus.get();
    object.mDataHub = dataHub.get();
    object.mApplicationModel = applicationModel.get();
    // Hands the object to the superclass members binding so the fields declared in
    // ENZBaseNavigationFragment are injected too.
    supertype.injectMembers(object);
  }

  @Override
  public ENZDestinationViewFragment get() {
    // Each call returns a new instance; nothing here caches it.
    ENZDestinationViewFragment result = new ENZDestinationViewFragment();
    injectMembers(result);
    return result;
  }
}
