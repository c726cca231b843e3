/*
 * Settings screen built from the preferences XML. It shows the version string and the chosen
 * distance unit's label, and on dual-pane layouts opens feedback as a dialog. Dependencies are
 * injected in onAttach. While resumed, the fragment listens for preference changes to refresh the
 * unit summary, and on pause it copies the stored unit into the application model. An optional
 * transition banner is shown or hidden by transitionMessage.shouldShow(), checked again after view
 * creation, a dismiss, a learn-more tap or a dismissal event from the bus.
 */
package com.ixvidex.essentialnz.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.event.ENZTransitionMessageDismissedEvent;
import com.ixvidex.essentialnz.ui.feedback.ENZFeedbackFragment;
import com.ixvidex.essentialnz.ui.transition.ENZTransitionMessage;
import com.ixvidex.essentialnz.ui.transition.ENZTransitionView;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAIntentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ENZSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, ENZTransitionView.TransitionViewListener {
	
	/**
	 * Both injected fields are set in onAttach, so they are usable in every later lifecycle
	 * method.
	 */
	@Inject
	ENZApplicationModel mApplicationModel;
	@Inject
	EventBus mEventBus;

	/**
	 * Built in onViewCreated and used by onDismiss and updateTransitionViewVisibility, so those
	 * rely on the view having been created.
	 */
	private ENZTransitionMessage transitionMessage;
	/**
	 * Stays null when the layout has no transition_view, and all banner updates are then skipped.
	 */
	private ENZTransitionView transitionView;
	
	public static ENZSettingsFragment newInstance() {
		return new ENZSettingsFragment();
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// The XML must be loaded before any findPreference call here, or those lookups return
		// null.
		setPreferencesFromResource(R.xml.preferences, rootKey);
		
		//set applications version number
		Preference sVersionPref = findPreference("pref_app_version");
		String sVersion = "2.3.15";
		sVersionPref.setSummary(sVersion);
		// On a tablet the feedback form opens as a dialog over home (see its onFeedbackSent) instead of its own screen.
		if (getResources().getBoolean(R.bool.dual_pane)) {
			findPreference("pref_feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					ENZFeedbackFragment.newInstance().show(getActivity().getSupportFragmentManager(), "FEEDBACK_DIALOG");
					return true;
				}
			});
		}
		
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Injection happens before onViewCreated, which hands mEventBus to the transition message.
		JDHInjectUtil.inject(context, this);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
		transitionMessage = new ENZTransitionMessage(preferences, mEventBus);

		transitionView = (ENZTransitionView) view.findViewById(R.id.transition_view);
		if (transitionView != null) {
			transitionView.setTransitionViewListener(this);
		}
		// Sets the banner's starting state from shouldShow().
		updateTransitionViewVisibility();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the unit summary each time the screen becomes visible again.
		updateKmPreference();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The listener is registered only while resumed and is paired with the unregister call in
		// onPause.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		mEventBus.register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		
		// If no unit is stored, the model's own unit is the default, so the model keeps its
		// current value.
		String distanceUnit = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_use_km", mApplicationModel.getDistanceUnit());
		mApplicationModel.setDistanceUnit(distanceUnit);

		// Paired with the register call in onResume, so bus events arrive only while resumed.
		mEventBus.unregister(this);
	}
	
	private void updateKmPreference() {
		ListPreference UseKmPreference = (ListPreference)findPreference("pref_use_km");
		// getEntry is the display label for the stored value, so the summary shows a label, not
		// the raw value.
		UseKmPreference.setSummary(UseKmPreference.getEntry());
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {		updateKmPreference();
	}
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; the
	 * adapter's get also uses it.
	 */
	public ENZSettingsFragment() {
		
	}

	@Subscribe
	public void onEvent(ENZTransitionMessageDismissedEvent event) {
		// A dismissal made elsewhere also hides the banner here.
		updateTransitionViewVisibility();
	}

	@Override
	public final void onDismiss() {
		// The dismissal is recorded first, so the visibility check that follows sees it.
		transitionMessage.dismiss();
		updateTransitionViewVisibility();
	}

	@Override
	public final void onLearnMore() {
		getContext();
		// Opens the page through a view intent, then checks again whether the banner should stay.
		startActivity(JSAIntentUtil.createViewIntent("https://www.app-info.example/utilities/app/"));
		updateTransitionViewVisibility();
	}

	private void updateTransitionViewVisibility() {
		if (transitionView != null) {
			// GONE removes the banner from the layout, so it takes no space.
			transitionView.setVisibility(transitionMessage.shouldShow() ? View.VISIBLE : View.GONE);
		}
	}
}
