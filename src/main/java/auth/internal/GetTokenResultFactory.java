package auth.internal;

import com.google.android.gms.internal.firebase_auth_api.vd_2;

import app.auth.credential.GetTokenResult;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/*
 * Builds a {@link GetTokenResult} from the raw encoded form of a JSON Web Token by parsing
 * its claims.
 */
public final class GetTokenResultFactory {

    private static final Logger logger = new Logger("GetTokenResultFactory");

    /*
     * Creates an instance of {@link GetTokenResult} for the given JSON Web Token, holding the token
     * and its claims as a map. If the claims cannot be parsed, the error is logged and the result
     * holds an empty map.
     */
    public static GetTokenResult create(String token) {
        Map<String, Object> stringObjectMap;
        try {
            // A parse failure is logged rather than thrown, so callers always get a result.
            // Lookups on the empty claims map, such as "firebase", then return null.
            stringObjectMap = TokenClaimsParser.parse(token);
        } catch (vd_2 jsonException) {
            logger.error("Error parsing token claims", jsonException);
            // A new mutable map is created on every failure.
            stringObjectMap = new HashMap<String, Object>();
        }
        return new GetTokenResult(token, stringObjectMap);
    }
}
