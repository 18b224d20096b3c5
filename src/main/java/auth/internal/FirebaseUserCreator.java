/*
 * Rebuilds a FirebaseUserImpl from a parcel written by FirebaseUserImpl.writeToParcel. Each field
 * carries a numeric id from 1 to 12, and the loop stores each one in a local until the end offset
 * from the header is reached. The locals are then passed to the package-private constructor in the
 * writer's order. A field missing from the parcel leaves its local at null, or false for the MFA
 * flag.
 */
package auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.auth.credential.GitHubProfile;

import com.google.android.gms.internal.firebase_auth_api.an;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class FirebaseUserCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int paramInt) {
        return new FirebaseUserImpl[paramInt];
    }

    @Override
    public final Object createFromParcel(Parcel paramParcel) {
        // Stays false when field 10 is absent, because a primitive boolean cannot hold "unknown".
        boolean mfaEnabled = false;
        int end = ParcelReader.readHeader(paramParcel);
        an response = null;
        ProviderUserInfo providerUserInfo = null;
        String uid = null;
        String providerId = null;
        ArrayList<ProviderUserInfo> userInfos = null;
        ArrayList<String> providerIds = null;
        String version = null;
        // Kept as a Boolean so that a missing field 8 stays null, which makes
        // FirebaseUserImpl.isAnonymous work the value out again on first use.
        Boolean anonymous = null;
        UserMetadata userMetadata = null;
        GitHubProfile gitHubProfile = null;
        FactorInfoList enrolledFactors = null;
        while (paramParcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(paramParcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    response = ParcelReader.readParcelable(paramParcel, header, an.CREATOR);
                    continue;
                case 2:
                    // Field 2 holds the primary user info, which the writer takes from
                    // primaryUserInfo and not from the user info list.
                    providerUserInfo = ParcelReader.readParcelable(paramParcel, header, ProviderUserInfo.CREATOR);
                    continue;
                case 3:
                    uid = ParcelReader.readString(paramParcel, header);
                    continue;
                case 4:
                    providerId = ParcelReader.readString(paramParcel, header);
                    continue;
                case 5:
                    userInfos = ParcelReader.readTypedList(paramParcel, header, ProviderUserInfo.CREATOR);
                    continue;
                case 6:
                    providerIds = ParcelReader.readStringList(paramParcel, header);
                    continue;
                case 7:
                    version = ParcelReader.readString(paramParcel, header);
                    continue;
                case 8:
                    anonymous = ParcelReader.readBooleanObject(paramParcel, header);
                    continue;
                case 9:
                    userMetadata = ParcelReader.readParcelable(paramParcel, header, UserMetadata.CREATOR);
                    continue;
                case 10:
                    mfaEnabled = ParcelReader.readBoolean(paramParcel, header);
                    continue;
                case 11:
                    gitHubProfile = ParcelReader.readParcelable(paramParcel, header, GitHubProfile.CREATOR);
                    continue;
                case 12:
                    enrolledFactors = ParcelReader.readParcelable(paramParcel, header, FactorInfoList.CREATOR);
                    continue;
                default:
                    // Unknown ids are skipped, so parcels written with extra fields still decode.
                    ParcelReader.skipField(paramParcel, header);
                    continue;
            }
        }
        ParcelReader.ensureAtEnd(paramParcel, end);
        // The argument order must match the constructor's parameter order. For example, version
        // (field 7) is the seventh argument and mfaEnabled (field 10) the tenth, and a swap
        // between two String arguments would not be caught at compile time.
        return new FirebaseUserImpl(response, providerUserInfo, uid, providerId, userInfos, providerIds, version, anonymous, userMetadata, mfaEnabled, gitHubProfile, enrolledFactors);
    }
}
