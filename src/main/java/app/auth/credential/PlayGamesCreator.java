/*
 * Rebuilds a PlayGamesCredential from a safe-parcel Parcel by reading string field 1 as the code
 * and skipping other field ids.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PlayGamesCreator implements Parcelable.Creator
{
    @Override
    public final PlayGamesCredential createFromParcel(Parcel parcel)
    {
        String code = null;
        int end     = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                case 1:
                    String value = SafeParcelReader.createString(parcel, header);
                    code         = value;
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // If field 1 was absent or empty, code is null or empty and the PlayGamesCredential
        // constructor's checkNotEmpty throws, so no credential without a code is built.
        return new PlayGamesCredential(code);
    }

    @Override
    public final PlayGamesCredential[] newArray(int size) {
        return new PlayGamesCredential[size];
    }
}
