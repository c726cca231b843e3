package com.ixvidex.essentialnz.ui.common;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/**
 * A class file compiled from {@link ENZRegionActivityFragment}'s @Inject annotations and
 * intended to be manipulated by {@code dagger.ObjectGraph}.
 */
public final class ENZRegionActivityFragment$$InjectAdapter extends Binding<ENZRegionActivityFragment> implements MembersInjector<ENZRegionActivityFragment>, Provider<ENZRegionActivityFragment> {
  /**
   * These stay null until attach links them, so injectMembers and get must not run before attach.
   */
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<ENZDataHub> dataHubBinding;
  private Binding<ENZBaseNavigationFragment> baseFragmentBinding;

  public ENZRegionActivityFragment$$InjectAdapter() {
    // The first key provides the fragment and the "members/" key injects its fields. NOT_SINGLETON
    // makes every get call build a new instance.
    super("com.ixvidex.essentialnz.ui.common.ENZRegionActivityFragment", "members/com.ixvidex.essentialnz.ui.common.ENZRegionActivityFragment", NOT_SINGLETON, ENZRegionActivityFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZRegionActivityFragment.class, getClass().getClassLoader());
    dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZRegionActivityFragment.class, getClass().getClassLoader());
    // The final false lets the base class be linked even if it declares no @Inject members of its
    // own.
    baseFragmentBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZRegionActivityFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Creates a new fragment and injects its members.
   */
  @Override
  public ENZRegionActivityFragment get() {
    ENZRegionActivityFragment result = new ENZRegionActivityFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override
  public void injectMembers(ENZRegionActivityFragment object) {
    object.mApplicationModel = applicationModelBinding.get();
    object.mDataHub = dataHubBinding.get();
    // The base fragment's members are injected after this class's two fields.
    baseFragmentBinding.injectMembers(object);
  }

}
