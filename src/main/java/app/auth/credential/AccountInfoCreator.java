/*
 * Rebuilds a UserAccount from a safe-parcel Parcel. It reads the object header to learn where the
 * object ends, then loops over tagged fields. Each known field id is stored in a local and unknown
 * ids are skipped. Finally the locals go to the UserAccount constructor, and fields missing from
 * the parcel keep their defaults of null, false or 0.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AccountInfoCreator implements Parcelable.Creator
{
    @Override
    public final UserAccount createFromParcel(Parcel parcel)
    {
        String third                = null;
        String fourth               = null;
        // validateObjectHeader returns the position where this object's data ends; the loop stops
        // there so bytes after the object stay unread.
        int end                     = SafeParcelReader.validateObjectHeader(parcel);
        String fifth                = null;
        boolean firstFlag           = false;
        boolean secondFlag          = false;
        String sixth                = null;
        String seventh              = null;
        int number                  = 0;
        String second               = null;
        String first                = null;
        // Each pass reads one field header; if an id appears twice, the later value overwrites the
        // earlier one.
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
                    third       = SafeParcelReader.createString(parcel, header);
                    break;

                case 4:
                    fourth      = SafeParcelReader.createString(parcel, header);
                    break;

                case 5:
                    firstFlag   = SafeParcelReader.readBoolean(parcel, header);
                    break;

                case 6:
                    fifth       = SafeParcelReader.createString(parcel, header);
                    break;

                case 7:
                    secondFlag  = SafeParcelReader.readBoolean(parcel, header);
                    break;

                case 8:
                    sixth       = SafeParcelReader.createString(parcel, header);
                    break;

                case 9:
                    number      = SafeParcelReader.readInt(parcel, header);
                    break;

                case 10:
                    seventh     = SafeParcelReader.createString(parcel, header);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field-id order, 1 through 10, so a parcel carrying field 5 true and
        // field 9 set to 3 yields firstFlag true and number 3, with every other slot at its
        // default.
        return new UserAccount(first, second, third, fourth, firstFlag, fifth, secondFlag, sixth, number, seventh);
    }

    @Override
    public final UserAccount[] newArray(int size) {
        return new UserAccount[size];
    }
}
