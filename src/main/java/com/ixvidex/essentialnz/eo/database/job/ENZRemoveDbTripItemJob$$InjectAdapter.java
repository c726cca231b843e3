/*
 * Builds and fills ENZRemoveDbTripItemJob instances for the Dagger 1 object graph. attach must run
 * before get or injectMembers, because it links the bindings for the database helper, the
 * application model and the event bus that injectMembers reads. get creates a job with its
 * no-argument constructor and assigns the three fields. No supertype members are linked, since the
 * job has no superclass besides Object.
 */
package com.ixvidex.essentialnz.eo.database.job;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ENZRemoveDbTripItemJob$$InjectAdapter extends Binding<ENZRemoveDbTripItemJob> implements Provider<ENZRemoveDbTripItemJob>, MembersInjector<ENZRemoveDbTripItemJob> {
  private Binding<ENZDbHelper> dbHelperBinding;
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<EventBus> eventBusBinding;

  public ENZRemoveDbTripItemJob$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get builds a new job.
    super("com.ixvidex.essentialnz.eo.database.job.ENZRemoveDbTripItemJob", "members/com.ixvidex.essentialnz.eo.database.job.ENZRemoveDbTripItemJob", false, ENZRemoveDbTripItemJob.class);
  }
  @Override
  public void attach(Linker linker) {
    dbHelperBinding = (Binding<ENZDbHelper>) linker.requestBinding("com.ixvidex.essentialnz.eo.ENZDbHelper", ENZRemoveDbTripItemJob.class, getClass().getClassLoader());
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZRemoveDbTripItemJob.class, getClass().getClassLoader());
    eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZRemoveDbTripItemJob.class, getClass().getClassLoader());
  }
  @Override
  public ENZRemoveDbTripItemJob get() {
    ENZRemoveDbTripItemJob result = new ENZRemoveDbTripItemJob();
    // The constructor has already called JDHInjectUtil.inject; the fields are then assigned again
    // from the linked bindings.
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(ENZRemoveDbTripItemJob object) {
    object.mDbHelper = dbHelperBinding.get();
    object.mApplicationModel = applicationModelBinding.get();
    object.mEventBus = eventBusBinding.get();
  }
}
