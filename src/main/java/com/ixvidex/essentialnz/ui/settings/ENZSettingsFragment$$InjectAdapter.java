/*
 * Dagger binding that creates and fills an ENZSettingsFragment. attach resolves the application
 * model and event bus bindings through the linker. injectMembers copies their current values into
 * the fragment's two injected fields, and get builds a new fragment and then injects it. attach
 * must run first, or the binding fields are still null when injectMembers uses them.
 */
package com.ixvidex.essentialnz.ui.settings;

import com.ixvidex.essentialnz.core.ENZApplicationModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * This code is generated using Dagger.
 */
public final class ENZSettingsFragment$$InjectAdapter extends Binding<ENZSettingsFragment> implements MembersInjector<ENZSettingsFragment>, Provider<ENZSettingsFragment> {
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<EventBus> eventBusBinding;

  public ENZSettingsFragment$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, a false singleton flag so each
    // get builds a new fragment, and the class the binding is required by.
    super("com.ixvidex.essentialnz.ui.settings.ENZSettingsFragment", "members/com.ixvidex.essentialnz.ui.settings.ENZSettingsFragment", false, ENZSettingsFragment.class);
  }

  @Override
  public final void attach(Linker linker) {
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZSettingsFragment.class, getClass().getClassLoader());
    eventBusBinding = (Binding<EventBus>) linker.requestBinding("org.greenrobot.eventbus.EventBus", ENZSettingsFragment.class, getClass().getClassLoader());
  }

  @Override
  public final void injectMembers(ENZSettingsFragment object) {
    object.mApplicationModel = applicationModelBinding.get();
    object.mEventBus = eventBusBinding.get();
  }

  @Override
  public final ENZSettingsFragment get() {
    ENZSettingsFragment result = new ENZSettingsFragment();
    injectMembers(result);
    return result;
  }
}
