/*
 * Rebuilds a UserProfile from a safe-parcel Parcel. Field 2 is read as the provider id, field 3 as
 * the email, field 4 as the email-verified flag and field 5 as the new-user flag. These go to the
 * package-private constructor, which also derives the photo Uri.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ProfileCreator implements Parcelable.Creator {
    @Override
    public final UserProfile createFromParcel(Parcel parcel) {
        String providerId     = null;
        boolean newUser       = false;
        int end               = SafeParcelReader.validateObjectHeader(parcel);
        boolean emailVerified = false;
        String email          = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // No case handles field id 1, so such a field, like any unknown id, is skipped; these
            // ids must match UserProfile.writeToParcel.
            switch (SafeParcelReader.getFieldId(header))
            {
                case 2:
                    String providerIdValue = SafeParcelReader.createString(parcel, header);
                    providerId             = providerIdValue;
                    break;

                case 3:
                    String emailValue = SafeParcelReader.createString(parcel, header);
                    email             = emailValue;
                    break;

                case 4:
                    boolean verifiedValue = SafeParcelReader.readBoolean(parcel, header);
                    emailVerified         = verifiedValue;
                    break;

                case 5:
                    boolean newUserValue = SafeParcelReader.readBoolean(parcel, header);
                    newUser              = newUserValue;
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Missing fields default to null or false; for example, a parcel with only field 3 yields
        // a profile with that email, a null provider id and both flags false.
        return new UserProfile(providerId, email, emailVerified, newUser);
    }

    @Override
    public final UserProfile[] newArray(int size) {
        return new UserProfile[size];
    }
}
