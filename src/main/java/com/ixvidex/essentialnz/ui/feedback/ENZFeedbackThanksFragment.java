/*
 * Shows a thank-you dialog with a single OK button. Pressing it tells the hosting activity, if
 * that activity implements FeedbackThanksDialogFragmentListener, and then closes the dialog.
 */
package com.ixvidex.essentialnz.ui.feedback;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;

import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.widget.JSAFontButton;

public class ENZFeedbackThanksFragment extends DialogFragment {
    /**
     * Only the activity is checked, not a parent fragment; the field stays null when the activity
     * does not implement the listener, and the OK handler allows for that.
     */
    FeedbackThanksDialogFragmentListener listener;
    private boolean activityCreated;
    public static ENZFeedbackThanksFragment newInstance(){
        return new ENZFeedbackThanksFragment();
    }

    public interface FeedbackThanksDialogFragmentListener {
        void onFeedbackThanksDismissed();
    }

    /**
     * The public no-argument constructor lets the framework re-create the fragment after a
     * configuration change.
     */
    public ENZFeedbackThanksFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_thanks_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof FeedbackThanksDialogFragmentListener){
            this.listener = (FeedbackThanksDialogFragmentListener) getActivity();
        }
        JSAFontButton okButton = (JSAFontButton) getView().findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the dialog is dismissed, so it runs while the dialog
                // is still attached.
                if (listener != null){
                    listener.onFeedbackThanksDismissed();
                }
                if (getDialog() != null){
                    getDialog().dismiss();
                }
            }
        });
        this.activityCreated = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isAdded() && activityCreated){

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ENZApplication.isDebugMode()){
            JSALogUtil.logCaller();
        }
    }
}
