/*
 * Declares the Dagger 1 provider methods behind ENZMainModule$$ModuleAdapter. For the application
 * model and the three hubs, a default object wrapped in JDHPrioritisedObject is contributed to a
 * named set. A second method then takes an Injected holding that set lazily, picks one element
 * with JDHPrioritisedObject.getHighestPriority and nulls the field it read; the job manager and
 * location provider follow the same pick, though their defaults are built in the adapter.
 * InnerRestAdapterBuilder keeps the endpoint given to a REST builder, and NetworkErrorHandler
 * reshapes Retrofit network failures.
 */
package com.ixvidex.essentialnz.dagger;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;
import com.ixvidex.essentialnz.eo.ENZStaticDbHelper;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.hub.ENZDataHubImpl;
import com.ixvidex.essentialnz.hub.ENZDatabaseHub;
import com.ixvidex.essentialnz.hub.ENZEndpointBuilder;
import com.ixvidex.essentialnz.hub.ENZNetworkHub;
import com.ixvidex.essentialnz.location.ENZLocationProvider;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import java.net.SocketTimeoutException;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import nz.co.braranex.android.qualifiers.InjectApplicationModel;
import nz.co.braranex.android.util.JDHPrioritisedObject;
import nz.co.meldavia.android.model.JSAModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Module for providing main application dependencies.
 */
@Module
public class ENZMainModule {

    /**
     * Given at construction. The adapter returns it as the Context binding and uses it directly to
     * build the job manager and location provider set elements.
     */
    final Context context;

    public ENZMainModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    static ENZDbHelper provideDbHelper(Context context) {
        return new ENZDbHelper(context);
    }

    @Provides
    @Singleton
    static ENZStaticDbHelper provideStaticDbHelper(Context context) {
        return new ENZStaticDbHelper(context, false);
    }

    @Named("root_application_model")
    @Provides(type = Provides.Type.SET)
    @Singleton
    static JDHPrioritisedObject<JSAModel> provideDefaultRootApplicationModel(Context context) {
        return new JDHPrioritisedObject<>(new ENZApplicationModel(context));
    }

    /** Inject the {@link JDHPrioritisedObject} set for the application model and return the object. */
    @Provides @Singleton @InjectApplicationModel
    static JSAModel provideRootApplicationModel(final Injected injected) {
        // Calling get on the Lazy builds the set, running every contributor to
        // root_application_model. Singleton scope means this runs once per graph, and nulling the
        // field drops this Injected's hold on the handle.
        JSAModel jsaModel = JDHPrioritisedObject.getHighestPriority(injected.mRootApplicationModel.get());
        injected.mRootApplicationModel = null;
        return jsaModel;
    }

    @Provides @Singleton
    static ENZApplicationModel provideApplicationModel(@InjectApplicationModel final JSAModel jsaModel) {
        // Throws ClassCastException if the picked JSAModel is not an ENZApplicationModel, for
        // example when another module's element is the one picked.
        return (ENZApplicationModel) jsaModel;
    }

    @Named("data_hub")
    @Provides(type = Provides.Type.SET)
    @Singleton
    static JDHPrioritisedObject<ENZDataHub> provideDefaultDataHub(final Context context) {
        return new JDHPrioritisedObject<>(new ENZDataHubImpl(context));
    }

    /** Inject the {@link JDHPrioritisedObject} set for the data hub and return the object. */
    @Provides @Singleton
    static ENZDataHub provideDataHub(final Injected injected) {
        // Unlike provideJobManager, a null pick is not checked here and would be returned as the
        // ENZDataHub singleton.
        ENZDataHub dataHub = JDHPrioritisedObject.getHighestPriority(injected.mDataHub.get());
        injected.mDataHub = null;
        return dataHub;
    }

    @Named("network_hub")
    @Provides(type = Provides.Type.SET)
    @Singleton
    static JDHPrioritisedObject<ENZNetworkHub> provideDefaultNetworkHub(final Context context) {
        return new JDHPrioritisedObject<>(new ENZNetworkHub(context));
    }

    /** Inject the {@link JDHPrioritisedObject} set for the network hub and return the object. */
    @Provides @Singleton
    static ENZNetworkHub provideNetworkHub(final Injected injected) {
        ENZNetworkHub networkHub = JDHPrioritisedObject.getHighestPriority(injected.mNetworkHub.get());
        injected.mNetworkHub = null;
        return networkHub;
    }

    @Named("database_hub")
    @Provides(type = Provides.Type.SET)
    @Singleton
    static JDHPrioritisedObject<ENZDatabaseHub> provideDefaultDatabaseHub(final Context context) {
        return new JDHPrioritisedObject<>(new ENZDatabaseHub(context));
    }

