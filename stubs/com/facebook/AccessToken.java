// Stand-in for the Facebook SDK's AccessToken (facebook-android-sdk 4.x): the token a login hands
// back, which the app sends on to its own server.
package com.facebook;

public final class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
