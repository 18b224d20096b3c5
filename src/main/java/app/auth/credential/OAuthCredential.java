/*
 * Final BaseCredential subtype requiring a non-empty token and passing the access token to the
 * superclass.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;

public final class OAuthCredential extends BaseCredential
{
    public OAuthCredential(@RecentlyNonNull String token, @RecentlyNonNull String accessToken)
    {
        super(token, accessToken);
    }
}
