/*
 * Credential base that passes the access token to its superclass and rejects a null or empty
 * email.
 */
package app.auth.credential;

import com.google.android.gms.common.internal.Preconditions;

public class BaseCredential extends h9.e_2
{
    public BaseCredential(String email, String accessToken)
    {
        super(accessToken);
        Preconditions.checkNotEmpty(email);
    }
}
