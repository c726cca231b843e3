/*
 * Shows a feedback form, as a dialog or embedded, that collects a name, an email, a comment and
 * one of four categories, then sends them through ENZDataHub. onAttach injects the data hub and
 * the application model. onActivityCreated binds the views, wires the cancel, send and category
 * clicks, and restores saved form text. onStart sizes the dialog window and fills in the name and
 * email from the user model. Sending checks the fields, shows a progress dialog and subscribes
 * through subscriptionPool, and onDestroy cancels pending sends and closes any progress dialog
 * still open.
 */
package com.ixvidex.essentialnz.ui.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.widget.ENZFeedbackButton;

import javax.inject.Inject;

import nz.co.braranex.android.util.JDHInjectUtil;
import nz.co.meldavia.android.util.JSAEmailUtil;
import nz.co.meldavia.android.util.JSAKeyboardUtil;
import nz.co.meldavia.android.widget.JSACheckableLayout;
import nz.co.jallavia.android.pool.JRXSubscriptionPool;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ENZFeedbackFragment extends DialogFragment {

    private View actionBar;
    private Button cancelButton;
    private Button sendButton;
    private EditText feedbackEditText;
    private EditText emailEditText;
    private EditText nameEditText;
    /**
     * The category view that is checked now; it is null until selectCategory runs, and the send
     * handler treats null as no category chosen.
     */
    JSACheckableLayout.LinearLayout mSelectedCategoryLayout;
    /**
     * Taken from the parent fragment first, otherwise from the activity; it stays null if neither
     * implements FeedbackFragmentListener.
     */
    FeedbackFragmentListener listener;
    private ENZFeedbackButton suggestionButton;
    private ENZFeedbackButton complimentButton;
    private ENZFeedbackButton problemButton;
    private ENZFeedbackButton questionButton;
    /**
     * Non-null only while a send is in flight; both send callbacks and onDestroy dismiss it and
     * clear it.
     */
    ProgressDialog progressDialog;
    /**
     * Set at the end of onActivityCreated, so onStart touches nameEditText and emailEditText only
     * after they are bound.
     */
    private boolean activityCreated;

    @Inject
    ENZDataHub mDataHub;

    @Inject
    ENZApplicationModel mApplicationModel;

    public interface FeedbackFragmentListener {
        void onFeedbackSent();
    }

    public static ENZFeedbackFragment newInstance(){
        return new ENZFeedbackFragment();
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so form state
     * has to travel in the saved Bundle rather than in constructor arguments.
     */
    public ENZFeedbackFragment(){

    }

    /**
     * Holds the send subscriptions so that onDestroy can unsubscribe from all of them at once.
     */
    final JRXSubscriptionPool subscriptionPool = new JRXSubscriptionPool();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_fragment, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When both the parent fragment and the activity implement the listener, the parent
        // fragment wins.
        if (getParentFragment() instanceof FeedbackFragmentListener){
            this.listener = (FeedbackFragmentListener) getParentFragment();
        }else if (getActivity() instanceof FeedbackFragmentListener){
            this.listener = (FeedbackFragmentListener) getActivity();
        }

        actionBar = getView().findViewById(R.id.dialog_actionbar);
        cancelButton = (Button) getView().findViewById(R.id.cancel_feedback_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null){
                    getDialog().dismiss();
                }
            }
        });

        sendButton = (Button) getView().findViewById(R.id.send_feedback_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears errors left from an earlier click, so only the problems found in this
                // click are shown.
                emailEditText.setError(null);
                feedbackEditText.setError(null);
                final String email = emailEditText.getText().toString();
                final String comment = feedbackEditText.getText().toString();
                boolean error = false;
                // The email check and the comment check both run before anything returns, so one
                // click can show both errors.
                if (TextUtils.isEmpty(email) || !JSAEmailUtil.isValidEmail(email)){
                    emailEditText.setError(getString(R.string.please_enter_a_valid_email_address));
                    error = true;
                }
                if (TextUtils.isEmpty(comment)){
                    feedbackEditText.setError(getString(R.string.please_write_a_comment));
                    error = true;
                }
                String category = null;
                // A missing category only shows a toast; any field errors set above stay visible.
                if (mSelectedCategoryLayout == null){
                    Toast.makeText(getActivity(), R.string.please_select_a_feedback_category_, Toast.LENGTH_SHORT).show();
                }else{
                    final String name = nameEditText.getText().toString();

                    // Maps the checked view's id to the category string sent to the data hub; for
                    // example, a checked problem_layout sends "problem". Any other id shows the
                    // toast and returns without sending.
                    switch (mSelectedCategoryLayout.getId()){
                        case R.id.suggestion_layout:
                            category = "suggestion";
                            break;
                        case R.id.problem_layout:
                            category = "problem";
                            break;
                        case R.id.compliment_layout:
                            category = "compliment";
                            break;
                        case R.id.question_layout:
                            category = "question";
                            break;
                        default:
                            Toast.makeText(getActivity(), R.string.please_select_a_feedback_category_, Toast.LENGTH_SHORT).show();
                            return;
                    }

                    // Sending happens only when a category is chosen and both field checks passed.
                    if (!error){
                        final String sendingFeedbackString = getString(R.string.sending_feedback_);
                        final String fCategory = category;
                        // The last argument makes the progress dialog indeterminate, since there
                        // is no progress amount to show.
                        progressDialog = ProgressDialog.show(getActivity(), null, sendingFeedbackString, true);
                        // observeOn moves both callbacks to the Android main thread, where they
                        // may touch views and show toasts.
                        subscriptionPool.subscribe(mDataHub.sendFeedback(name, fCategory, comment, email).observeOn(AndroidSchedulers.mainThread()), new Action1<Boolean>() {
                            @Override
                            public void call(Boolean sent) {
                                if (progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                progressDialog = null;
                                // A null result counts as a failure, the same as false.
                                if (sent != null && sent){
                                    JSAKeyboardUtil.hideKeyboard(getActivity());

                                    listener.onFeedbackSent();
                                    if (getDialog() != null){
                                        getDialog().dismiss();
                                    }
                                }else{
                                    Toast.makeText(getActivity(), R.string.unable_to_send_feedback, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Stack traces are printed only in debug mode; in every case the
                                // progress dialog is cleared and a failure toast is shown.
                                if (ENZApplication.isDebugMode()){
                                    throwable.printStackTrace();
                                }
                                if (progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                progressDialog = null;
                                Toast.makeText(getActivity(), R.string.unable_to_send_feedback, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

        suggestionButton = (ENZFeedbackButton) getView().findViewById(R.id.suggestion_layout);
        problemButton = (ENZFeedbackButton) getView().findViewById(R.id.problem_layout);
        complimentButton = (ENZFeedbackButton) getView().findViewById(R.id.compliment_layout);
        questionButton = (ENZFeedbackButton) getView().findViewById(R.id.question_layout);

        feedbackEditText = (EditText) getView().findViewById(R.id.feedback_edittext);
        nameEditText = (EditText) getView().findViewById(R.id.name_edittext);
        emailEditText = (EditText) getView().findViewById(R.id.email_edittext);

        // categoryClickListener is set by a field initializer when the fragment is constructed, so
        // it is already non-null here even though it is declared further down.
        suggestionButton.setOnClickListener(categoryClickListener);
        problemButton.setOnClickListener(categoryClickListener);
        complimentButton.setOnClickListener(categoryClickListener);
        questionButton.setOnClickListener(categoryClickListener);

        // Restores the typed text after re-creation; a null or empty saved string becomes empty
        // text.
        if (savedInstanceState != null){
            String savedName = savedInstanceState.getString(STATE_NAME);
            String savedFeedback = savedInstanceState.getString(STATE_FEEDBACK);
            String savedEmail = savedInstanceState.getString(STATE_EMAIL);
            int savedFeedbackCategory = savedInstanceState.getInt(STATE_FEEDBACK_CATEGORY);

            nameEditText.setText(TextUtils.isEmpty(savedName) ? "" : savedName);
            feedbackEditText.setText(TextUtils.isEmpty(savedFeedback) ? "" : savedFeedback);
            emailEditText.setText(TextUtils.isEmpty(savedEmail) ? "" : savedEmail);
            // No category is stored when none was selected
            View savedCategoryView = getView().findViewById(savedFeedbackCategory);
            // The checked category is restored only when the saved id matches a view in this
            // layout.
            if (savedCategoryView != null){
                selectCategory(savedCategoryView);
            }
        }
        this.activityCreated = true;
    }

    /**
     * Checks the button whose id matches v, unchecks the other three and records v as the
     * selection; v must be a JSACheckableLayout.LinearLayout, or the cast throws.
     */
    protected final void selectCategory(View v){
        suggestionButton.setChecked(v.getId() == suggestionButton.getId());
        problemButton.setChecked(v.getId() == problemButton.getId());
        complimentButton.setChecked(v.getId() == complimentButton.getId());
        questionButton.setChecked(v.getId() == questionButton.getId());
        mSelectedCategoryLayout = (JSACheckableLayout.LinearLayout) v;
    }

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectCategory(v);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The action bar and the cancel button are made visible only when the fragment is shown as
        // a dialog; when it is embedded, they keep the visibility set in the layout.
        if (getDialog() != null){
            actionBar.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            int width = getResources().getDimensionPixelSize(R.dimen.configure_dialog_max_width);
            // The width is the smaller of the configured maximum and three quarters of the screen
            // width. For a 1080 px screen, 1080*3/4 = 810, so a 600 px maximum gives 600.
            // Multiplying before dividing means integer division truncates only once.
            params.width = Math.min(width, metrics.widthPixels * 3/4);
            params.dimAmount = 0.5f;
            getDialog().getWindow().setAttributes(params);

        }
        // Runs after onActivityCreated, so a non-null user name or email from the user model
        // replaces any text restored from saved state.
        if (isAdded() && activityCreated){
            String name = mApplicationModel.mUserModel.getUserName();
            if (name != null){
                nameEditText.setText(name);
            }
            String email = mApplicationModel.mUserModel.getUserEmail();
            if (email != null){
                emailEditText.setText(email);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wraps the activity in AppTheme so the dialog uses the app theme; the window title is
        // removed, and onStart shows the layout's own action bar instead.
        ContextThemeWrapper bookThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        Dialog dialog = new Dialog(bookThemeWrapper);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injection runs at attach, before onActivityCreated and onStart, which use mDataHub and
        // mApplicationModel.
        JDHInjectUtil.inject(activity, this);
    }

    /**
     * Bundle keys written by onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String STATE_NAME = "state_name";
    private static final String STATE_EMAIL = "state_email";
    private static final String STATE_FEEDBACK = "state_feedback";
    private static final String STATE_FEEDBACK_CATEGORY = "state_feedback_category";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The category id is written only when a category is selected.
        if (mSelectedCategoryLayout != null){
            outState.putInt(STATE_FEEDBACK_CATEGORY, mSelectedCategoryLayout.getId());
        }
        outState.putString(STATE_EMAIL, emailEditText.getText().toString());
        outState.putString(STATE_NAME, nameEditText.getText().toString());
        outState.putString(STATE_FEEDBACK, feedbackEditText.getText().toString());

        // The form text is put into outState before the superclass saves its own state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes pending sends so their callbacks are no longer delivered to this fragment,
        // then closes any progress dialog that is still showing.
        subscriptionPool.unsubscribeAll();
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
