/*
 * Abstract parcelable user model. Subclasses supply the identity, profile, provider list, enrolled
 * factors and metadata through the abstract accessors. The two concrete methods turn a credential
 * into an auth Task. Both reject a null credential, then hand this user and the credential to the
 * FirebaseAuth instance for the app that getApp returns, so their result depends on getApp
 * returning a usable FirebaseApp.
 */
package app.auth.credential;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.internal.firebase_auth_api.an;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public abstract class FirebaseUserBase extends AbstractSafeParcelable implements ProviderInfo
{
    @RecentlyNonNull
    public abstract FirebaseUserBase detachUser();

    public abstract String getProviderIdName();

    @RecentlyNonNull
    public abstract String getUid();

    @RecentlyNullable
    public abstract String getDisplayName();

    @RecentlyNullable
    public abstract String getPhotoUrl();

    public abstract boolean isAnonymous();

    @RecentlyNullable
    public abstract String getPhoneNumber();

    public abstract FirebaseUserBase linkProviders(@RecentlyNonNull List<? extends ProviderInfo> lhs);

    public abstract FirebaseApp getApp();

    @RecentlyNonNull
    public abstract String getTenantId();

    public abstract List<? extends ProviderInfo> getProviderInfos();

    public abstract MultiFactorInfo getAuthCredential();

    public abstract void setEnrolledFactors(@RecentlyNonNull List<FactorInfo> factors);

    @RecentlyNullable
    public abstract List<String> getEnrolledFactors();

    public abstract an getMetadata();

    public abstract void setMetadata(an metadata);

    public Task<AuthResult> reauthenticate(@RecentlyNonNull AuthCredential rhs)
    {
        // Preconditions.checkNotNull throws NullPointerException here, before any FirebaseAuth
        // lookup happens.
        Preconditions.checkNotNull(rhs);
        return FirebaseAuth.getInstance(getApp()).w(this, rhs);
    }

    /**
     * Mirrors reauthenticate with the same null check, but routes through a different FirebaseAuth
     * method.
     */
    public Task<AuthResult> linkCredential(@RecentlyNonNull AuthCredential lhs)
    {
        Preconditions.checkNotNull(lhs);
        return FirebaseAuth.getInstance(getApp()).v(this, lhs);
    }
}
