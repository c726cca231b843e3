/*
 * Injects the dependencies of ENZParentFragment. attach resolves two bindings through the linker:
 * the application model and the members binding of the ENZBaseNavigationFragment superclass.
 * injectMembers then fills the fragment's own field and delegates the inherited fields to the
 * superclass binding.
 */
package com.ixvidex.essentialnz.ui.common;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

public final class ENZParentFragment$$InjectAdapter extends Binding<ENZParentFragment>
    implements MembersInjector<ENZParentFragment> {
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<ENZBaseNavigationFragment> baseNavigationBinding;

  public ENZParentFragment$$InjectAdapter() {
    // A null provide key means this binding only injects members and never constructs the
    // fragment; false marks it as not a singleton.
    super(null, "members/com.ixvidex.essentialnz.ui.common.ENZParentFragment", false, ENZParentFragment.class);
  }

  @Override
  public final void attach(Linker linker) {
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZParentFragment.class, getClass().getClassLoader());
    // The superclass members binding is requested with the flag that allows it to have no
    // injectable members.
    baseNavigationBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZParentFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public final void injectMembers(ENZParentFragment object) {
    object.mApplicationModel = applicationModelBinding.get();
    // The superclass fields are injected after this class's own field.
    baseNavigationBinding.injectMembers(object);
  }
}
