/*
 * A final FirebaseAuth subclass whose one constructor passes the given App straight to the
 * superclass.
 */
package auth.internal;

import com.google.firebase.auth.FirebaseAuth;

import core.App;

public final class AuthInstance extends FirebaseAuth {

    public AuthInstance(App app) {
        super(app);
    }

}
