/*
 * Sign-in screen fragment offering email/password login and Facebook login, both handled by
 * ENZDataHub through Rx observables collected in a subscription pool. Each attempt either shows a
 * progress dialog, which dismissProgressDialog removes, or relies on the Facebook SDK callback. On
 * the result it re-enables the buttons, and then it either tells the FragmentListener about
 * success or shows a toast. The listener is the parent fragment or the host activity, resolved in
 * onActivityCreated. Views are bound from onCreateView until onDestroyView, while subscriptions
 * live until onDestroy, which is why the result callbacks check for unbound views.
 */
package com.ixvidex.essentialnz.ui.yourtrip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ixvidex.essentialnz.R;
import com.ixvidex.essentialnz.core.ENZApplication;
import com.ixvidex.essentialnz.core.ENZApplicationModel;
import com.ixvidex.essentialnz.hub.ENZDataHub;
import com.ixvidex.essentialnz.ui.base.fragments.ENZBaseFragment;
import com.ixvidex.essentialnz.utils.ENZTextUtil;

import javax.inject.Inject;

import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.util.JSAKeyboardUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;
import nz.co.meldavia.android.widget.JSAFontButton;
import nz.co.meldavia.android.widget.JSAFontEditText;
import nz.co.meldavia.android.widget.JSAFontTextView;
import nz.co.meldavia.android.widget.dialog.JSAProgressDialogFragment;
import nz.co.meldavia.android.widget.dialog.JSATextDialog;
import nz.co.jallavia.android.pool.JRXSubscriptionPool;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ENZSignInFragment extends ENZBaseFragment {
    /**
     * Tag under which the progress dialog is added. dismissProgressDialog finds it by this tag.
     */
    public static final String DIALOG_PROGRESS = "dialog_progress";

    // For communicating with the parent fragment
    public interface FragmentListener {
        void onSignedIn();

        void onSignInViewReady();
    }

    public interface ProvideSignInHintInterface {
        void onSignInViewReady();
    }

    @Bind(R.id.signin_button) JSAFontButton mSignInButton;
    @Bind(R.id.forgot_textview) JSAFontTextView mForgotTextView;
    @Bind(R.id.facebook_button) LoginButton mFacebookLoginButton;
    @Bind(R.id.create_new_account_textview) JSAFontTextView mCreateAccountTextView;
    @Bind(R.id.username_edittext) EditText mEmailEditText;
    @Bind(R.id.password_edittext) EditText mPasswordEditText;

    /**
     * Created in onCreateView. onActivityResult forwards Facebook login results to it.
     */
    private CallbackManager callbackManager;
    /**
     * Stays null if neither the parent fragment nor the host activity implements FragmentListener.
     */
    FragmentListener listener;
    private boolean activityCreated;

    /**
     * Collects the sign-in subscriptions so that onDestroy can cancel them all at once.
     */
    private final JRXSubscriptionPool subscriptionPool = new JRXSubscriptionPool();

    // Dagger injections
    @Inject ENZApplicationModel mApplicationModel;
    @Inject ENZDataHub mDataHub;

    public ENZSignInFragment() {
        // Nothing to do
    }

    public static ENZSignInFragment newInstance() {
        return new ENZSignInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.signin_fragment, container, false);

        ButterKnife.bind(this, rootView);

        // Attaching the button to this fragment makes the login activity's result come back
        // through this fragment's onActivityResult.
        mFacebookLoginButton.setFragment(this);

        callbackManager = CallbackManager.Factory.create();
        FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public final void onSuccess(final LoginResult loginResult) {
                // The Facebook access token is exchanged for an app sign-in by the data hub.
                final String accessToken = loginResult.getAccessToken().getToken();

                // Results are moved to the main thread because the callbacks touch views and show
                // toasts.
                subscriptionPool.subscribe(mDataHub.signInWithFacebook(accessToken).observeOn(AndroidSchedulers.mainThread()), new Action1<Boolean>() {
                    @Override
                    public void call(Boolean signedIn) {
                        // The buttons are re-enabled on every outcome. This lets the user try
                        // again after a failed sign-in.
                        if (mSignInButton != null) {
                            mFacebookLoginButton.setEnabled(true);
                            mSignInButton.setEnabled(true);
                        }

                        dismissProgressDialog();

                        if (signedIn) {
                            JSAKeyboardUtil.hideKeyboard(getHostActivity());
                            // A successful sign-in hands control to the parent or host through the
                            // listener.
                            listener.onSignedIn();
                        } else {
                            Toast toast = Toast.makeText(ENZSignInFragment.this.getHostActivity(), R.string.unable_to_sign_in, Toast.LENGTH_SHORT);
                            // The toast sits at the top of the screen, offset by 100dp converted
                            // to pixels.
                            toast.setGravity(Gravity.TOP, 0, JSADimensionUtil.dpToPx(100f, ENZApplication.getContext()));
                            toast.show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Something went wrong
                        LoginManager.getInstance().logOut();

                        throwable.printStackTrace();

                        if (mSignInButton != null) {
                            mFacebookLoginButton.setEnabled(true);
                            mSignInButton.setEnabled(true);
                        }

                        dismissProgressDialog();

                        Toast toast = Toast.makeText(ENZSignInFragment.this.getHostActivity(), R.string.unable_to_sign_in, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, JSADimensionUtil.dpToPx(100f, ENZApplication.getContext()));
                        toast.show();
                    }
                });
            }

            @Override
            public final void onCancel() {
                mFacebookLoginButton.setEnabled(true);
                mSignInButton.setEnabled(true);

                dismissProgressDialog();

                Toast toast = Toast.makeText(ENZSignInFragment.this.getHostActivity(), R.string.unable_to_sign_in, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, JSADimensionUtil.dpToPx(100f, ENZApplication.getContext()));
                toast.show();
            }

            @Override
            public final void onError(FacebookException exception) {
                // The exception message is logged only in debug builds.
                if (ENZApplication.isDebugMode()) {
                    Log.e("ENZSignInFragment", exception.getMessage());
                }
                // Besides removing any progress dialog, this re-enables only the Facebook button.
                dismissProgressDialog();

                JSATextDialog.DialogFragment dialogFragment = JSATextDialog.DialogFragment.newInstance(getHostActivity().getString(R.string.sorry), getHostActivity().getString(R.string.facebook_login_error));
                // Shown in a dialog tagged "facebook_error" instead of a toast.
                dialogFragment.show(getFragmentManager(), "facebook_error");
            }
        };

        // Register the login callback with the callback manager
        mFacebookLoginButton.registerCallback(callbackManager, facebookCallback);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A parent fragment that implements FragmentListener takes priority over the host
        // activity.
        Fragment parent = getParentFragment();
        if (parent instanceof ENZSignInFragment.FragmentListener) {
            listener = (ENZSignInFragment.FragmentListener) parent;
        } else {
            if (getHostActivity() instanceof ENZSignInFragment.FragmentListener) {
                listener = (ENZSignInFragment.FragmentListener) getHostActivity();
            }
        }

        mForgotTextView.setText(ENZTextUtil.appendLinkIcon(getString(R.string.forgot_password_), getHostActivity()));
        mForgotTextView.setText(ENZTextUtil.appendLinkIcon(getString(R.string.forgot_password_), getHostActivity()));
        mCreateAccountTextView.setText(ENZTextUtil.appendLinkIcon(getString(R.string.create_new_account), getHostActivity()));

        // Views exist and the listener is resolved from this point on.
        activityCreated = true;

        // Tells the listener the sign-in view is ready.
        listener.onSignInViewReady();
    }

    @Override
    public void onStart() {
        super.onStart();

        isAdded();
        // Reports a sign-in screen view to analytics on each start.
        ENZApplication.getAnalyticsTracker().trackSignIn();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the user is already signed in, onSignedIn is posted to the view's message queue, so
        // it runs after onResume returns instead of inside the lifecycle call.
        if (mApplicationModel.mUserModel.isSignedIn()) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSignedIn();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound view fields. Subscriptions may still deliver results until onDestroy.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here stops further result callbacks after the fragment is destroyed.
        subscriptionPool.unsubscribeAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook SDK processes the login result here and then calls facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles clicks on the sign-in button and the account links
     */
    @OnClick({R.id.signin_button, R.id.forgot_textview, R.id.facebook_button, R.id.create_new_account_textview})
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.signin_button:
                // First check if we have a network connection before proceeding with login
                if (!JSANetworkUtil.isConnected(ENZApplication.getContext())) {
                    Toast toast = Toast.makeText(getHostActivity(),
                            R.string.unable_to_sign_in_check_your_network_connection_, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, JSADimensionUtil.dpToPx(100f, ENZApplication.getContext()));
                    toast.show();
                } else {
                    // The inputs are read through findViewById and cast to JSAFontEditText instead
                    // of through the bound fields.
                    String username = ((JSAFontEditText) getView().findViewById(R.id.username_edittext)).getText().toString();
                    String password = ((JSAFontEditText) getView().findViewById(R.id.password_edittext)).getText().toString();

                    JSAProgressDialogFragment dialog = JSAProgressDialogFragment.newInstance(getString(R.string.signing_in_));
                    // The dialog cannot be cancelled by the user. It goes away only through
                    // dismissProgressDialog.
                    dialog.setCancelable(false);
                    dialog.show(getFragmentManager(), DIALOG_PROGRESS);

                    // Disabled until the result arrives, so the same credentials are not submitted
                    // twice.
                    mSignInButton.setEnabled(false);

                    subscriptionPool.subscribe(mDataHub.signInWithEmail(username, password).observeOn(AndroidSchedulers.mainThread()), new Action1<Boolean>() {
                        @Override
                        public void call(Boolean signedIn) {
                            // The buttons are re-enabled on every outcome, as in the Facebook
                            // flow.
                            if (mSignInButton != null) {
                                mFacebookLoginButton.setEnabled(true);
                                mSignInButton.setEnabled(true);
                            }

                            dismissProgressDialog();

                            if (signedIn) {
                                JSAKeyboardUtil.hideKeyboard(getHostActivity());
                                listener.onSignedIn();
                            } else {
                                Toast toast = Toast.makeText(ENZSignInFragment.this.getHostActivity(), R.string.unable_to_sign_in, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP, 0, JSADimensionUtil.dpToPx(100f, ENZApplication.getContext()));
                                toast.show();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Unlike the Facebook error path, there is no SDK logout here.
                            throwable.printStackTrace();

                            if (mSignInButton != null) {
                                mFacebookLoginButton.setEnabled(true);
                                mSignInButton.setEnabled(true);
                            }

                            dismissProgressDialog();

                            Toast toast = Toast.makeText(ENZSignInFragment.this.getHostActivity(), R.string.unable_to_sign_in, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP, 0, JSADimensionUtil.dpToPx(100f, ENZApplication.getContext()));
                            toast.show();
                        }
                    });

                }
                break;
            case R.id.forgot_textview:
                // Both links open the web sign-in pages with ACTION_VIEW, and the create-account
                // link adds a signup tab parameter.
                Intent forgotIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.travel-portal.example/int/utilities/signin-or-signup/"));
                startActivity(forgotIntent);
                break;
            case R.id.create_new_account_textview:
                Intent createNewAccountIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.travel-portal.example/int/utilities/signin-or-signup/?tab=signup"));
                startActivity(createNewAccountIntent);
                break;
        }
    }

    final void dismissProgressDialog() {
        // Ensure we don't try to remove non-existent dialogs
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(DIALOG_PROGRESS);
            if (dialog != null) {
                // dismissAllowingStateLoss avoids the exception that dismiss would throw if the
                // result arrives after the activity saved its state.
                dialog.dismissAllowingStateLoss();
            }

            // Null after unbind, so the button is only re-enabled while the views are bound.
            if (mFacebookLoginButton != null) {
                mFacebookLoginButton.setEnabled(true);
            }
        }
    }

    /**
     * Requires bound views, meaning it must be called between onCreateView and onDestroyView.
     * Focus moves to the password so the user can type it next.
     */
    public final void prefillEmail(String email) {
        mEmailEditText.setText(email);
        mPasswordEditText.requestFocus();
    }
}
