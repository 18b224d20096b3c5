// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here.
// Only the members the app calls. It signs no one in: there is never a pending sign-in result,
// and a sign-in with a provider always ends in the returned Task's failure.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** No sign-in was ever started in another activity, so there is nothing pending. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return Tasks.forException(new IllegalStateException(
                "Firebase Auth is not available: sign-in with " + provider.getProviderId() + " cannot run"));
    }
}
