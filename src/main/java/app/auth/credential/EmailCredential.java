/*
 * BaseCredential subtype built from an email, which must be non-empty, and a key.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;

public class EmailCredential extends BaseCredential
{
    public EmailCredential(@RecentlyNonNull String email, @RecentlyNonNull String key)
    {
        super(email, key);
    }
}
