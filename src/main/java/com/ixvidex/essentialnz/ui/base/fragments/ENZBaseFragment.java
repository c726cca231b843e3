/*
 * Base for the app's fragments that reads the dual-pane flag, finds the host activity and controls
 * an optional transition message view. Visibility is recomputed after view creation, on resume,
 * after dismiss or learn-more, and when a dismissal event is delivered. Dismissal is recorded
 * through ENZTransitionMessage, which is built on the default shared preferences and the event
 * bus.
 */
package com.ixvidex.essentialnz.ui.base.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.event.ENZTransitionMessageDismissedEvent;
import com.ixvidex.essentialnz.ui.common.ENZMapFragment;
import com.ixvidex.essentialnz.ui.transition.ENZTransitionMessage;
import com.ixvidex.essentialnz.ui.transition.ENZTransitionView;

import javax.inject.Inject;

import nz.co.braranex.android.ui.JDHDaggerSupportFragment;
import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAIntentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base fragment that shows the transition message view when the layout contains one.
 */
public abstract class ENZBaseFragment extends JDHDaggerSupportFragment implements ENZTransitionView.TransitionViewListener {
    @Inject EventBus mEventBus;
    /**
     * Read from the dual_pane resource, so it follows the device configuration.
     */
    public boolean dualPane;
    private ENZTransitionMessage transitionMessage;
    /**
     * Null when the layout has no transition_view; every use checks for this.
     */
    @Nullable private ENZTransitionView transitionView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dualPane = getResources().getBoolean(R.bool.dual_pane);

        transitionMessage = new ENZTransitionMessage(PreferenceManager.getDefaultSharedPreferences(getContext()), mEventBus);

    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        JDHInjectUtil.inject(getContext(), this);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        transitionView = (ENZTransitionView) view.findViewById(R.id.transition_view);

        if (transitionView != null)
            transitionView.setTransitionViewListener(this);

        updateTransitionVisibility();
    }

    @Override public void onResume() {
        super.onResume();
        updateTransitionVisibility();
    }

    public final FragmentActivity getHostActivity() {
        // For a child fragment, the parent fragment's activity is returned; otherwise this
        // fragment's own activity is returned.
        return getParentFragment() != null ? getParentFragment().getActivity() : getActivity();
    }

    //region TransitionView
    @Override public final void onDismiss() {
        // The dismissal is recorded first so the recomputed visibility reflects it.
        transitionMessage.dismiss();
        updateTransitionVisibility();
    }

    @Override public final void onLearnMore() {
        Context context = getContext();
        // Opens the page in an external viewer; the message is not dismissed here.
        Intent webIntent = JSAIntentUtil.createViewIntent("https://www.travel-guide.example/app/");
        startActivity(webIntent);
        updateTransitionVisibility();
    }

    private void updateTransitionVisibility() {
        if (transitionView != null)
            if (dualPane && this instanceof ENZMapFragment) {
                transitionView.setVisibility(View.GONE);
            } else {
                transitionView.setVisibility(transitionMessage.shouldShow() ? View.VISIBLE : View.GONE);
            }
    }

    @Subscribe public void onEvent(ENZTransitionMessageDismissedEvent event) {
        updateTransitionVisibility();
    }
    //endregion
}
