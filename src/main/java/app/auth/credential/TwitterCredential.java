/*
 * Twitter credential holding a non-empty token and secret. It copies itself, writes both as
 * safe-parcel string fields 1 and 2, and places them in a bo together with a given API key.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth_api.bo;

public class TwitterCredential extends AuthCredential {

    private String token;

    private String secret;

    public static bo createRequest(TwitterCredential cred, String apiKey)
    {
        Preconditions.checkNotNull(cred);
        // The token fills the second bo slot, the provider id the third, the secret the fifth and
        // apiKey the seventh; the rest stay null.
        bo req = new bo(null, cred.token, cred.getProvider(), null, cred.secret, null, apiKey, null, null);
        return req;
    }

    TwitterCredential(String token, String secret)
    {
        this.token = Preconditions.checkNotEmpty(token);
        this.secret = Preconditions.checkNotEmpty(secret);
    }

    @Override
    public String getProvider()
    {
        return "twitter.com";
    }

    @RecentlyNonNull
    @Override
    public final AuthCredential copy() {
        return new TwitterCredential(this.token, this.secret);
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<TwitterCredential> CREATOR	= new TwitterCreator();

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags)
    {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.token, false);
        // Field ids 1 and 2 must stay in step with TwitterCreator, which maps 1 to the token and 2
        // to the secret.
        SafeParcelWriter.writeString(parcel, 2, this.secret, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
