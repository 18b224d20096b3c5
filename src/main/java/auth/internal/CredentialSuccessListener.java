/*
 * Completes a pending reauthentication. Used by SignInReceiverManager.reauthenticateWithIntent, it
 * passes the successful result to the waiting TaskSource and then releases the shared broadcast
 * receiver.
 */
package auth.internal;

import android.content.Context;

import app.auth.credential.AuthResult;

import tasks.SuccessListener;
import tasks.TaskSource;

final class CredentialSuccessListener implements SuccessListener {

    final TaskSource taskSource;
    final Context context;

    CredentialSuccessListener(
            SignInReceiverManager manager, TaskSource taskSource, Context context) {
        super();
        this.taskSource = taskSource;
        this.context = context;
    }


    @Override
    public final void onSuccess(Object result) {
        AuthResult authResult = (AuthResult) result;
        taskSource.setResult(authResult);

        // Unregistering clears the manager's registered flag, so a later startSignIn can register
        // a new receiver.
        SignInReceiverManager.unregisterReceiver(context);
    }
}
