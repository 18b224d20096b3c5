/*
 * Rebuilds a ParcelableAuthResult from a parcel written by ParcelableAuthResult.writeToParcel. The
 * header gives the offset where the record ends. The loop then reads tagged fields up to that
 * offset, mapping id 1 to the user, id 2 to the additional user info and id 3 to the credential.
 * The three values go to the package-private constructor.
 */
package auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.auth.credential.GitHubProfile;

import parcel.ParcelReader;

public final class AuthResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        // Each value stays null when its field id is absent, so a parcel that lacks a field still
        // decodes to a result with that member null.
        FirebaseUserImpl firebaseUserImpl = null;
        AdditionalUserInfo additionalUserInfo = null;
        GitHubProfile gitHubProfile = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    firebaseUserImpl = ParcelReader.readParcelable(parcel, header, FirebaseUserImpl.CREATOR);
                    break;
                case 2:
                    additionalUserInfo = ParcelReader.readParcelable(parcel, header, AdditionalUserInfo.CREATOR);
                    break;
                case 3:
                    gitHubProfile = ParcelReader.readParcelable(parcel, header, GitHubProfile.CREATOR);
                    break;
                default:
                    // Ids other than 1 to 3 are skipped rather than rejected, so a parcel with
                    // extra fields still decodes.
                    ParcelReader.skipField(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableAuthResult(firebaseUserImpl, additionalUserInfo, gitHubProfile);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableAuthResult[size];
    }
}
