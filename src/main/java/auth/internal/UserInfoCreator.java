/*
 * Rebuilds a ProviderUserInfo from a parcel by reading tagged fields 1 to 8 up to the end offset
 * in the header. It then passes the values to the constructor, whose argument order differs from
 * the field ids.
 */
package auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class UserInfoCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new ProviderUserInfo[size];
    }


    @Override
    public final Object createFromParcel(Parcel parcel) {
        String providerId = null, uid = null, email = null, phoneNumber = null, displayName = null, photoUrl = null, tenantId = null;
        // Stays false when field 7 is absent. The string fields stay null in the same way.
        boolean isEmailVerified = false;

        int end = ParcelReader.readHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    providerId = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    uid = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    email = ParcelReader.readString(parcel, header);
                    break;
                case 4:
                    photoUrl = ParcelReader.readString(parcel, header);
                    break;
                case 5:
                    displayName = ParcelReader.readString(parcel, header);
                    break;
                case 6:
                    phoneNumber = ParcelReader.readString(parcel, header);
                    break;
                case 7:
                    isEmailVerified = ParcelReader.readBoolean(parcel, header);
                    break;
                case 8:
                    tenantId = ParcelReader.readString(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped, so parcels that carry extra fields still decode.
                    ParcelReader.skipField(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);

        // The parcel order is not the constructor order: displayName (field 5) comes before
        // photoUrl (field 4), and email (field 3) is the fifth argument. Keep this mapping if
        // either side changes.
        return new ProviderUserInfo(
                providerId,
                uid,
                displayName,
                photoUrl,
                email,
                phoneNumber,
                isEmailVerified,
                tenantId);
    }

}
