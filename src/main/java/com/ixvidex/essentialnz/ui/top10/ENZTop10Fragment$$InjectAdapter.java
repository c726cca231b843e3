package com.ixvidex.essentialnz.ui.top10;

import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * A class implementing dependency injection for <code>ENZTop10Fragment</code>
 */
public final class ENZTop10Fragment$$InjectAdapter extends Binding<ENZTop10Fragment> implements Provider<ENZTop10Fragment>, MembersInjector<ENZTop10Fragment> {
  private Binding<EventBus> eventBusBinding;
  private Binding<ENZBaseNavigationFragment> navigationFragmentBinding;

  public ENZTop10Fragment$$InjectAdapter() {
    super("com.ixvidex.essentialnz.ui.top10.ENZTop10Fragment", "members/com.ixvidex.essentialnz.ui.top10.ENZTop10Fragment", false, ENZTop10Fragment.class);
  }

  /**
   * {@inheritDoc}
   * @param linker the linker to request the bindings required for dependency injection from Dagger 
   */
  @Override
  public final void attach(final Linker linker) {
    eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZTop10Fragment.class, getClass().getClassLoader());
    // Base class members are requested too, so ENZBaseNavigationFragment's injected fields get
    // filled.
    navigationFragmentBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZTop10Fragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   * @return a new instance of <code>ENZTop10Fragment</code>
   */
  @Override
  public final ENZTop10Fragment get() {
    // Every call creates a new fragment and injects it before returning it.
    ENZTop10Fragment result = new ENZTop10Fragment();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   * @param object an instance of <code>ENZTop10Fragment</code> on which to inject fields *
   */
  @Override
  public void injectMembers(final ENZTop10Fragment object) {
    object.mEventBus = eventBusBinding.get();
    // The base class fields are injected after mEventBus, on the same instance.
    navigationFragmentBinding.injectMembers(object);
  }
}
