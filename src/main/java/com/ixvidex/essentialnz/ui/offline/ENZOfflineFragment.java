/*
 * Shows an offline notice made of three styled texts and two ways out. It runs once the host
 * activity exists. Each string resource is wrapped in a SpannableString, and typeface spans are
 * set on it at fixed character offsets. The "don't show again" text first records the suppression
 * on the injected application model and then notifies the host. The OK button only notifies the
 * host. The host is reached through FragmentListener when it implements that interface.
 */
package com.ixvidex.essentialnz.ui.offline;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment;

import javax.inject.Inject;

import nz.co.meldavia.android.text.style.JSATypefaceTextAppearanceSpan;

public class ENZOfflineFragment extends ENZBaseFragment {

    /**
     * Injected dependency, used only by the "don't show again" handler to record that the offline
     * dialog should be suppressed.
     */
    @Inject
    ENZApplicationModel mApplicationModel;

    private TextView currentlyTextView;
    private TextView mapsMayNotWorkTextView;
    private TextView availableFreeTextView;
    private TextView dontShowAgainTextView;
    private Button okButton;

    private FragmentListener listener;
    private boolean activityCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.offline_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getHostActivity() instanceof FragmentListener) {
            this.listener = (FragmentListener) getHostActivity();
        }

        currentlyTextView = (TextView) getView().findViewById(R.id.your_are_currently_textview);
        mapsMayNotWorkTextView = (TextView) getView().findViewById(R.id.maps_may_not_work_textview);
        availableFreeTextView = (TextView) getView().findViewById(R.id.available_free_in_textview);
        okButton = (Button) getView().findViewById(R.id.ok_button);
        dontShowAgainTextView = (TextView) getView().findViewById(R.id.dont_show_again_textview);

        // Spans are set by fixed character offsets, so they rely on the exact wording of the
        // string resource. Here the string must be at least 28 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        Spannable youAreCurrentlyText = new SpannableString(getString(R.string.you_are_currently_offline));
        // Built ahead and applied to the second range: end 28 is exclusive, so it covers
        // characters 21 to 27.
        JSATypefaceTextAppearanceSpan archerItalicsSpan =
                new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Enormous_White_Archer_Italics);

        // The regular Archer style covers characters 0 to 17, and characters 18 to 20 keep the
        // TextView's own appearance.
        youAreCurrentlyText.setSpan(
                new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Enormous_White_Archer),
                0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        youAreCurrentlyText.setSpan(
                archerItalicsSpan,
                21, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentlyTextView.setText(youAreCurrentlyText);

        Spannable mapsMayNotWorkText = new SpannableString(getString(R.string.maps_may_not_work_in_offline_mode));
        // Bold body style over characters 5 to 16. SPAN_EXCLUSIVE_EXCLUSIVE means text inserted
        // later at either edge would not take the style.
        mapsMayNotWorkText.setSpan(
                new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Medium_Body_White_Bold),
                5, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mapsMayNotWorkTextView.setText(mapsMayNotWorkText);

        Spannable availableFreeText = new SpannableString(getString(R.string.available_free_in_auckland));
        // Bold style over characters 10 to 44, so this string needs at least 45 characters.
        availableFreeText.setSpan(
                new JSATypefaceTextAppearanceSpan(getHostActivity(), R.style.Application_Text_Medium_Body_White_Bold),
                10, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        availableFreeTextView.setText(availableFreeText);

        // The suppression is stored before the host is notified, so the choice is recorded
        // whatever the host does in onConfirm.
        dontShowAgainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mApplicationModel.suppressOfflineDialog();
                listener.onConfirm();
            }
        });

        // OK only notifies the host and leaves the offline-dialog setting unchanged.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
            }
        });
        activityCreated = true;
    }

    public interface FragmentListener {
        void onConfirm();
    }
}
