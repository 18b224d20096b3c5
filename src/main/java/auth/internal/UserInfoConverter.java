/*
 * Converts enrollment objects into FactorInfo values, one IdTokenCredential per entry. An entry
 * whose a() value is empty, or that is null, yields nothing.
 */
package auth.internal;

import android.text.TextUtils;

import app.auth.credential.FactorInfo;
import app.auth.credential.IdTokenCredential;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.en;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoConverter {

    public static FactorInfo toUserInfo(en enrollment) {
        // A null enrollment gives null rather than an exception.
        if (enrollment == null)
            return null;
        else
            return !TextUtils.isEmpty(enrollment.a())
                    ? new IdTokenCredential(
                            enrollment.r0(),
                            enrollment.s0(),
                            enrollment.t0(),
                            Preconditions.checkNotEmpty(enrollment.a())) : null;
    }

    public static List<FactorInfo> toUserInfos(List<en> enList) {
        // A null or empty input gives a new empty list, so callers never receive null.
        if (enList == null || enList.isEmpty()) {
            return new ArrayList<FactorInfo>();
        } else {
            List<FactorInfo> infos = new ArrayList<>();
            for (en mfaEnrollment : enList) {
                FactorInfo info = toUserInfo(mfaEnrollment);
                // Null results are dropped, so the output can be shorter than the input. Three
                // entries, one of them null and one with an empty a() value, give a list of one.
                if (info != null)
                    infos.add(info);
            }
            return infos;
        }
    }

}
