// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth), which is not served here.
// Only the members the app calls.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getDisplayName();

    public abstract String getEmail();
}
