// Stand-in for the Facebook SDK's LoginManager (facebook-android-sdk 4.x). Facebook sign-in is a
// service that is not here: a login asks, by intent, for the Facebook app's sign-in screen, and
// reads the access token from its result (extra EXTRA_ACCESS_TOKEN). With no such app installed
// the login ends in onError.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";

    private static LoginManager sInstance;

    private AccessToken mCurrentAccessToken;
    private FacebookCallback<LoginResult> mCallback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * @throws FacebookException when the manager was not made by CallbackManager.Factory
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        mCallback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Facebook sign-in failed"));
        } else {
            mCurrentAccessToken = new AccessToken(token);
            callback.onSuccess(new LoginResult(mCurrentAccessToken));
        }
        return true;
    }

    /**
     * Permissions are passed on unchecked, whereas the real SDK throws FacebookException when a
     * publish or manage permission is asked for here.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        try {
            fragment.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        } catch (ActivityNotFoundException e) {
            if (mCallback != null) {
                mCallback.onError(new FacebookException("Facebook sign-in is not available: " + e.getMessage()));
            }
        }
    }

    /**
     * Clears only this manager's own token field; the real SDK also clears the app-wide current
     * access token and profile.
     */
    public void logOut() {
        mCurrentAccessToken = null;
    }
}
