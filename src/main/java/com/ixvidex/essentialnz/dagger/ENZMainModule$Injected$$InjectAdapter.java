/*
 * Builds and fills ENZMainModule.Injected for the graph. attach resolves six bindings, one per
 * named set, each requested as dagger.Lazy, so a set is built only when a reader calls get on its
 * handle. injectMembers stores the handles in the object's fields, and get creates a new Injected
 * and injects it. The binding is not a singleton, so each module provider that requests Injected
 * receives its own instance with its own handles.
 */
package com.ixvidex.essentialnz.dagger;

import com.birbit.android.jobqueue.JobManager;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.hub.ENZDatabaseHub;
import com.ixvidex.essentialnz.hub.ENZNetworkHub;
import com.ixvidex.essentialnz.location.ENZLocationProvider;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import nz.co.braranex.android.util.JDHPrioritisedObject;
import nz.co.meldavia.android.model.JSAModel;

public final class ENZMainModule$Injected$$InjectAdapter extends Binding<ENZMainModule.Injected> implements MembersInjector<ENZMainModule.Injected>, Provider<ENZMainModule.Injected> {
  /**
   * These fields hold graph bindings that produce Lazy handles, not the sets themselves. Linking
   * ties each one to the set binding the module adapter registered under the same name.
   */
  private Binding<Lazy<Set<JDHPrioritisedObject<JSAModel>>>> rootApplicationModelBinding;
  private Binding<Lazy<Set<JDHPrioritisedObject<ENZDataHub>>>> dataHubBinding;
  private Binding<Lazy<Set<JDHPrioritisedObject<ENZNetworkHub>>>> networkHubBinding;
  private Binding<Lazy<Set<JDHPrioritisedObject<ENZDatabaseHub>>>> databaseHubBinding;
  private Binding<Lazy<Set<JDHPrioritisedObject<JobManager>>>> jobManagerBinding;
  private Binding<Lazy<Set<JDHPrioritisedObject<ENZLocationProvider>>>> locationProviderBinding;

  public ENZMainModule$Injected$$InjectAdapter() {
    // The provide key and the members key both name Injected. false leaves it unscoped, and
    // Injected.class is reported as the requirer when linking fails.
    super("com.ixvidex.essentialnz.dagger.ENZMainModule$Injected", "members/com.ixvidex.essentialnz.dagger.ENZMainModule$Injected", false, ENZMainModule.Injected.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key carries the same @Named value as the module adapter's SetBinding.add key, wrapped
    // in dagger.Lazy. A mismatch leaves the request unresolved at link time.
    rootApplicationModelBinding = (Binding<Lazy<Set<JDHPrioritisedObject<JSAModel>>>>) linker.requestBinding("@javax.inject.Named(value=root_application_model)/dagger.Lazy<java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<nz.co.meldavia.android.model.JSAModel>>>", ENZMainModule.Injected.class, getClass().getClassLoader());
    dataHubBinding = (Binding<Lazy<Set<JDHPrioritisedObject<ENZDataHub>>>>) linker.requestBinding("@javax.inject.Named(value=data_hub)/dagger.Lazy<java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.hub.ENZDataHub>>>", ENZMainModule.Injected.class, getClass().getClassLoader());
    networkHubBinding = (Binding<Lazy<Set<JDHPrioritisedObject<ENZNetworkHub>>>>) linker.requestBinding("@javax.inject.Named(value=network_hub)/dagger.Lazy<java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.hub.ENZNetworkHub>>>", ENZMainModule.Injected.class, getClass().getClassLoader());
    databaseHubBinding = (Binding<Lazy<Set<JDHPrioritisedObject<ENZDatabaseHub>>>>) linker.requestBinding("@javax.inject.Named(value=database_hub)/dagger.Lazy<java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.hub.ENZDatabaseHub>>>", ENZMainModule.Injected.class, getClass().getClassLoader());
    jobManagerBinding = (Binding<Lazy<Set<JDHPrioritisedObject<JobManager>>>>) linker.requestBinding("@javax.inject.Named(value=job_manager)/dagger.Lazy<java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.birbit.android.jobqueue.JobManager>>>", ENZMainModule.Injected.class, getClass().getClassLoader());
    locationProviderBinding = (Binding<Lazy<Set<JDHPrioritisedObject<ENZLocationProvider>>>>) linker.requestBinding("@javax.inject.Named(value=location_provider)/dagger.Lazy<java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.location.ENZLocationProvider>>>", ENZMainModule.Injected.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(ENZMainModule.Injected object) {
    // Assigning a Lazy builds nothing. When provideDataHub reads only mDataHub, the job_manager
    // handle is never evaluated, so no JobManager is constructed for that Injected.
    object.mRootApplicationModel = rootApplicationModelBinding.get();
    object.mDataHub = dataHubBinding.get();
    object.mNetworkHub = networkHubBinding.get();
    object.mDatabaseHub = databaseHubBinding.get();
    object.mJobManager = jobManagerBinding.get();
    object.mLocationProvider = locationProviderBinding.get();
  }

  @Override
  public ENZMainModule.Injected get() {
    // Injected declares no constructor, so it is created with new and then filled. attach must
    // already have run, or the bindings read in injectMembers are null.
    ENZMainModule.Injected result = new ENZMainModule.Injected();
    injectMembers(result);
    return result;
  }
}
