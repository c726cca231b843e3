/*
 * Registers the bindings of ENZMainModule with a Dagger 1 object graph and supplies one provider
 * object for each key. getBindings hands every adapter to the graph; each adapter asks the Linker
 * for its dependencies in attach and builds its value in get, most often by calling a static
 * method of ENZMainModule. Six types are resolved in two steps: a named set receives a default
 * element wrapped in JDHPrioritisedObject, and a singleton binding for the type itself requests
 * ENZMainModule.Injected, whose lazy set field the module method reads to pick one object.
 * ENZApplicationModel adds a third step, casting the qualified JSAModel.
 */
package com.ixvidex.essentialnz.dagger;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.Scheduler;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.core.ENZConstants;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.eo.ENZStaticDbHelper;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.hub.ENZDatabaseHub;
import com.ixvidex.essentialnz.hub.ENZNetworkHub;
import com.ixvidex.essentialnz.location.ENZLocationProvider;
import com.ixvidex.essentialnz.service.ENZGcmJobSchedulerService;
import com.ixvidex.essentialnz.service.ENZJobSchedulerService;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import dagger.internal.SetBinding;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import nz.co.braranex.android.util.JDHPrioritisedObject;
import nz.co.meldavia.android.model.JSAModel;
import nz.co.meldavia.android.util.JSADeviceUtil;

