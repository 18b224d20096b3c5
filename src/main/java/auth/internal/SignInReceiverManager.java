/*
 * Coordinates one pending browser-based auth flow through a single shared instance. startSignIn
 * registers a local broadcast receiver for the auth intent action, and the registered flag
 * prevents a second receiver while one is pending. The static helpers rebuild a credential from a
 * received intent with parseVerifyAssertion and start sign-in, linking or reauthentication. Their
 * success and failure listeners complete the TaskSource and call unregisterReceiver, which resets
 * the flag so that a new flow can begin.
 */
package auth.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.auth.credential.AuthCredential;
import app.auth.credential.AuthResult;
import app.auth.credential.FirebaseUserBase;
import app.auth.credential.GitHubProfile;

import broadcast.LocalBroadcaster;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.bo;
import com.google.firebase.auth.FirebaseAuth;

import parcel.ParcelSerializer;
import tasks.TaskSource;

public final class SignInReceiverManager {

    /**
     * Created lazily by getInstance. unregisterReceiver reads it directly, so that call throws
     * NullPointerException if getInstance has never run.
     */
    private static SignInReceiverManager instance;
    private BroadcastReceiver receiver;
    private boolean registered = false;

    private SignInReceiverManager() {
    }

    public static SignInReceiverManager getInstance() {
        if (instance == null)
            instance = new SignInReceiverManager();
        return instance;
    }

    static void unregisterReceiver(Context context) {
        // The flag is cleared before the receiver is removed, so startSignIn accepts a new flow
        // even when no receiver is stored.
        instance.registered = false;
        if (instance.receiver != null)
            LocalBroadcaster.getInstance(context).unregister(instance.receiver);
        // Clearing the reference means that a second call skips the unregister step.
        instance.receiver = null;
    }

    // Signs in with the credential carried by the received intent.
    static void signInWithIntent(
            SignInReceiverManager manager, Intent intent, TaskSource taskSource, FirebaseAuth auth, Context context) {
        auth.h(parseVerifyAssertion(intent))
                .addSuccessListener(new SignInSuccessListener(manager, taskSource, context))
                .addFailureListener(new SignInFailureListener(manager, taskSource, context));
    }

    // Links the user with the credential carried by the received intent.
    static void linkWithIntent(
            SignInReceiverManager manager, Intent intent, TaskSource taskSource, FirebaseUserBase user, Context context) {
        user.linkWithCredential(parseVerifyAssertion(intent))
                .addSuccessListener(new TokenSuccessListener(manager, taskSource, context))
                .addFailureListener(new LinkFailureListener(manager, taskSource, context));
    }

    // Reauthenticates the user with the credential carried by the received intent.
    static void reauthenticateWithIntent(
            SignInReceiverManager manager, Intent intent, TaskSource taskSource, FirebaseUserBase user, Context context) {
        user.reauthenticateWithCredential(parseVerifyAssertion(intent))
                .addSuccessListener(new CredentialSuccessListener(manager, taskSource, context))
                .addFailureListener(new TokenFailureListener(manager, taskSource, context));
    }

    private final void registerReceiver(
            Activity activity, BroadcastReceiver broadcastReceiver) {
        // The receiver is stored before registration so that unregisterReceiver can later remove
        // the same object.
        receiver = broadcastReceiver;
        LocalBroadcaster.getInstance(activity).register(receiver,
                new IntentFilter("com.google.firebase.auth.ACTION_RECEIVE_FIREBASE_AUTH_INTENT"));
    }

    static final AuthCredential parseVerifyAssertion(Intent intent) {
        Preconditions.checkNotNull(intent);

        // The request is rebuilt from the intent extra under this key with its CREATOR.
        bo request = ParcelSerializer.readFromIntent(intent, "com.google.firebase.auth.internal.VERIFY_ASSERTION_REQUEST", bo.CREATOR);
        request.u0(true);

        return GitHubProfile.fromAssertionRequest(request);
    }

    public final boolean startSignIn(
            Activity activity, TaskSource<AuthResult> taskSource, FirebaseAuth auth, FirebaseUserBase user) {
        // Returns false without registering while a flow is pending, so two receivers never
        // compete for the same intent.
        if (!registered) {
            registerReceiver(activity, new AuthIntentReceiver(this, activity, taskSource, auth, user));
            // Stays true until one of the listeners calls unregisterReceiver.
            registered = true;
            return true;
        }
        return false;
    }
}
