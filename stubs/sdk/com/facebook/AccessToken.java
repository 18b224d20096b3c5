// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core), which is not served here.
// Only the members the app calls, and the SDK's setter of the current token. The current token is the Facebook
// session of this device: none unless one is set (the tests set one for an account of the stand-in server's data).
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    private static AccessToken current;

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
