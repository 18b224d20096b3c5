/*
 * Gives page scripts in a WebView one method that passes a token to the sign-in screen. The screen
 * is held through a weak reference, so the bridge does not keep it alive.
 */
package notifications2;

import android.webkit.JavascriptInterface;

import com.talberex.user.views.SignInActivity;

import java.lang.ref.WeakReference;

public final class JavaScriptBridge {
    private final WeakReference<SignInActivity> activityRef;

    @JavascriptInterface
    public final void showApiKey(String token) {
        SignInActivity activity = (SignInActivity)this.activityRef.get();
        if (activity != null) {
            activity.completeLogin(token);
        }

        // The reference is cleared after the first call, so any later call finds no activity and
        // does nothing.
        this.activityRef.clear();
    }

    public JavaScriptBridge(SignInActivity activity) {
        this.activityRef = new WeakReference(activity);
    }
}
