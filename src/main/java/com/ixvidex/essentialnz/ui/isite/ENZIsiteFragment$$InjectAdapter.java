/*
 * Dagger binding that creates ENZIsiteFragment instances and fills their injected fields. attach
 * asks the Linker for the data hub binding and for the superclass members binding, and it must run
 * before get or injectMembers. Both of those paths go through injectFields, which sets mDataHub
 * and then hands the object to the superclass injector.
 */
package com.ixvidex.essentialnz.ui.isite;

import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

public final class ENZIsiteFragment$$InjectAdapter extends Binding<ENZIsiteFragment> implements Provider<ENZIsiteFragment>, MembersInjector<ENZIsiteFragment> {
   private Binding<ENZDataHub> dataHubBinding;
   private Binding<ENZBaseNavigationFragment> fragmentBinding;

   @Override public final ENZIsiteFragment get() {
      ENZIsiteFragment result = new ENZIsiteFragment();
      injectFields(result);
      return result;
   }

   @Override public final void injectMembers(ENZIsiteFragment target) {
      injectFields(target);
   }

   public ENZIsiteFragment$$InjectAdapter() {
      // The same class is named as provider key and as members key, and the false argument makes
      // it a non-singleton, so each get builds a new fragment.
      super("com.ixvidex.essentialnz.ui.isite.ENZIsiteFragment", "members/com.ixvidex.essentialnz.ui.isite.ENZIsiteFragment", false, ENZIsiteFragment.class);
   }

   @SuppressWarnings("unchecked")
   @Override public final void attach(Linker linker) {
      this.dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZIsiteFragment.class, getClass().getClassLoader());
      // This is a members-only binding for the superclass, requested with mustHaveInjections false
      // and library true.
      this.fragmentBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZIsiteFragment.class, getClass().getClassLoader(), false, true);
   }

   private final void injectFields(ENZIsiteFragment object) {
      object.mDataHub = this.dataHubBinding.get();
      // The superclass's own injected fields are filled after this class's field.
      this.fragmentBinding.injectMembers(object);
   }

}
