/*
 * Rebuilds a GitHubProfile from a safe-parcel Parcel. Fields 1, 2, 3, 5, 6 and 7 are read as
 * strings and field 4 as a nested bo parcelable, while unknown ids are skipped. All seven values
 * go to the constructor in field-id order.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.bo;

public final class VerifyRequestCreator implements Parcelable.Creator
{
    @Override
    public final GitHubProfile createFromParcel(Parcel parcel)
    {
        bo request       = null;
        int end          = SafeParcelReader.validateObjectHeader(parcel);
        String second    = null;
        String sixth     = null;
        String fifth     = null;
        String fourth    = null;
        String third     = null;
        String first     = null;
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                case 1:
                    first     = SafeParcelReader.createString(parcel, header);
                    break;

                case 2:
                    second    = SafeParcelReader.createString(parcel, header);
                    break;

                case 3:
                    third     = SafeParcelReader.createString(parcel, header);
                    break;

                case 4:
                    // createParcelable hands this field's bytes to bo.CREATOR and moves the parcel
                    // past the field; if field 4 is absent, request stays null.
                    request   = SafeParcelReader.createParcelable(parcel, header, bo.CREATOR);
                    break;

                case 5:
                    fourth    = SafeParcelReader.createString(parcel, header);
                    break;

                case 6:
                    fifth     = SafeParcelReader.createString(parcel, header);
                    break;

                case 7:
                    sixth     = SafeParcelReader.createString(parcel, header);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // For example, fields 1, 4 and 7 alone give first, request and sixth set, while second
        // through fifth are null.
        return new GitHubProfile(first, second, third, request, fourth, fifth, sixth);
    }

    @Override
    public final GitHubProfile[] newArray(int size) {
        return new GitHubProfile[size];
    }
}
