/*
 * Builds and fills ENZArticleFragment instances for the Dagger object graph. attach must run
 * before get or injectMembers: it asks the linker for bindings to the application model, the event
 * bus, the data hub and the members of ENZBaseContentFragment, each keyed by a class-name string.
 * get creates a fragment with the no-argument constructor and passes it to injectMembers, which
 * sets the three fields and then lets the superclass binding fill the inherited ones.
 */
package com.ixvidex.essentialnz.ui.common;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseContentFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ENZArticleFragment$$InjectAdapter extends Binding<ENZArticleFragment> implements MembersInjector<ENZArticleFragment>, Provider<ENZArticleFragment> {
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<EventBus> eventBusBinding;
  private Binding<ENZDataHub> dataHubBinding;
  private Binding<ENZBaseContentFragment> superBinding;

  public ENZArticleFragment$$InjectAdapter() {
    // The first key provides whole fragments and the second, with the members/ prefix, only
    // injects fields; false marks the binding as not a singleton, so each get call makes a new
    // fragment.
    super("com.ixvidex.essentialnz.ui.common.ENZArticleFragment", "members/com.ixvidex.essentialnz.ui.common.ENZArticleFragment", false, ENZArticleFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZArticleFragment.class, getClass().getClassLoader());
    eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZArticleFragment.class, getClass().getClassLoader());
    dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZArticleFragment.class, getClass().getClassLoader());
    // The members/ key asks only for field injection of the superclass, not for a way to construct
    // it.
    superBinding = (Binding<ENZBaseContentFragment>) linker.requestBinding("members/com.ixvidex.essentialnz.ui.base.fragments.ENZBaseContentFragment", ENZArticleFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public ENZArticleFragment get() {
    ENZArticleFragment result = new ENZArticleFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ENZArticleFragment object) {
    object.mApplicationModel = applicationModelBinding.get();
    object.mEventBus = eventBusBinding.get();
    object.mDataHub = dataHubBinding.get();
    // Runs after this class's own fields are set, so inherited fields are filled last.
    superBinding.injectMembers(object);
  }
}
