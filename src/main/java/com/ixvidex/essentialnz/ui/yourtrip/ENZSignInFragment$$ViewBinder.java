/*
 * ButterKnife binder for ENZSignInFragment that finds six required views in the inflated layout
 * and assigns them to the fragment's fields. Four of them get a DebouncingOnClickListener that
 * forwards to the fragment's single onClick, which picks the action by view id. The two text
 * inputs are only bound, and unbind sets every field back to null.
 */
package com.ixvidex.essentialnz.ui.yourtrip;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvidex.essentialnz.R;

public class ENZSignInFragment$$ViewBinder<T extends ENZSignInFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the given description when the id is not in the layout. The
		// same view is then cast to the field type.
		view = finder.findRequiredView(source, R.id.signin_button, "field 'mSignInButton' and method 'onClick'");
		target.mSignInButton = finder.castView(view, R.id.signin_button, "field 'mSignInButton'");
		// The debouncing listener drops quick repeat clicks before calling the fragment.
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(
					android.view.View v
				) {
					target.onClick(v);
				}
			});
		// Same pattern as the sign-in button: bind the field, then send clicks to the shared
		// onClick.
		view = finder.findRequiredView(source, R.id.forgot_textview, "field 'mForgotTextView' and method 'onClick'");
		target.mForgotTextView = finder.castView(view, R.id.forgot_textview, "field 'mForgotTextView'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(
					android.view.View v
				) {
					target.onClick(v);
				}
			});
		// The Facebook button's clicks also reach the fragment's onClick.
		view = finder.findRequiredView(source, R.id.facebook_button, "field 'mFacebookLoginButton' and method 'onClick'");
		target.mFacebookLoginButton = finder.castView(view, R.id.facebook_button, "field 'mFacebookLoginButton'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(
					android.view.View v
				) {
					target.onClick(v);
				}
			});
		view = finder.findRequiredView(source, R.id.create_new_account_textview, "field 'mCreateAccountTextView' and method 'onClick'");
		target.mCreateAccountTextView = finder.castView(view, R.id.create_new_account_textview, "field 'mCreateAccountTextView'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(
					android.view.View v
				) {
					target.onClick(v);
				}
			});
		// The email and password inputs get no click listener.
		view = finder.findRequiredView(source, R.id.username_edittext, "field 'mEmailEditText'");
		target.mEmailEditText = finder.castView(view, R.id.username_edittext, "field 'mEmailEditText'");
		view = finder.findRequiredView(source, R.id.password_edittext, "field 'mPasswordEditText'");
		target.mPasswordEditText = finder.castView(view, R.id.password_edittext, "field 'mPasswordEditText'");
	}

	@Override
	public void unbind(final T target) {
		// After unbind these fields are null. The fragment's async callbacks check mSignInButton
		// for null to detect this.
		target.mSignInButton = null;
		target.mForgotTextView = null;
		target.mFacebookLoginButton = null;
		target.mCreateAccountTextView = null;
		target.mEmailEditText = null;
		target.mPasswordEditText = null;
	}

}
