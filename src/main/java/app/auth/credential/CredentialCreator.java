/*
 * Rebuilds a PhoneAuthCredential from a safe-parcel Parcel by reading string fields 1 and 2 into
 * locals, skipping any other field ids, and passing both strings to the constructor in field-id
 * order.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CredentialCreator implements Parcelable.Creator
{
    @Override
    public final PhoneAuthCredential createFromParcel(Parcel parcel)
    {
        String first   = null;
        int end        = SafeParcelReader.validateObjectHeader(parcel);
        String second  = null;
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                case 1:
                    first  = SafeParcelReader.createString(parcel, header);
                    break;

                case 2:
                    second = SafeParcelReader.createString(parcel, header);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // ensureAtEnd throws when reading ran past the end recorded by the header, so a malformed
        // field length surfaces as an exception rather than as a bad object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PhoneAuthCredential(first, second);
    }

    @Override
    public final PhoneAuthCredential[] newArray(int size) {
        return new PhoneAuthCredential[size];
    }
}
