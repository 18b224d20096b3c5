/*
 * Holds a signed-in user built either from a parcel, through FirebaseUserCreator, or from an App
 * and a provider list. linkProviders splits the providers into the full user info list, the
 * non-"firebase" provider ids and one primary entry. Profile getters read from that primary entry.
 * The user and tenant ids come from the object set by setMetadata(an), and the anonymous flag is
 * worked out lazily from the provider count and the token's sign-in provider. writeToParcel writes
 * the fields under ids 1 to 12, which FirebaseUserCreator reads back.
 */
package auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.auth.credential.FactorInfo;
import app.auth.credential.FirebaseUserBase;
import app.auth.credential.GitHubProfile;
import app.auth.credential.IdTokenCredential;
import app.auth.credential.MultiFactorInfo;
import app.auth.credential.ParcelableProvider;
import app.auth.credential.ProviderInfo;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.an;

import core.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import parcel.ParcelWriter;

public final class FirebaseUserImpl extends FirebaseUserBase {
    public static final Parcelable.Creator<FirebaseUserImpl> CREATOR = new FirebaseUserCreator();

    /**
     * getUid and getTenantId dereference this without a check, so they throw NullPointerException
     * until it has been set.
     */
    private an response;

    /**
     * Chosen by linkProviders. getProviderId, getDisplayName, getPhoneNumber and getProviderIdName
     * all read from it.
     */
    private ProviderUserInfo primaryUserInfo;

    /**
     * In the public constructor this holds the App name, which getApp uses to look the App up
     * again. getUid does not read it.
     */
    private final String uid;

    private String providerId;

    /**
     * Holds every linked provider, including the "firebase" entry. Its size decides isAnonymous.
     */
    private List<ProviderUserInfo> userInfos;

    /**
     * Holds the provider ids in list order, with "firebase" left out.
     */
    private List<String> providerIds;

    private String version;

    /**
     * Null means "not yet worked out"; isAnonymous fills it in on demand.
     */
    private Boolean anonymous;

    private UserMetadata metadata;

    private boolean mfaEnabled;

    private GitHubProfile credential;

    private FactorInfoList enrolledFactors;

    /**
     * Used by FirebaseUserCreator. It stores every argument as given, with no null checks.
     */
    FirebaseUserImpl(an response, ProviderUserInfo primaryUserInfo, String uid, String providerId, List<ProviderUserInfo> userInfos, List<String> providerIds, String version, Boolean anonymous,
                     UserMetadata metadata, boolean mfaEnabled, GitHubProfile credential, FactorInfoList enrolledFactors) {
        this.response = response;
        this.primaryUserInfo = primaryUserInfo;
        this.uid = uid;
        this.providerId = providerId;
        this.userInfos = userInfos;
        this.providerIds = providerIds;
        this.version = version;
        this.anonymous = anonymous;
        this.metadata = metadata;
        this.mfaEnabled = mfaEnabled;
        this.credential = credential;
        this.enrolledFactors = enrolledFactors;
    }

    /**
     * A null app fails fast here, before anything is stored. The provider list must not be empty,
     * because linkProviders falls back to its first element.
     */
    public FirebaseUserImpl(App app, List<? extends ProviderInfo> providerInfos) {
        Preconditions.checkNotNull(app);
        this.uid = app.getName();
        this.providerId = "com.google.firebase.auth.internal.DefaultFirebaseUser";
        this.version = "2";
        linkProviders(providerInfos);
    }

    @Override
    public final List<String> getEnrolledFactors() {
        return this.providerIds;
    }

    // The "firebase" entry becomes the primary user info; every other provider id is collected.
    @Override
    public final FirebaseUserBase linkProviders(List<? extends ProviderInfo> paramList) {
        Preconditions.checkNotNull(paramList);
        // Both lists are replaced, not appended to, so calling this again drops the providers
        // linked earlier.
        this.userInfos = new ArrayList<ProviderUserInfo>(paramList.size());
        this.providerIds = new ArrayList<String>(paramList.size());
        for (int i = 0; i < paramList.size(); i++) {
            ProviderInfo providerInfo = paramList.get(i);
            if (providerInfo.getProviderId().equals("firebase")) {
                // Every element must be a ProviderUserInfo, or this cast (and the one below)
                // throws ClassCastException. When several entries are "firebase", the last one
                // wins.
                this.primaryUserInfo = (ProviderUserInfo) providerInfo;
            } else {
                this.providerIds.add(providerInfo.getProviderId());
            }
            this.userInfos.add((ProviderUserInfo) providerInfo);
        }
        if (this.primaryUserInfo == null)
            this.primaryUserInfo = this.userInfos.get(0);
        return this;
    }

    @Override
    public final FirebaseUserBase detachUser() {
        // Forces the anonymous flag to FALSE, which isAnonymous then keeps without working it out
        // again.
        markNotAnonymous();
        return this;
    }

    @Override
    public final App getApp() {
        return App.getInstance(this.uid);
    }

    @Override
    public final an getMetadata() {
        return this.response;
    }

    @Override
    public final void setMetadata(an paraman) {
        // Rejects null, so after this call getUid and getTenantId have a value to read.
        this.response = Preconditions.checkNotNull(paraman);
    }

    @Override
    public final String getUid() {
        return this.response.y0();
    }

    @Override
    public final String getTenantId() {
        return this.response.u0();
    }

    @Override
    public final String getProviderId() {
        return this.primaryUserInfo.getProviderId();
    }

