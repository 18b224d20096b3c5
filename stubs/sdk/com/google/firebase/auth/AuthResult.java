// Stand-in for Firebase Auth's AuthResult (com.google.firebase:firebase-auth), which is not served here.
// Only the members the app calls.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();

    AuthCredential getCredential();
}