import org.greenrobot.eventbus.EventBus;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public final class ENZMainModule$$ModuleAdapter extends ModuleAdapter<ENZMainModule> {
  /** System property holding the API endpoint URL; when unset the code's own host is used. */
  public static final String ENDPOINT_PROPERTY = "enz.endpoint";
  /**
   * These are the keys this module's graph may inject. A "members/" prefix asks for field
   * injection into an existing object; a bare name asks the graph to provide the type. Injected
   * must stay in this list, or the providers that link to it cannot resolve it. JobManager is
   * listed for the job scheduler services, which take it from the graph.
   */
  private static final String[] INJECTS = { "members/com.ixvidex.essentialnz.core.ENZApplication", "members/com.ixvidex.essentialnz.core.ENZApplicationModel", "members/com.ixvidex.essentialnz.core.model.ENZUserModel", "com.ixvidex.essentialnz.hub.ENZDataHub", "members/com.ixvidex.essentialnz.hub.ENZDataHubImpl", "members/com.ixvidex.essentialnz.hub.ENZNetworkHub", "members/com.ixvidex.essentialnz.hub.ENZDatabaseHub", "members/com.ixvidex.essentialnz.server.job.ENZSyncTripCollectionJob", "members/com.ixvidex.essentialnz.eo.database.job.ENZGetDbTripItemsJob", "members/com.ixvidex.essentialnz.eo.database.job.ENZRemoveDbTripItemJob", "members/com.ixvidex.essentialnz.eo.database.job.ENZRemoveDbTripItemsJob", "members/com.ixvidex.essentialnz.eo.database.job.ENZInsertDbTripItemJob", "members/com.ixvidex.essentialnz.eo.database.job.ENZInsertDbTripItemsJob", "members/com.ixvidex.essentialnz.ui.nearme.ENZNearMeFragment", "members/com.ixvidex.essentialnz.ui.common.ENZMapFragment", "members/com.ixvidex.essentialnz.ui.yourtrip.ENZYourTripFragment", "members/com.ixvidex.essentialnz.ui.yourtrip.ENZSignInFragment", "members/com.ixvidex.essentialnz.ui.top10.ENZTop10Fragment", "members/com.ixvidex.essentialnz.ui.settings.ENZSettingsFragment", "members/com.ixvidex.essentialnz.ui.search.ENZSearchFragment", "members/com.ixvidex.essentialnz.ui.offline.ENZOfflineFragment", "members/com.ixvidex.essentialnz.ui.navigation.ENZNavDrawerFragment", "members/com.ixvidex.essentialnz.ui.isite.ENZIsiteFragment", "members/com.ixvidex.essentialnz.ui.feedback.ENZFeedbackFragment", "members/com.ixvidex.essentialnz.ui.dialogs.ENZContentUpdateFragment", "members/com.ixvidex.essentialnz.ui.dialogs.ENZAppUpdateFragment", "members/com.ixvidex.essentialnz.ui.destinations.ENZDestinationsFragment", "members/com.ixvidex.essentialnz.ui.destinations.ENZDestinationViewFragment", "members/com.ixvidex.essentialnz.ui.common.ENZRegionFragment", "members/com.ixvidex.essentialnz.ui.common.ENZRegionActivityFragment", "members/com.ixvidex.essentialnz.ui.common.ENZListingFragment", "members/com.ixvidex.essentialnz.ui.common.ENZItineraryFragment", "members/com.ixvidex.essentialnz.ui.common.ENZArticleFragment", "members/com.ixvidex.essentialnz.ui.nouserlocation.ENZNoUserLocationFragment", "members/com.ixvidex.essentialnz.ui.feedback.ENZFeedbackThanksFragment", "members/com.ixvidex.essentialnz.ui.parents.ENZDestinationsParentFragment", "members/com.ixvidex.essentialnz.ui.parents.ENZNearMeParentFragment", "members/com.ixvidex.essentialnz.ui.parents.ENZSearchParentFragment", "members/com.ixvidex.essentialnz.ui.parents.ENZSettingsParentFragment", "members/com.ixvidex.essentialnz.ui.parents.ENZTop10ParentFragment", "members/com.ixvidex.essentialnz.ui.parents.ENZYourTripParentFragment", "members/com.ixvidex.essentialnz.ui.outofnz.ENZOutOfNZFragment", "members/com.ixvidex.essentialnz.ui.yourtrip.ENZYourTripFragment", "members/com.ixvidex.essentialnz.ui.activities.ENZPhoneHomeFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.ENZTabletHomeFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.ENZFeedbackFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.ENZSignInFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.content.ENZIsiteFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.content.ENZNearbyFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.content.ENZRegionFragmentActivity", "members/com.ixvidex.essentialnz.ui.dialogs.ENZAppUpdateFragmentActivity", "members/com.ixvidex.essentialnz.ui.dialogs.ENZContentUpdateFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.content.ENZArticleFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.content.ENZItineraryFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.content.ENZListingFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.content.ENZRegionActivityFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.ENZOutOfNZFragmentActivity", "members/com.ixvidex.essentialnz.ui.activities.ENZNoUserLocationFragmentActivity", "members/com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob", "members/com.ixvidex.essentialnz.server.job.ENZContentUpdateJob", "members/com.ixvidex.essentialnz.server.job.ENZCacheImagesJob", "members/com.ixvidex.essentialnz.analytics.job.ENZTrackPageViewJob", "members/com.ixvidex.essentialnz.eo.ENZStaticDbHelper", "members/com.ixvidex.essentialnz.utils.ENZActionModeUtil", "members/com.ixvidex.essentialnz.analytics.ENZAnalyticsUtil$AdobeAnalyticsTracker", "members/com.ixvidex.essentialnz.job.ENZPageAnalyticsJob", "members/com.ixvidex.essentialnz.location.ENZLocationProvider", "members/com.ixvidex.essentialnz.receiver.ENZPackageChangeReceiver", "members/com.ixvidex.essentialnz.receiver.ENZWifiStateReceiver", "members/com.ixvidex.essentialnz.dagger.ENZMainModule$Injected", "members/com.birbit.android.jobqueue.JobManager" };
  /**
   * No static fields are injected, so the graph never writes into static state for this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class[0];
  /**
   * With no included modules, every key requested in the attach methods below must be bound by
   * this module or by another module added to the same graph.
   */
  private static final Class<?>[] INCLUDES = new Class[0];

  public ENZMainModule$$ModuleAdapter() {
    // With overrides false, these bindings do not replace bindings with the same key from other
    // modules, so a second plain binding for a key such as ENZDataHub would clash instead of
    // winning. With complete true, the dependencies requested in attach must be satisfiable within
    // the module. With library true, bindings that nothing injects are not reported as unused.
    super(ENZMainModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, true /*library*/);
  }

  @Override
  public void getBindings(BindingsGroup map, ENZMainModule module) {
    // Plain keys go through contributeProvidesBinding. The named set keys go through
    // SetBinding.add, which merges this element with any elements other modules in the graph add
    // under the same key. Only registration happens here; dependencies are linked later by the
    // Linker, so the order of these calls does not matter.
    map.contributeProvidesBinding("android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvidex.essentialnz.eo.ENZDbHelper", new ProvideDbHelperProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvidex.essentialnz.eo.ENZStaticDbHelper", new ProvideStaticDbHelperProvidesAdapter(module));
    // Each set key string must match the key the Injected adapter requests (there wrapped in
    // dagger.Lazy) exactly, character for character, or linking cannot connect them.
    SetBinding.add(map, "@javax.inject.Named(value=root_application_model)/java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<nz.co.meldavia.android.model.JSAModel>>", new ProvideDefaultRootApplicationModelProvidesAdapter(module));
    // The @InjectApplicationModel qualifier keeps this JSAModel binding separate from any
    // unqualified JSAModel key. ENZApplicationModel on the next line depends on this qualified
    // key, not on the set.
    map.contributeProvidesBinding("@nz.co.braranex.android.qualifiers.InjectApplicationModel()/nz.co.meldavia.android.model.JSAModel", new ProvideRootApplicationModelProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", new ProvideApplicationModelProvidesAdapter(module));
    SetBinding.add(map, "@javax.inject.Named(value=data_hub)/java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.hub.ENZDataHub>>", new ProvideDefaultDataHubProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvidex.essentialnz.hub.ENZDataHub", new ProvideDataHubProvidesAdapter(module));
    SetBinding.add(map, "@javax.inject.Named(value=network_hub)/java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.hub.ENZNetworkHub>>", new ProvideDefaultNetworkHubProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvidex.essentialnz.hub.ENZNetworkHub", new ProvideNetworkHubProvidesAdapter(module));
    SetBinding.add(map, "@javax.inject.Named(value=database_hub)/java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.hub.ENZDatabaseHub>>", new ProvideDefaultDatabaseHubProvidesAdapter(module));
    map.contributeProvidesBinding("com.ixvidex.essentialnz.hub.ENZDatabaseHub", new ProvideDatabaseHubProvidesAdapter(module));
    map.contributeProvidesBinding("retrofit.RestAdapter$Builder", new ProvideRestAdapterBuilderProvidesAdapter(module));
    map.contributeProvidesBinding("org.greenrobot.eventbus.EventBus", new ProvideEventBusProvidesAdapter(module));
    SetBinding.add(map, "@javax.inject.Named(value=job_manager)/java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.birbit.android.jobqueue.JobManager>>", new ProvideDefaultJobManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.birbit.android.jobqueue.JobManager", new ProvideJobManagerProvidesAdapter(module));
    SetBinding.add(map, "@javax.inject.Named(value=location_provider)/java.util.Set<nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.location.ENZLocationProvider>>", new ProvideLocationProviderProvidesAdapter(module));
    // The set adapter and this adapter both report provideLocationProvider as their method name;
    // only their keys tell them apart: the named set element versus the bare ENZLocationProvider
    // type.
    map.contributeProvidesBinding("com.ixvidex.essentialnz.location.ENZLocationProvider", new ProvideLocationProviderProvidesAdapter2(module));
  }

  /**
   * Returns the module's context field itself. The method name passed to super is only reported by
   * the binding; no such method runs. Every Context-dependent adapter below receives this same
   * object through its contextBinding.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ENZMainModule module;

    public ProvideApplicationContextProvidesAdapter(ENZMainModule module) {
      super("android.content.Context", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideApplicationContext");
      this.module = module;
      // Library marking exempts this binding from unused-binding reports when nothing injects
      // Context directly; each adapter below repeats it for its own key.
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.context;
    }
  }

  /**
   * Singleton scope makes the graph build the ENZDbHelper on the first get and hand that cached
   * instance to every later injection.
   */
  public static final class ProvideDbHelperProvidesAdapter extends ProvidesBinding<ENZDbHelper> implements Provider<ENZDbHelper> {
    private final ENZMainModule module;
    private Binding<Context> contextBinding;

    public ProvideDbHelperProvidesAdapter(ENZMainModule module) {
      super("com.ixvidex.essentialnz.eo.ENZDbHelper", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideDbHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The Linker calls attach before any get. Until then contextBinding is null and get would
      // throw NullPointerException. ENZMainModule is passed as the requirer, which the graph names
      // in its link errors.
      contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public ENZDbHelper get() {
      // The static module method gets the linked Context. The module field is not needed because
      // provideDbHelper is static.
      return ENZMainModule.provideDbHelper(contextBinding.get());
    }
  }

  /**
   * Same shape as the ENZDbHelper adapter, for provideStaticDbHelper. Both helpers are separate
   * singletons built from the same Context.
   */
  public static final class ProvideStaticDbHelperProvidesAdapter extends ProvidesBinding<ENZStaticDbHelper> implements Provider<ENZStaticDbHelper> {
    private final ENZMainModule module;
    private Binding<Context> contextBinding;

    public ProvideStaticDbHelperProvidesAdapter(ENZMainModule module) {
      super("com.ixvidex.essentialnz.eo.ENZStaticDbHelper", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideStaticDbHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public ENZStaticDbHelper get() {
      return ENZMainModule.provideStaticDbHelper(contextBinding.get());
    }
  }

  /**
   * Contributes this module's element to the root_application_model set: an ENZApplicationModel
   * built from the Context and wrapped in JDHPrioritisedObject. IS_SINGLETON means every
   * evaluation of the set reuses that one wrapped model rather than building a new one.
   */
  public static final class ProvideDefaultRootApplicationModelProvidesAdapter extends ProvidesBinding<JDHPrioritisedObject<JSAModel>> implements Provider<JDHPrioritisedObject<JSAModel>> {
    private final ENZMainModule module;
    private Binding<Context> contextBinding;

    public ProvideDefaultRootApplicationModelProvidesAdapter(ENZMainModule module) {
      super("@javax.inject.Named(value=root_application_model)/nz.co.braranex.android.util.JDHPrioritisedObject<nz.co.meldavia.android.model.JSAModel>", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideDefaultRootApplicationModel");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public JDHPrioritisedObject<JSAModel> get() {
      return ENZMainModule.provideDefaultRootApplicationModel(contextBinding.get());
    }
  }

  /**
   * Resolves the qualified JSAModel by taking a fresh Injected from the graph and letting
   * provideRootApplicationModel pick from its lazy set. Because this binding is a singleton, the
   * pick runs once and later requests get the cached model.
   */
  public static final class ProvideRootApplicationModelProvidesAdapter extends ProvidesBinding<JSAModel> implements Provider<JSAModel> {
    private final ENZMainModule module;
    private Binding<ENZMainModule.Injected> injectedBinding;

    public ProvideRootApplicationModelProvidesAdapter(ENZMainModule module) {
      super("@nz.co.braranex.android.qualifiers.InjectApplicationModel()/nz.co.meldavia.android.model.JSAModel", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideRootApplicationModel");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requesting Injected during linking pulls in its inject adapter, which in turn requests all
      // six lazy sets. All of them must therefore be bound for this adapter to link.
      injectedBinding = (Binding<ENZMainModule.Injected>) linker.requestBinding("com.ixvidex.essentialnz.dagger.ENZMainModule$Injected", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public JSAModel get() {
      return ENZMainModule.provideRootApplicationModel(injectedBinding.get());
    }
  }

  /**
   * Depends on the qualified JSAModel, not on Injected, so it reuses that binding's single pick
   * and only narrows the type. The full chain is Context, then the set element, then
   * Injected.mRootApplicationModel, then the qualified JSAModel, then this cast.
   */
  public static final class ProvideApplicationModelProvidesAdapter extends ProvidesBinding<ENZApplicationModel> implements Provider<ENZApplicationModel> {
    private final ENZMainModule module;
    private Binding<JSAModel> jsaModelBinding;

    public ProvideApplicationModelProvidesAdapter(ENZMainModule module) {
      super("com.ixvidex.essentialnz.core.ENZApplicationModel", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideApplicationModel");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      jsaModelBinding = (Binding<JSAModel>) linker.requestBinding("@nz.co.braranex.android.qualifiers.InjectApplicationModel()/nz.co.meldavia.android.model.JSAModel", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public ENZApplicationModel get() {
      return ENZMainModule.provideApplicationModel(jsaModelBinding.get());
    }
  }

  /**
   * Default element of the data_hub set: an ENZDataHubImpl built from the Context. Because it is a
   * singleton, evaluating the set again yields the same wrapper.
   */
  public static final class ProvideDefaultDataHubProvidesAdapter extends ProvidesBinding<JDHPrioritisedObject<ENZDataHub>> implements Provider<JDHPrioritisedObject<ENZDataHub>> {
    private final ENZMainModule module;
    private Binding<Context> contextBinding;

    public ProvideDefaultDataHubProvidesAdapter(ENZMainModule module) {
      super("@javax.inject.Named(value=data_hub)/nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.hub.ENZDataHub>", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideDefaultDataHub");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public JDHPrioritisedObject<ENZDataHub> get() {
      return ENZMainModule.provideDefaultDataHub(contextBinding.get());
    }
  }

  /**
   * The ENZDataHub seen by injection sites is whatever provideDataHub picks from the data_hub set,
   * not necessarily the ENZDataHubImpl contributed above.
   */
  public static final class ProvideDataHubProvidesAdapter extends ProvidesBinding<ENZDataHub> implements Provider<ENZDataHub> {
    private final ENZMainModule module;
    private Binding<ENZMainModule.Injected> injectedBinding;

    public ProvideDataHubProvidesAdapter(ENZMainModule module) {
      super("com.ixvidex.essentialnz.hub.ENZDataHub", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideDataHub");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      injectedBinding = (Binding<ENZMainModule.Injected>) linker.requestBinding("com.ixvidex.essentialnz.dagger.ENZMainModule$Injected", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public ENZDataHub get() {
      return ENZMainModule.provideDataHub(injectedBinding.get());
    }
  }

  /**
   * Default element of the network_hub set, an ENZNetworkHub built from the Context, cached by
   * singleton scope.
   */
  public static final class ProvideDefaultNetworkHubProvidesAdapter extends ProvidesBinding<JDHPrioritisedObject<ENZNetworkHub>> implements Provider<JDHPrioritisedObject<ENZNetworkHub>> {
    private final ENZMainModule module;
    private Binding<Context> contextBinding;

    public ProvideDefaultNetworkHubProvidesAdapter(ENZMainModule module) {
      super("@javax.inject.Named(value=network_hub)/nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.hub.ENZNetworkHub>", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideDefaultNetworkHub");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public JDHPrioritisedObject<ENZNetworkHub> get() {
      return ENZMainModule.provideDefaultNetworkHub(contextBinding.get());
    }
  }

  /**
   * Singleton pick from the network_hub set through a fresh Injected. The Injected instance is
   * dropped after this one get, because only the cached ENZNetworkHub is kept.
   */
  public static final class ProvideNetworkHubProvidesAdapter extends ProvidesBinding<ENZNetworkHub> implements Provider<ENZNetworkHub> {
    private final ENZMainModule module;
    private Binding<ENZMainModule.Injected> injectedBinding;

    public ProvideNetworkHubProvidesAdapter(ENZMainModule module) {
      super("com.ixvidex.essentialnz.hub.ENZNetworkHub", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideNetworkHub");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      injectedBinding = (Binding<ENZMainModule.Injected>) linker.requestBinding("com.ixvidex.essentialnz.dagger.ENZMainModule$Injected", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public ENZNetworkHub get() {
      return ENZMainModule.provideNetworkHub(injectedBinding.get());
    }
  }

  /**
   * Default element of the database_hub set, an ENZDatabaseHub built from the Context.
   */
  public static final class ProvideDefaultDatabaseHubProvidesAdapter extends ProvidesBinding<JDHPrioritisedObject<ENZDatabaseHub>> implements Provider<JDHPrioritisedObject<ENZDatabaseHub>> {
    private final ENZMainModule module;
    private Binding<Context> contextBinding;

    public ProvideDefaultDatabaseHubProvidesAdapter(ENZMainModule module) {
      super("@javax.inject.Named(value=database_hub)/nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.hub.ENZDatabaseHub>", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideDefaultDatabaseHub");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public JDHPrioritisedObject<ENZDatabaseHub> get() {
      return ENZMainModule.provideDefaultDatabaseHub(contextBinding.get());
    }
  }

  /**
   * Singleton pick from the database_hub set. Only mDatabaseHub is read from the Injected it
   * receives; the other five lazy handles in that instance are never evaluated.
   */
  public static final class ProvideDatabaseHubProvidesAdapter extends ProvidesBinding<ENZDatabaseHub> implements Provider<ENZDatabaseHub> {
    private final ENZMainModule module;
    private Binding<ENZMainModule.Injected> injectedBinding;

    public ProvideDatabaseHubProvidesAdapter(ENZMainModule module) {
      super("com.ixvidex.essentialnz.hub.ENZDatabaseHub", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideDatabaseHub");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      injectedBinding = (Binding<ENZMainModule.Injected>) linker.requestBinding("com.ixvidex.essentialnz.dagger.ENZMainModule$Injected", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public ENZDatabaseHub get() {
      return ENZMainModule.provideDatabaseHub(injectedBinding.get());
    }
  }

  /**
   * Not a singleton. Each injection or get returns a new InnerRestAdapterBuilder with its own
   * OkHttpClient, so options one caller sets on its builder do not reach another caller's builder.
   */
  public static final class ProvideRestAdapterBuilderProvidesAdapter extends ProvidesBinding<RestAdapter.Builder> implements Provider<RestAdapter.Builder> {
    private final ENZMainModule module;
    private Binding<ENZApplicationModel> applicationModelBinding;

    public ProvideRestAdapterBuilderProvidesAdapter(ENZMainModule module) {
      super("retrofit.RestAdapter$Builder", NOT_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideRestAdapterBuilder");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Linking requires ENZApplicationModel to be bound even though get discards it. Its get call
      // forces the application model, and with it the root_application_model set, to be built
      // before the first REST builder.
      applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public RestAdapter.Builder get() {
      // the application model is resolved first, although its value is not used here
      applicationModelBinding.get();
      // The byte argument only reaches the package-private constructor of InnerRestAdapterBuilder,
      // whose no-argument constructor is private. The value is ignored.
      RestAdapter.Builder builder = new ENZMainModule.InnerRestAdapterBuilder((byte) 0);

      OkHttpClient okHttpClient = new OkHttpClient();
      // Both timeout constants are read as milliseconds. Reads may take up to LONG_TIMEOUT and
      // connects up to SHORT_TIMEOUT per request.
      okHttpClient.setReadTimeout(ENZConstants.LONG_TIMEOUT, TimeUnit.MILLISECONDS);
      okHttpClient.setConnectTimeout(ENZConstants.SHORT_TIMEOUT, TimeUnit.MILLISECONDS);
      // OkHttp requires HTTP_1_1 to be in the protocol list. A list holding only HTTP_1_1 keeps
      // the client from negotiating any newer protocol with the server.
      okHttpClient.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));

      // OkClient adapts this configured OkHttpClient to Retrofit's Client interface. The timeouts
      // and protocol above take effect only because this instance is the one wrapped.
      builder.setClient(new OkClient(okHttpClient));
      // Debug builds talk to the test host and other builds to the live host. The string overload
      // records the choice in InnerRestAdapterBuilder.
      // The system property "enz.endpoint" points runs at another server; without it the host
      // above is used.
      builder.setEndpoint(System.getProperty(ENDPOINT_PROPERTY, ENZApplication.isDebugMode() ? "https://test.content-api.example/api/public/v3/"
          : "https://content-api.example/api/public/v3/"));
      // Network failures are remapped by ENZMainModule.NetworkErrorHandler. Every other error kind
      // reaches callers unchanged.
      builder.setErrorHandler(new ENZMainModule.NetworkErrorHandler(module));
      // Returned unbuilt. The caller adds its own settings and calls build to get a RestAdapter.
      return builder;
    }
  }

  /**
   * Singleton bus built by provideEventBus. It is a separate instance from EventBus.getDefault(),
   * so a class must register on and post to this injected bus for events to reach it.
   */
  public static final class ProvideEventBusProvidesAdapter extends ProvidesBinding<EventBus> implements Provider<EventBus> {
    private final ENZMainModule module;

    public ProvideEventBusProvidesAdapter(ENZMainModule module) {
      super("org.greenrobot.eventbus.EventBus", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideEventBus");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public EventBus get() {
      return ENZMainModule.provideEventBus();
    }
  }

  /**
   * Builds its JobManager inline from module.context rather than through a module method. It is
   * not a singleton, so each evaluation of the job_manager set makes a new JobManager; the
   * singleton JobManager binding evaluates the set once, through its Injected.
   */
  public static final class ProvideDefaultJobManagerProvidesAdapter extends ProvidesBinding<JDHPrioritisedObject<JobManager>> implements Provider<JDHPrioritisedObject<JobManager>> {
    private final ENZMainModule module;

    public ProvideDefaultJobManagerProvidesAdapter(ENZMainModule module) {
      super("@javax.inject.Named(value=job_manager)/nz.co.braranex.android.util.JDHPrioritisedObject<com.birbit.android.jobqueue.JobManager>", NOT_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideDefaultJobManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public JDHPrioritisedObject<JobManager> get() {
      Context context = module.context;
      // The false passed with the scheduler turns off batching of scheduler requests, so each
      // request goes to the chosen service as it arises.
      Configuration.Builder builder = new Configuration.Builder(context);
      // The framework scheduler service is used on Lollipop and later, and the GCM-based one
      // otherwise. Each gets the app's own service subclass.
      Scheduler scheduler = JSADeviceUtil.isLollipop() ? FrameworkJobSchedulerService.createSchedulerFor(context, ENZJobSchedulerService.class)
          : GcmJobSchedulerService.createSchedulerFor(context, ENZGcmJobSchedulerService.class);
      // build() fills in the queue factory, network util and timer when none were configured
      Configuration configuration = builder.scheduler(scheduler, false).build();
      // The JobManager is created from the finished configuration and wrapped, so the bare
      // JobManager binding can pick it from the job_manager set.
      JobManager jobManager = new JobManager(configuration);
      return new JDHPrioritisedObject<>(jobManager);
    }
  }

  /**
   * Singleton pick from the job_manager set via provideJobManager. That method throws
   * NullPointerException when the pick is null, so a missing element fails at the first JobManager
   * injection instead of handing out null.
   */
  public static final class ProvideJobManagerProvidesAdapter extends ProvidesBinding<JobManager> implements Provider<JobManager> {
    private final ENZMainModule module;
    private Binding<ENZMainModule.Injected> injectedBinding;

    public ProvideJobManagerProvidesAdapter(ENZMainModule module) {
      super("com.birbit.android.jobqueue.JobManager", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideJobManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      injectedBinding = (Binding<ENZMainModule.Injected>) linker.requestBinding("com.ixvidex.essentialnz.dagger.ENZMainModule$Injected", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public JobManager get() {
      return ENZMainModule.provideJobManager(injectedBinding.get());
    }
  }

  /**
   * Not a singleton, like the job manager element. Each evaluation of the location_provider set
   * constructs a new ENZLocationProvider from module.context.
   */
  public static final class ProvideLocationProviderProvidesAdapter extends ProvidesBinding<JDHPrioritisedObject<ENZLocationProvider>> implements Provider<JDHPrioritisedObject<ENZLocationProvider>> {
    private final ENZMainModule module;

    public ProvideLocationProviderProvidesAdapter(ENZMainModule module) {
      super("@javax.inject.Named(value=location_provider)/nz.co.braranex.android.util.JDHPrioritisedObject<com.ixvidex.essentialnz.location.ENZLocationProvider>", NOT_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideLocationProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public JDHPrioritisedObject<ENZLocationProvider> get() {
      Context context = module.context;
      ENZLocationProvider locationProvider = new ENZLocationProvider(context);
      return new JDHPrioritisedObject<>(locationProvider);
    }
  }

  /**
   * Singleton for the bare ENZLocationProvider type. Its first get evaluates the location_provider
   * set once and caches the picked provider for all injection sites.
   */
  public static final class ProvideLocationProviderProvidesAdapter2 extends ProvidesBinding<ENZLocationProvider> implements Provider<ENZLocationProvider> {
    private final ENZMainModule module;
    private Binding<ENZMainModule.Injected> injectedBinding;

    public ProvideLocationProviderProvidesAdapter2(ENZMainModule module) {
      super("com.ixvidex.essentialnz.location.ENZLocationProvider", IS_SINGLETON, "com.ixvidex.essentialnz.dagger.ENZMainModule", "provideLocationProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      injectedBinding = (Binding<ENZMainModule.Injected>) linker.requestBinding("com.ixvidex.essentialnz.dagger.ENZMainModule$Injected", ENZMainModule.class, getClass().getClassLoader());
    }

    @Override
    public ENZLocationProvider get() {
      return ENZMainModule.provideLocationProvider(injectedBinding.get());
    }
  }
}
