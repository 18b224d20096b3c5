// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here.
// Only the members the app calls. There is no provider sign-in page here: there is never a pending sign-in
// result, and a sign-in with a provider ends at once with the account set for that provider by
// setProviderAccount (the tests set one for an account of the stand-in server's data), else in the Task's failure.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, AuthResult> accounts = new HashMap<>();

    private FirebaseAuth() {
    }

    /** The account that the provider's sign-in page signs in here (null: none). */
    public static void setProviderAccount(String providerId, String idToken, String accessToken, String displayName, String email) {
        if (idToken == null) {
            INSTANCE.accounts.remove(providerId);
            return;
        }
        FirebaseUser user = new FirebaseUser() {
            public String getDisplayName() {
                return displayName;
            }

            public String getEmail() {
                return email;
            }
        };
        OAuthCredential credential = new OAuthCredential() {
            public String getIdToken() {
                return idToken;
            }

            public String getAccessToken() {
                return accessToken;
            }
        };
        INSTANCE.accounts.put(providerId, new AuthResult() {
            public FirebaseUser getUser() {
                return user;
            }

            public AuthCredential getCredential() {
                return credential;
            }
        });
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** No sign-in was ever started in another activity, so there is nothing pending. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        if (accounts.containsKey(provider.getProviderId())) {
            return Tasks.forResult(accounts.get(provider.getProviderId()));
        }
        return Tasks.forException(new IllegalStateException(
                "Firebase Auth is not available: sign-in with " + provider.getProviderId() + " cannot run"));
    }
}
