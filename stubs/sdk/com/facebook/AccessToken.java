// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core), which is not served here.
// Only the members the app calls. Nobody is ever signed in to Facebook here, so there is no current token.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
