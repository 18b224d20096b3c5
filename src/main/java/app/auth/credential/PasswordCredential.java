/*
 * Final BaseCredential subtype requiring a non-empty email and passing the password text to the
 * superclass.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;

public final class PasswordCredential extends BaseCredential
{
    public PasswordCredential(@RecentlyNonNull String email, @RecentlyNonNull String passwordText)
    {
        super(email, passwordText);
    }
}
