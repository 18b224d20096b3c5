/*
 * Final PhoneCredential subtype whose constructor requires a non-empty email and passes the access
 * token to the superclass.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;

public final class SamlCredential extends PhoneCredential {
    public SamlCredential(@RecentlyNonNull String email, @RecentlyNonNull String accessToken, String detail)
    {
        super(email, accessToken);
    }
}
