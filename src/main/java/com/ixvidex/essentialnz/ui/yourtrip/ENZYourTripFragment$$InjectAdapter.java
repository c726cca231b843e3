/*
 * Dagger 1 binding that fills the fragment's two injected fields and then hands the same object to
 * the base navigation fragment's members binding. attach must run before get or injectMembers,
 * because both read the bindings it stores. get builds a new fragment with the no-argument
 * constructor. injectMembers fills a fragment that already exists.
 */
package com.ixvidex.essentialnz.ui.yourtrip;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ENZYourTripFragment$$InjectAdapter extends Binding<ENZYourTripFragment> implements MembersInjector<ENZYourTripFragment>, Provider<ENZYourTripFragment> {
   private Binding<ENZApplicationModel> applicationModelBinding;
   private Binding<EventBus> eventBusBinding;
   private Binding<ENZBaseNavigationFragment> baseFragmentBinding;

   public ENZYourTripFragment$$InjectAdapter() {
      // Registers both the provides key and the members key for the fragment, and the false flag
      // marks it as not a singleton, so each get call builds a fresh instance.
      super("com.ixvidex.essentialnz.ui.yourtrip.ENZYourTripFragment", "members/com.ixvidex.essentialnz.ui.yourtrip.ENZYourTripFragment", false, ENZYourTripFragment.class);
   }

   @Override
   public final void attach(Linker linker) {
      this.applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZYourTripFragment.class, this.getClass().getClassLoader());
      this.eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZYourTripFragment.class, this.getClass().getClassLoader());
      // The members-key binding injects only the base navigation fragment's own fields, so
      // injecting walks up the class hierarchy one level per binding.
      this.baseFragmentBinding = (Binding<ENZBaseNavigationFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseNavigationFragment", ENZYourTripFragment.class, this.getClass().getClassLoader(), false, true);
   }

   @Override
   public final ENZYourTripFragment get() {
      ENZYourTripFragment result = new ENZYourTripFragment();
      this.injectFields(result);
      return result;
   }

   @Override
   public final void injectMembers(ENZYourTripFragment object) {
      this.injectFields(object);
   }

   private void injectFields(ENZYourTripFragment object) {
      // Assigns the fields directly, which works because they are package-private and this class
      // sits in the fragment's package.
      object.mApplicationModel = this.applicationModelBinding.get();
      object.mEventBus = this.eventBusBinding.get();
      this.baseFragmentBinding.injectMembers(object);
   }
}
