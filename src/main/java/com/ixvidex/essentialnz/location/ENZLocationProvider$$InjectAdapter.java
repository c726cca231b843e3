/*
 * Dagger member injector for ENZLocationProvider. attach resolves the ENZApplicationModel binding
 * through the linker, and injectMembers then copies its value into the provider's mModel field.
 */
package com.ixvidex.essentialnz.location;

import com.ixvidex.essentialnz.core.ENZApplicationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

public final class ENZLocationProvider$$InjectAdapter extends Binding<ENZLocationProvider> implements MembersInjector<ENZLocationProvider> {

  private Binding<ENZApplicationModel> modelBinding = null;

  public ENZLocationProvider$$InjectAdapter() {
    // A null provide key means no constructor binding is offered, only members injection, and
    // false marks it as not a singleton.
    super(null, "members/com.ixvidex.essentialnz.location.ENZLocationProvider", false, ENZLocationProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    this.modelBinding = (Binding<ENZApplicationModel>)linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZLocationProvider.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(ENZLocationProvider object) {
    // Relies on attach having run first; before that modelBinding is still null.
    object.mModel = modelBinding.get();
  }
  
}
