/*
 * Connects ENZFeedbackFragment to the dependency graph. attach resolves bindings for
 * ENZApplicationModel and ENZDataHub through the Linker, and injectMembers copies their values
 * into the fragment's two @Inject fields. get builds a new fragment and injects it, so attach must
 * run before either call.
 */
package com.ixvidex.essentialnz.ui.feedback;

import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

public final class ENZFeedbackFragment$$InjectAdapter extends Binding<ENZFeedbackFragment> implements MembersInjector<ENZFeedbackFragment>, Provider<ENZFeedbackFragment> {
  private Binding<ENZApplicationModel> applicationModelBinding;
  private Binding<ENZDataHub> dataHubBinding;

  public ENZFeedbackFragment$$InjectAdapter() {
    // Registers the fragment under both its plain key and its members/ key; NOT_SINGLETON means
    // each get call returns a new fragment.
    super("com.ixvidex.essentialnz.ui.feedback.ENZFeedbackFragment", "members/com.ixvidex.essentialnz.ui.feedback.ENZFeedbackFragment", NOT_SINGLETON, ENZFeedbackFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    applicationModelBinding = (Binding<ENZApplicationModel>) linker.requestBinding("com.ixvidex.essentialnz.core.ENZApplicationModel", ENZFeedbackFragment.class, getClass().getClassLoader());
    dataHubBinding = (Binding<ENZDataHub>) linker.requestBinding("com.ixvidex.essentialnz.hub.ENZDataHub", ENZFeedbackFragment.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(ENZFeedbackFragment object) {
    // Throws NullPointerException if attach has not run, since both binding fields start null.
    object.mApplicationModel = applicationModelBinding.get();
    object.mDataHub = dataHubBinding.get();
  }

  @Override
  public ENZFeedbackFragment get() {
    ENZFeedbackFragment result = new ENZFeedbackFragment();
    injectMembers(result);
    return result;
  }
}
