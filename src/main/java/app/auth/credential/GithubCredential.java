/*
 * BaseCredential subtype where the token must be non-empty and the email goes to the superclass.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;

public final class GithubCredential extends BaseCredential
{
    public GithubCredential(@RecentlyNonNull String token, @RecentlyNonNull String email)
    {
        super(token, email);
    }
}
