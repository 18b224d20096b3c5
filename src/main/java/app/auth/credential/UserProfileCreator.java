/*
 * Rebuilds an AdditionalUserInfo from a safe-parcel Parcel. String fields 1, 2, 4, 6 and 7 and
 * boolean fields 3 and 5 are read into locals and other ids are skipped. The locals are then
 * passed to the constructor.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class UserProfileCreator implements Parcelable.Creator
{
    @Override
    public final AdditionalUserInfo createFromParcel(Parcel parcel)
    {
        String fifth                = null;
        // The header gives the end position of this object; the loop reads only up to it, and
        // ensureAtEnd then throws if a field length carried reading past it.
        int end                     = SafeParcelReader.validateObjectHeader(parcel);
        boolean firstFlag           = false;
        boolean secondFlag          = false;
        String fourth               = null;
        String third                = null;
        String second               = null;
        String first                = null;
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                case 1:
                    first       = SafeParcelReader.createString(parcel, header);
                    break;

                case 2:
                    second      = SafeParcelReader.createString(parcel, header);
                    break;

                case 3:
                    firstFlag   = SafeParcelReader.readBoolean(parcel, header);
                    break;

                case 4:
                    third       = SafeParcelReader.createString(parcel, header);
                    break;

                case 5:
                    secondFlag  = SafeParcelReader.readBoolean(parcel, header);
                    break;

                case 6:
                    fourth      = SafeParcelReader.createString(parcel, header);
                    break;

                case 7:
                    fifth       = SafeParcelReader.createString(parcel, header);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments run in field-id order: a parcel with field 3 true and field 6 set passes
        // firstFlag true in the third slot and that string in the sixth, with unsent strings null
        // and unsent flags false.
        return new AdditionalUserInfo(first, second, firstFlag, third, secondFlag, fourth, fifth);
    }

    @Override
    public final AdditionalUserInfo[] newArray(int size) {
        return new AdditionalUserInfo[size];
    }
}
