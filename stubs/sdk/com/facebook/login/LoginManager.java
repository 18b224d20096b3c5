// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login), which is not served here.
// Only the members the app calls. There is no Facebook login screen here: a login attempt ends at once in the
// registered callback, with the device's Facebook session (AccessToken's current token) when there is one, else
// in onError, as the real SDK reports a login that cannot run.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null && AccessToken.getCurrentAccessToken() != null) {
            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        } else if (callback != null) {
            callback.onError(new FacebookException("Facebook Login is not available: asked for " + permissions));
        }
    }

    /** Ends the device's Facebook session. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
