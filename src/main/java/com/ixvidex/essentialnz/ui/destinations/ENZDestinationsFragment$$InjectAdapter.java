/*
 * Supplies dependency injection for ENZDestinationsFragment, both as a provider that builds new
 * instances and as an injector that fills existing ones. attach() must run before get() or
 * injectMembers(), because it looks up the bindings those methods read. Until attach() runs, all
 * three fields are null. injectMembers() sets this class's EventBus and application model first
 * and then passes the object to the base-class binding, so the fields declared on
 * ENZBaseNavigationFragment are injected too.
 */
package com.ixvidex.essentialnz.ui.destinations;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ENZDestinationsFragment$$InjectAdapter extends Binding<ENZDestinationsFragment> implements Provider<ENZDestinationsFragment>, MembersInjector<ENZDestinationsFragment> {
  private Binding<ENZApplicationModel> mApplicationModel;
  private Binding<EventBus> mEventBus;
  private Binding<ENZBaseNavigationFragment> supertype;

  public ENZDestinationsFragment$$InjectAdapter() {
    // The object is registered under both the provide key and the members key, and the false
    // argument means it is not a singleton.
    super("com.ixvidex.essentialnz.ui.destinations.ENZDestinationsFragment", "members/com.ixvidex.essentialnz.ui.destinations.ENZDestinationsFragment", false, ENZDestinationsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mApplicationModel = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZDestinationsFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZDestinationsFragment.class, getClass().getClassLoader());
    // The members key asks for the binding that injects the fields declared on the base class, not
    // for a provider of base-class instances.
    supertype = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZDestinationsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public ENZDestinationsFragment get() {
    // The fragment is built with its no-argument constructor, so injected fields stay null until
    // injectMembers runs.
    ENZDestinationsFragment result = new ENZDestinationsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ENZDestinationsFragment object) {
    object.mApplicationModel = mApplicationModel.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }
}
