/*
 * Play Games credential wrapping one non-empty code. It copies itself, writes the code as
 * safe-parcel string field 1, and places it in a bo together with a given API key.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth_api.bo;

public class PlayGamesCredential extends AuthCredential
{
    public static bo createRequest(PlayGamesCredential cred, String apiKey)
    {
        Preconditions.checkNotNull(cred);
        // The code fills the sixth bo constructor slot, the provider id the third and apiKey the
        // seventh; the second slot, which other credentials fill with a token, stays null.
        bo req = new bo(null, null, cred.getProvider(), null, null, cred.code, apiKey, null, null);
        return req;
    }

    @Override
    public String getProvider()
    {
        return "playgames.google.com";
    }

    PlayGamesCredential(String code)
    {
        this.code = Preconditions.checkNotEmpty(code);
    }

    /**
     * It is declared after the constructor but is final, so it is assigned exactly once, there.
     */
    private final String code;

    @RecentlyNonNull
    @Override
    public final AuthCredential copy() {
        return new PlayGamesCredential(this.code);
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<PlayGamesCredential> CREATOR	= new PlayGamesCreator();

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags)
    {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.code, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
