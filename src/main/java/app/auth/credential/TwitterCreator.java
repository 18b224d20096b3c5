/*
 * Rebuilds a TwitterCredential from a safe-parcel Parcel by reading the token from string field 1
 * and the secret from field 2, skipping other ids.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TwitterCreator implements Parcelable.Creator {
    @Override
    public final TwitterCredential createFromParcel(Parcel parcel) {
        String token  = null;
        int end       = SafeParcelReader.validateObjectHeader(parcel);
        String secret = null;
        // A repeated field id overwrites the value read earlier.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                case 1:
                    String tokenValue = SafeParcelReader.createString(parcel, header);
                    token             = tokenValue;
                    break;

                case 2:
                    String secretValue = SafeParcelReader.createString(parcel, header);
                    secret             = secretValue;
                    break;

                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // TwitterCredential's constructor runs checkNotEmpty on both values, so a parcel missing
        // either field, or holding an empty string there, throws here instead of producing a
        // half-filled credential.
        return new TwitterCredential(token, secret);
    }

    @Override
    public final TwitterCredential[] newArray(int size) {
        return new TwitterCredential[size];
    }
}