    /** Inject the {@link JDHPrioritisedObject} set for the database hub and return the object. */
    @Provides @Singleton
    static ENZDatabaseHub provideDatabaseHub(final Injected injected) {
        ENZDatabaseHub databaseHub = JDHPrioritisedObject.getHighestPriority(injected.mDatabaseHub.get());
        injected.mDatabaseHub = null;
        return databaseHub;
    }

    static final class InnerRestAdapterBuilder extends RestAdapter.Builder implements ENZEndpointBuilder {

        private Endpoint endpoint;

        private InnerRestAdapterBuilder() { }

        /**
         * The byte is discarded; the constructor exists so the module adapter, in the same
         * package, can reach the private no-argument constructor.
         */
        InnerRestAdapterBuilder(byte unused) {
            this();
        }

        @Override
        public final RestAdapter.Builder setEndpoint(String endpoint) {
            // A string is wrapped in a fixed Endpoint and routed through the other overload, so
            // the field below is set whichever overload a caller uses.
            return this.setEndpoint(Endpoints.newFixedEndpoint(endpoint));
        }

        @Override
        public final RestAdapter.Builder setEndpoint(Endpoint endpoint) {
            this.endpoint = endpoint;
            return super.setEndpoint(endpoint);
        }

    }

    @Provides @Singleton
    static EventBus provideEventBus() {
        // These settings stop logging of events that have no subscriber and of subscriber
        // exceptions, and keep subscriber exceptions from being rethrown to the poster.
        EventBusBuilder builder = EventBus.builder()
                .logNoSubscriberMessages(false)
                .logSubscriberExceptions(false)
                .throwSubscriberException(false);
        return builder.build();
    }

    @Provides
    @Singleton
    static JobManager provideJobManager(final Injected injected) {
        final JobManager jobManager = JDHPrioritisedObject.getHighestPriority(injected.mJobManager.get());
        // Checked before the field is cleared, so a null pick fails at the first JobManager
        // injection with this message.
        if (jobManager == null) {
            throw new NullPointerException("object cannot be null");
        }
        injected.mJobManager = null;
        return jobManager;
    }

    @Provides
    @Singleton
    static ENZLocationProvider provideLocationProvider(final Injected injected) {
        final ENZLocationProvider locationProvider = JDHPrioritisedObject.getHighestPriority(injected.mLocationProvider.get());
        if (locationProvider == null) {
            throw new NullPointerException("object cannot be null");
        }
        injected.mLocationProvider = null;
        return locationProvider;
    }

    /** Holds the lazily injected sets of {@link JDHPrioritisedObject}s from which the providers above pick
     * their object. */
    static final class Injected {

        /**
         * Each field is filled by the inject adapter and nulled by the one provider that reads it.
         * In any given instance, the other five fields are never read.
         */
        @Inject @Named("root_application_model") Lazy<Set<JDHPrioritisedObject<JSAModel>>> mRootApplicationModel;

        @Inject @Named("data_hub") Lazy<Set<JDHPrioritisedObject<ENZDataHub>>> mDataHub;

        @Inject @Named("network_hub") Lazy<Set<JDHPrioritisedObject<ENZNetworkHub>>> mNetworkHub;

        @Inject @Named("database_hub") Lazy<Set<JDHPrioritisedObject<ENZDatabaseHub>>> mDatabaseHub;

        @Inject @Named("job_manager") Lazy<Set<JDHPrioritisedObject<JobManager>>> mJobManager;

        @Inject @Named("location_provider") Lazy<Set<JDHPrioritisedObject<ENZLocationProvider>>> mLocationProvider;

    }

    /**
     * Installed on every REST builder from the module adapter. The Throwable returned by
     * handleError is what Retrofit throws in place of the RetrofitError.
     */
    static class NetworkErrorHandler implements ErrorHandler {
        final ENZMainModule module;

        NetworkErrorHandler(ENZMainModule module) {
            this.module = module;
        }

        @Override
        public Throwable handleError(RetrofitError cause) {
            // A timeout becomes a new SocketTimeoutException, and any other network failure
            // becomes a NetworkErrorException. Neither new exception carries the RetrofitError or
            // its cause.
            if (cause.getKind() == RetrofitError.Kind.NETWORK) {
                if (cause.getCause() instanceof SocketTimeoutException) {
                    return new SocketTimeoutException("Connection timed out");
                }
                return new NetworkErrorException("No network connection");
            }

            return cause;
        }
    }

}
