/*
 * Dagger binding for ENZContentUpdateFragment, built like the app-update one. attach resolves the
 * application-model binding and the members binding of ENZBaseFragment. get constructs a fragment
 * and injects it, and injectMembers sets mApplicationModel before delegating the inherited fields.
 */
package com.ixvidex.essentialnz.ui.dialogs;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

public final class ENZContentUpdateFragment$$InjectAdapter extends Binding<ENZContentUpdateFragment> implements Provider<ENZContentUpdateFragment>, MembersInjector<ENZContentUpdateFragment> {
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<ENZBaseFragment> fragmentBinding;

  public ENZContentUpdateFragment$$InjectAdapter() {
    super("com.ixvidex.essentialnz.ui.dialogs.ENZContentUpdateFragment", "members/com.ixvidex.essentialnz.ui.dialogs.ENZContentUpdateFragment", false, ENZContentUpdateFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZContentUpdateFragment.class, getClass().getClassLoader());
    // Passing false for the injections requirement lets this resolve even if ENZBaseFragment
    // declares no injected fields of its own.
    fragmentBinding = (Binding<ENZBaseFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment", ENZContentUpdateFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public ENZContentUpdateFragment get() {
    ENZContentUpdateFragment result = new ENZContentUpdateFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ENZContentUpdateFragment object) {
    // Sets the fragment's own field first, then the superclass's, both on the passed instance; get
    // relies on this to return a fully injected fragment.
    object.mApplicationModel = applicationModelBinding.get();
    fragmentBinding.injectMembers(object);
  }
}
