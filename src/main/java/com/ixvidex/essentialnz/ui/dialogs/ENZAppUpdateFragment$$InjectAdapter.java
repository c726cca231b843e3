/*
 * Dagger binding that creates ENZAppUpdateFragment instances and fills their injected fields.
 * attach must run before get or injectMembers, because it resolves the two bindings they read. get
 * builds a fragment and passes it to injectMembers. injectMembers sets the application model and
 * then hands the same object to the base-fragment binding for its inherited members.
 */
package com.ixvidex.essentialnz.ui.dialogs;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

public final class ENZAppUpdateFragment$$InjectAdapter extends Binding<ENZAppUpdateFragment> implements Provider<ENZAppUpdateFragment>, MembersInjector<ENZAppUpdateFragment> {
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<ENZBaseFragment> fragmentBinding;

  public ENZAppUpdateFragment$$InjectAdapter() {
    super("com.ixvidex.essentialnz.ui.dialogs.ENZAppUpdateFragment", "members/com.ixvidex.essentialnz.ui.dialogs.ENZAppUpdateFragment", false, ENZAppUpdateFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Requests the ENZApplicationModel provider by key, with this fragment class named as the
    // requesting type.
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZAppUpdateFragment.class, getClass().getClassLoader());
    fragmentBinding = (Binding<ENZBaseFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment", ENZAppUpdateFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public ENZAppUpdateFragment get() {
    ENZAppUpdateFragment result = new ENZAppUpdateFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ENZAppUpdateFragment object) {
    object.mApplicationModel = applicationModelBinding.get();
    // Runs after the own field is set, so the members declared by ENZBaseFragment are filled on
    // the same instance.
    fragmentBinding.injectMembers(object);
  }
}
