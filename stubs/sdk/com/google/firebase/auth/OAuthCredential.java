// Stand-in for Firebase Auth's OAuthCredential (com.google.firebase:firebase-auth), which is not served here.
// Only the members the app calls.
package com.google.firebase.auth;

public abstract class OAuthCredential extends AuthCredential {
    public abstract String getIdToken();

    public abstract String getAccessToken();
}
