/*
 * Parcelable profile holding a provider id, an email, two flags and a photo Uri. The constructor
 * stores the four parceled values and derives the Uri. writeToParcel emits only those four, as
 * fields 2 to 5, which ProfileCreator reads back.
 */
package app.auth.credential;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class UserProfile extends AbstractSafeParcelable {
    private String providerId;

    private String email;

    /**
     * Never parceled; the constructor rebuilds it each time the profile is unparceled, so it is
     * null whenever email is null or empty.
     */
    private Uri photoUri;

    private boolean emailVerified;

    private boolean newUser;

    @RecentlyNullable
    public String getProviderId() {
        return this.providerId;
    }

    @RecentlyNullable
    public Uri getPhotoUri() {
        return this.photoUri;
    }

    public final boolean isEmailVerified() {
        return this.emailVerified;
    }

    public final boolean isNewUser() {
        return this.newUser;
    }

    UserProfile(String providerId, String email, boolean emailVerified, boolean newUser)
    {
        this.providerId = providerId;
        this.email = email;
        this.emailVerified = emailVerified;
        this.newUser = newUser;
        // TextUtils.isEmpty covers both null and empty, so Uri.parse is only reached with a
        // non-empty string.
        this.photoUri = TextUtils.isEmpty(this.email) ? null : Uri.parse(this.email);
    }

    @RecentlyNullable
    public final String getEmail() {
        return this.email;
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<UserProfile> CREATOR	= new ProfileCreator();

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags)
    {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field 1 is unused; with writeNull false, null strings are omitted, and ProfileCreator
        // then reads them back as null.
        SafeParcelWriter.writeString(parcel, 2, getProviderId(), false);
        SafeParcelWriter.writeString(parcel, 3, this.email, false);
        SafeParcelWriter.writeBoolean(parcel, 4, this.emailVerified);
        SafeParcelWriter.writeBoolean(parcel, 5, this.newUser);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
