/*
 * Lets Dagger fill the three @Inject fields of ENZDatabaseHub. attach asks the Linker for bindings
 * keyed by the full type names of ENZDbHelper, Context and ENZApplicationModel, and injectMembers
 * later copies each binding's value into the matching field, so attach must run first.
 */
package com.ixvidex.essentialnz.hub;

import android.content.Context;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

public final class ENZDatabaseHub$$InjectAdapter extends Binding<ENZDatabaseHub> implements MembersInjector<ENZDatabaseHub> {
  private Binding<ENZDbHelper> dbHelperBinding;
  private Binding<Context> contextBinding;
  private Binding<ENZApplicationModel> applicationModelBinding;

  public ENZDatabaseHub$$InjectAdapter() {
    // The null provide key and "members/" key mean this binding only injects into an existing hub
    // and never builds one. false marks it as not a singleton.
    super(null, "members/com.ixvidex.essentialnz.hub.ENZDatabaseHub", false, ENZDatabaseHub.class);
  }

  @Override
  public final void attach(Linker linker) {
    dbHelperBinding = (Binding<ENZDbHelper>) linker.requestBinding("com.ixvidex.essentialnz.eo.ENZDbHelper", ENZDatabaseHub.class, getClass().getClassLoader());
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ENZDatabaseHub.class, getClass().getClassLoader());
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZDatabaseHub.class, getClass().getClassLoader());
  }

  @Override
  public final void injectMembers(ENZDatabaseHub object) {
    // Writes package-private fields directly, so the adapter must stay in the hub's package.
    object.mDbHelper = dbHelperBinding.get();
    object.mContext = contextBinding.get();
    object.mApplicationModel = applicationModelBinding.get();
  }
}
