// Stand-in for the Facebook SDK's LoginButton (facebook-android-sdk 4.x): a plain Button that starts
// a Facebook login (see LoginManager) from its fragment when clicked. A click listener set on it runs
// as well, before the login starts.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class LoginButton extends Button {
    private Fragment mFragment;
    private OnClickListener mExternalListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExternalListener != null) {
                    mExternalListener.onClick(v);
                }
                if (mFragment != null) {
                    getLoginManager().logInWithReadPermissions(mFragment, Collections.<String>emptyList());
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mExternalListener = listener;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        getLoginManager().registerCallback(callbackManager, callback);
    }
}
