/*
 * GitHub credential holding one non-empty token. It can be copied, written to a safe parcel as
 * string field 1, and passed into a bo together with a given API key.
 */
package app.auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth_api.bo;

public class GitHubTokenCredential extends AuthCredential {

    private String token;

    public static bo createRequest(GitHubTokenCredential cred, String apiKey)
    {
        Preconditions.checkNotNull(cred);
        // Only three constructor slots are filled: the token second, the provider id third and
        // apiKey seventh; all others stay null.
        bo req = new bo(null, cred.token, cred.getProvider(), null, null, null, apiKey, null, null);
        return req;
    }

    GitHubTokenCredential(String token)
    {
        this.token = Preconditions.checkNotEmpty(token);
    }

    @Override
    public String getProvider()
    {
        return "github.com";
    }

    @RecentlyNonNull
    @Override
    public final AuthCredential copy() {
        return new GitHubTokenCredential(this.token);
    }

    @RecentlyNonNull
    public static final Parcelable.Creator<GitHubTokenCredential> CREATOR = new GitHubTokenCreator();

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int flags)
    {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull set to false a null value would omit the field, but the constructor
        // already rejects a null or empty token; field id 1 must match what CREATOR reads.
        SafeParcelWriter.writeString(parcel, 1, this.token, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
