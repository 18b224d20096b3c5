/*
 * An immutable pair of last sign-in and creation timestamps. It can be exported as a JSON object
 * and written to a parcel under ids 1 and 2, which UserMetadataCreator reads back.
 */
package auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.auth.credential.ParcelableProvider;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelWriter;

public final class UserMetadata implements ParcelableProvider {

    public static final Parcelable.Creator<UserMetadata> CREATOR = new UserMetadataCreator();

    private final long lastSignInTimestamp;

    private final long creationTimestamp;

    public UserMetadata(
            long lastSignInTimestamp,
            long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }

    /**
     * Uses the keys "lastSignInTimestamp" and "creationTimestamp", which readers of this JSON must
     * match.
     */
    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();

        // A JSONException is caught and ignored, so toJson never throws. The object is returned
        // with whatever keys were added before the failure.
        try {
            jSONObject.put("lastSignInTimestamp", lastSignInTimestamp);
            jSONObject.put("creationTimestamp", creationTimestamp);
        } catch (JSONException e) {

        }

        return jSONObject;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field 1 is the last sign-in time and field 2 the creation time. The reader must use the
        // same ids.
        int header = ParcelWriter.beginHeader(dest);
        ParcelWriter.writeLong(dest, 1, lastSignInTimestamp);
        ParcelWriter.writeLong(dest, 2, creationTimestamp);
        ParcelWriter.finishHeader(dest, header);
    }

}
