/*
 * BaseCredential subtype whose token must be non-empty and whose access token goes to the
 * superclass.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;

public class FederatedCredential extends BaseCredential
{
    public FederatedCredential(@RecentlyNonNull String token, @RecentlyNonNull String accessToken, @RecentlyNonNull AuthProvider provider)
    {
        super(token, accessToken);
    }
}
