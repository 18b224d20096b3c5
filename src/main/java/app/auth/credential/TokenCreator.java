/*
 * Rebuilds an IdTokenCredential from a safe-parcel Parcel. String fields 1, 2 and 4 and long field
 * 3 are read into locals and other ids are skipped. The locals are then passed to the constructor
 * in field-id order.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TokenCreator implements Parcelable.Creator
{
    @Override
    public final IdTokenCredential createFromParcel(Parcel parcel)
    {
        String second   = null;
        int end         = SafeParcelReader.validateObjectHeader(parcel);
        long longValue  = 0;
        String first    = null;
        String third    = null;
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
                    // An absent field 3 leaves this at 0 and absent string fields stay null; for
                    // example, fields 1 and 3 alone give first and this long set, with second and
                    // third null.
                    longValue   = SafeParcelReader.readLong(parcel, header);
                    break;

                case 4:
                    third       = SafeParcelReader.createString(parcel, header);
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IdTokenCredential(first, second, longValue, third);
    }

    @Override
    public final IdTokenCredential[] newArray(int size) {
        return new IdTokenCredential[size];
    }
}
