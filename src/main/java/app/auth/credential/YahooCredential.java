/*
 * BaseCredential subtype requiring a non-empty email and passing the token to the superclass.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;

public class YahooCredential extends BaseCredential {
    public YahooCredential(@RecentlyNonNull String email, @RecentlyNonNull String token)
    {
        super(email, token);
    }
}
