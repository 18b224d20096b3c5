/*
 * An empty final subclass of AuthBase that adds no state or behaviour of its own.
 */
package auth.internal;

import app.auth.credential.AuthBase;

public final class AdditionalUserInfoImpl extends AuthBase {
}
