/*
 * BaseCredential subclass built from an email and password; each with method returns the same
 * instance, so calls can be chained.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;

public final class ChainableCredential extends BaseCredential
{
    /**
     * The email must be non-empty because BaseCredential checks it; the password becomes the
     * superclass's token argument.
     */
    public ChainableCredential(@RecentlyNonNull String email, @RecentlyNonNull String password)
    {
        super(email, password);
    }

    @RecentlyNonNull
    public final ChainableCredential withEmail(@RecentlyNonNull String email) {
        return this;
    }

    @RecentlyNonNull
    public final ChainableCredential withCredential(@RecentlyNonNull AuthCredential credential) {
        return this;
    }

    @RecentlyNonNull
    public final ChainableCredential withTenant(@RecentlyNonNull String tenantId) {
        return this;
    }
}
