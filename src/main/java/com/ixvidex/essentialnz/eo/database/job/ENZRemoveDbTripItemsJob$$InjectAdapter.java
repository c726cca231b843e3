/*
 * Runtime Dagger binding that builds and fills ENZRemoveDbTripItemsJob. attach asks the linker for
 * the bindings of the database helper, application model and event bus. get and injectMembers then
 * copy each binding's value into the matching job field. attach must run before get or
 * injectMembers, because the three binding fields stay null until it does.
 */
package com.ixvidex.essentialnz.eo.database.job;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.eo.ENZDbHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@link dagger.internal.Binding} and {@link javax.inject.Provider} that injects the fields of
 * {@link ENZRemoveDbTripItemsJob}.
 */
public final class ENZRemoveDbTripItemsJob$$InjectAdapter extends Binding<ENZRemoveDbTripItemsJob>
        implements MembersInjector<ENZRemoveDbTripItemsJob>, Provider<ENZRemoveDbTripItemsJob> {

    /**
     * Set only in attach and read in injectFields.
     */
    private Binding<ENZDbHelper> dbHelperBinding;
    private Binding<ENZApplicationModel> applicationModelBinding;
    private Binding<EventBus> eventBusBinding;

    public ENZRemoveDbTripItemsJob$$InjectAdapter() {
        // The members key carries the "members/" prefix that Dagger uses for field-only injection,
        // and false marks the binding as not a singleton.
        super("com.ixvidex.essentialnz.eo.database.job.ENZRemoveDbTripItemsJob", "members/com.ixvidex.essentialnz.eo.database.job.ENZRemoveDbTripItemsJob", false, ENZRemoveDbTripItemsJob.class);
    }

    @Override
    public void attach(Linker linker) {
        // Bindings are looked up by fully qualified class name, with the job class given as the
        // requiring type for error reports.
        dbHelperBinding = (Binding<ENZDbHelper>) linker.requestBinding("com.ixvidex.essentialnz.eo.ENZDbHelper", ENZRemoveDbTripItemsJob.class, getClass().getClassLoader());
        applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZRemoveDbTripItemsJob.class, getClass().getClassLoader());
        eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZRemoveDbTripItemsJob.class, getClass().getClassLoader());
    }

    @Override
    public ENZRemoveDbTripItemsJob get() {
        // Because the binding is not a singleton, each call builds a separate job.
        ENZRemoveDbTripItemsJob result = new ENZRemoveDbTripItemsJob();
        injectFields(result);
        return result;
    }

    @Override
    public void injectMembers(ENZRemoveDbTripItemsJob object) {
        injectFields(object);
    }

    /**
     * Writes straight into the job's package-visible fields, which is why this adapter lives in
     * the same package.
     */
    private void injectFields(ENZRemoveDbTripItemsJob object) {
        object.mDbHelper = dbHelperBinding.get();
        object.mApplicationModel = applicationModelBinding.get();
        object.mEventBus = eventBusBinding.get();
    }
}
