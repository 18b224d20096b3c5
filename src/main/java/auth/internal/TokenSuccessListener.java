/*
 * Completes a pending link operation, as used by SignInReceiverManager.linkWithIntent. It hands
 * the AuthResult to the waiting TaskSource and then unregisters the shared receiver.
 */
package auth.internal;

import android.content.Context;

import app.auth.credential.AuthResult;

import tasks.SuccessListener;
import tasks.TaskSource;

final class TokenSuccessListener implements SuccessListener {

    final TaskSource taskSource;
    final Context context;

    TokenSuccessListener(
            SignInReceiverManager manager, TaskSource taskSource, Context context) {
        super();
        this.taskSource = taskSource;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object result) {
        AuthResult authResult = (AuthResult) result;
        taskSource.setResult(authResult);
        // Resets the manager's registered flag, so startSignIn will accept another flow.
        SignInReceiverManager.unregisterReceiver(context);
    }
}