    @Override
    public final void setEnrolledFactors(List<FactorInfo> paramList) {
        Parcelable.Creator<FactorInfoList> creator = FactorInfoList.CREATOR;
        FactorInfoList factorList = null;
        // A null or empty list clears the stored factors to null, and getEnrolledFactors2 then
        // returns an empty list.
        if (paramList != null && !paramList.isEmpty()) {
            List<IdTokenCredential> credentials = new ArrayList<IdTokenCredential>();
            for (FactorInfo factorInfo : paramList) {
                // Entries that are not IdTokenCredential are dropped. For example, three factors
                // of which one is an IdTokenCredential store a list of one.
                if (factorInfo instanceof IdTokenCredential)
                    credentials.add((IdTokenCredential) factorInfo);
            }
            factorList = new FactorInfoList(credentials);
        }
        this.enrolledFactors = factorList;
    }

    public final ParcelableProvider getMetadata2() {
        return this.metadata;
    }

    public final FirebaseUserImpl markNotAnonymous() {
        this.anonymous = Boolean.FALSE;
        return this;
    }

    public final FirebaseUserImpl setVersion(String paramString) {
        this.version = paramString;
        return this;
    }

    public final List<ProviderUserInfo> getUserInfos() {
        return this.userInfos;
    }

    public final void setMetadata(UserMetadata paramUserMetadata) {
        this.metadata = paramUserMetadata;
    }

    public final void setMfaEnabled(boolean paramBoolean) {
        this.mfaEnabled = paramBoolean;
    }

    public final boolean isMfaEnabled() {
        return this.mfaEnabled;
    }

    public final void setCredential(GitHubProfile paramGitHubProfile) {
        this.credential = paramGitHubProfile;
    }

    public final GitHubProfile getCredential() {
        return this.credential;
    }

    public final List<FactorInfo> getEnrolledFactors2() {
        FactorInfoList factorList = this.enrolledFactors;
        // Returns a new empty list when no factors are stored, so callers never receive null.
        return (factorList != null) ? factorList.getFactors() : new ArrayList<FactorInfo>();
    }

    @Override
    public final String getDisplayName() {
        return this.primaryUserInfo.getDisplayName();
    }

    @Override
    public final String getPhoneNumber() {
        return this.primaryUserInfo.getPhoneNumber();
    }

    @Override
    public final MultiFactorInfo getAuthCredential() {
        // Builds a new wrapper around this user on every call.
        return new UserMultiFactorInfo(this);
    }

    @Override
    public final List<? extends ProviderInfo> getProviderInfos() {
        return this.userInfos;
    }

    // Reads the "tenant" value from the "firebase" claim of the token.
    @Override
    public final String getPhotoUrl() {
        // Returns null without parsing when there is no value to parse.
        if (this.response == null || this.response.u0() == null)
            return null;
        // When parsing fails, GetTokenResultFactory gives an empty claims map, so the lookup
        // yields null and the method returns null.
        Map map = (Map) GetTokenResultFactory.create(this.response.u0()).getClaims().get("firebase");
        if (map != null)
            return (String) map.get("tenant");
        return null;
    }

    @Override
    public final String getProviderIdName() {
        return this.primaryUserInfo.getProviderIdName();
    }

    @Override
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        // The field ids written here must stay in step with the cases in FirebaseUserCreator.
        int header = ParcelWriter.beginHeader(paramParcel);
        ParcelWriter.writeParcelable(paramParcel, 1, this.response, paramInt, false);
        ParcelWriter.writeParcelable(paramParcel, 2, this.primaryUserInfo, paramInt, false);
        ParcelWriter.writeString(paramParcel, 3, this.uid, false);
        ParcelWriter.writeString(paramParcel, 4, this.providerId, false);
        ParcelWriter.writeTypedList(paramParcel, 5, this.userInfos, false);
        ParcelWriter.writeStringList(paramParcel, 6, this.providerIds, false);
        ParcelWriter.writeString(paramParcel, 7, this.version, false);
        // Writes the resolved value from isAnonymous rather than the raw field, so a null flag is
        // worked out before it is stored.
        ParcelWriter.writeBooleanObject(paramParcel, 8, isAnonymous(), false);
        ParcelWriter.writeParcelable(paramParcel, 9, this.metadata, paramInt, false);
        ParcelWriter.writeBoolean(paramParcel, 10, this.mfaEnabled);
        ParcelWriter.writeParcelable(paramParcel, 11, this.credential, paramInt, false);
        ParcelWriter.writeParcelable(paramParcel, 12, this.enrolledFactors, paramInt, false);
        ParcelWriter.finishHeader(paramParcel, header);
    }

    // Anonymous only with at most one provider and a sign-in provider other than "custom".
    @Override
    public final boolean isAnonymous() {
        Boolean bool = this.anonymous;
        // Only a null or TRUE flag is worked out again; once FALSE, it stays FALSE.
        if (bool == null || bool.booleanValue()) {
            String signInProvider;
            if (this.response != null) {
                signInProvider = GetTokenResultFactory.create(this.response.u0()).getSignInProvider();
            } else {
                // With no response, the empty string can never match "custom", so only the
                // provider count decides.
                signInProvider = "";
            }
            // For example, two user infos give FALSE. One user info with sign-in provider
            // "password" gives TRUE, and a null provider counts as not "custom".
            if (this.userInfos.size() > 1 || (signInProvider != null && signInProvider.equals("custom"))) {
                bool = Boolean.FALSE;
            } else {
                bool = Boolean.TRUE;
            }
            this.anonymous = bool;
        }
        return this.anonymous.booleanValue();
    }
}
