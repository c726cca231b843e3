// Stand-in for Google Play services' IdentityProviders (play-services-auth): the account types a
// hint request can ask for.
package com.google.android.gms.auth.api.credentials;

public final class IdentityProviders {
    public static final String GOOGLE = "https://accounts.google.com";

    private IdentityProviders() {
    }
}
