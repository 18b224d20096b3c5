/*
 * Handles a failed reauthentication by failing the waiting TaskSource with the exception, then
 * releasing the shared receiver so that a new flow can start.
 */
package auth.internal;

import android.content.Context;

import tasks.FailureListener;
import tasks.TaskSource;

final class TokenFailureListener implements FailureListener {

    final TaskSource taskSource;
    final Context context;

    TokenFailureListener(
            SignInReceiverManager manager, TaskSource taskSource, Context context) {
        super();
        this.taskSource = taskSource;
        this.context = context;
    }

    @Override
    public final void onFailure(Exception exception) {
        taskSource.setException(exception);
        // This runs after the task has failed, so the caller sees the error even if unregistering
        // throws.
        SignInReceiverManager.unregisterReceiver(context);
    }
}
