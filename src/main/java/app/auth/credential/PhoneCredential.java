/*
 * BaseCredential subtype requiring a non-empty email and passing the access token to the
 * superclass.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;

public class PhoneCredential extends BaseCredential
{
    public PhoneCredential(@RecentlyNonNull String email, @RecentlyNonNull String accessToken)
    {
        super(email, accessToken);
    }
}
