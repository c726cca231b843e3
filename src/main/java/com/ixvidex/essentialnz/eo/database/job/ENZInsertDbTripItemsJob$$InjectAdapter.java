/*
 * Builds and fills ENZInsertDbTripItemsJob instances for the Dagger 1 object graph. attach must
 * run first: it asks the Linker for the bindings of the database helper, the application model,
 * the event bus and the members of the SimpleBackgroundJob supertype. get creates a job with its
 * no-argument constructor and hands it to injectMembers. injectMembers assigns the three fields
 * and then lets the supertype binding fill the inherited members.
 */
package com.ixvidex.essentialnz.eo.database.job;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import nz.co.meldavia.android.background.JSABackgroundJob;

import org.greenrobot.eventbus.EventBus;

public final class ENZInsertDbTripItemsJob$$InjectAdapter extends Binding<ENZInsertDbTripItemsJob> implements Provider<ENZInsertDbTripItemsJob>, MembersInjector<ENZInsertDbTripItemsJob> {
  private Binding<ENZDbHelper> dbHelperBinding;
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<EventBus> eventBusBinding;
  private Binding<JSABackgroundJob.SimpleBackgroundJob> supertype;

  public ENZInsertDbTripItemsJob$$InjectAdapter() {
    // The two strings are the provide key and the members key; false marks the binding as not a
    // singleton, so each get returns a new job.
    super("com.ixvidex.essentialnz.eo.database.job.ENZInsertDbTripItemsJob", "members/com.ixvidex.essentialnz.eo.database.job.ENZInsertDbTripItemsJob", false, ENZInsertDbTripItemsJob.class);
  }
  @Override
  public void attach(Linker linker) {
    dbHelperBinding = (Binding<ENZDbHelper>) linker.requestBinding("com.ixvidex.essentialnz.eo.ENZDbHelper", ENZInsertDbTripItemsJob.class, getClass().getClassLoader());
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZInsertDbTripItemsJob.class, getClass().getClassLoader());
    eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZInsertDbTripItemsJob.class, getClass().getClassLoader());
    // Requested as a members binding, so only the superclass's field injection is linked; the
    // false flag lets the supertype have no injectable members of its own.
    supertype = (Binding<JSABackgroundJob.SimpleBackgroundJob>) linker.requestBinding("members/nz.co.meldavia.android.background.JSABackgroundJob$SimpleBackgroundJob", ENZInsertDbTripItemsJob.class, getClass().getClassLoader(), false, true);
  }
  @Override
  public ENZInsertDbTripItemsJob get() {
    ENZInsertDbTripItemsJob result = new ENZInsertDbTripItemsJob();
    // The constructor has already called JDHInjectUtil.inject on the job; the fields are then
    // assigned again here from the linked bindings.
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(ENZInsertDbTripItemsJob object) {
    object.mDbHelper = dbHelperBinding.get();
    object.mApplicationModel = applicationModelBinding.get();
    object.mEventBus = eventBusBinding.get();
    // Runs after this class's own fields, so any superclass members are set last.
    supertype.injectMembers(object);
  }
}
