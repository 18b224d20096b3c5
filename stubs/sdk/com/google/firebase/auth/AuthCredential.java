// Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth), which is not served here.
// The base type of the credentials; the app only checks which kind it got.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
