/*
 * Wraps the outcome of an authentication: the user, extra provider details and an optional
 * credential. The public constructor derives the extra details and the credential from a
 * FirebaseUserImpl. The package-private constructor is used by AuthResultCreator when reading the
 * three fields back from a parcel.
 */
package auth.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.auth.credential.AuthCredential;
import app.auth.credential.AuthResult;
import app.auth.credential.FirebaseUserBase;
import app.auth.credential.GitHubProfile;

import com.google.android.gms.common.internal.Preconditions;

import java.util.List;

import parcel.ParcelWriter;

public final class ParcelableAuthResult implements AuthResult {

    public static final Parcelable.Creator<ParcelableAuthResult> CREATOR = new AuthResultCreator();
    private GitHubProfile credential;
    private AdditionalUserInfo additionalUserInfo;
    private FirebaseUserImpl user;

    public ParcelableAuthResult(FirebaseUserImpl user) {
        // A null user fails here, before any field is set.
        FirebaseUserImpl firebaseUser = Preconditions.checkNotNull(user);
        this.user = firebaseUser;
        List<ProviderUserInfo> userInfos = user.getUserInfos();
        additionalUserInfo = null;
        // The loop does not stop at the first match, so the last provider with non-empty raw user
        // info wins. With providers A (empty), B and C (both non-empty), C's id and raw info are
        // used.
        for (int i = 0; i < userInfos.size(); i++) {
            if (!TextUtils.isEmpty(userInfos.get(i).getRawUserInfo())) {
                additionalUserInfo = new AdditionalUserInfo(userInfos.get(i).getProviderId(), userInfos.get(i).getRawUserInfo(), user.isMfaEnabled());
            }
        }
        if (additionalUserInfo == null) {
            // When no provider has raw info, the extra details carry only the MFA flag.
            additionalUserInfo = new AdditionalUserInfo(user.isMfaEnabled());
        }
        credential = user.getCredential();
    }

    ParcelableAuthResult(
            FirebaseUserImpl user,
            AdditionalUserInfo additionalUserInfo,
            GitHubProfile credential) {
        // Takes the values as given, so any of them may be null when its parcel field was missing.
        this.user = user;
        this.additionalUserInfo = additionalUserInfo;
        this.credential = credential;
    }

    @Override
    public final AuthCredential getCredential() {
        return credential;
    }

    @Override
    public final FirebaseUserBase getUser() {
        return user;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The ids 1, 2 and 3 must match the cases in AuthResultCreator.
        int header = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeParcelable(parcel, 1, user, flags, false);
        ParcelWriter.writeParcelable(parcel, 2, additionalUserInfo, flags, false);
        ParcelWriter.writeParcelable(parcel, 3, credential, flags, false);
        ParcelWriter.finishHeader(parcel, header);
    }
}
